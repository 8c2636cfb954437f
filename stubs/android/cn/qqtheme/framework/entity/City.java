/*
 * Stand-in for AndroidPicker's city entity (cn.qqtheme.framework.entity.City), which no registry
 * serves: a city and its counties (districts).
 */
package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

public class City extends Area {

    List<County> counties = new ArrayList<>();

    public List<County> getCounties() {
        return counties;
    }
}
