/*
 * Stand-in for AndroidPicker's province entity (cn.qqtheme.framework.entity.Province), which no
 * registry serves: a province (or municipality) and its cities.
 */
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

public class Province extends Area {

    List<City> cities = new ArrayList<>();

    public List<City> getCities() {
        return cities;
    }
}
