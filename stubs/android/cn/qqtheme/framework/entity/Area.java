/*
 * Stand-in for AndroidPicker's address entities (cn.qqtheme.framework.entity), which no registry
 * serves: a place in the region data by its name; Province, City and County extend it.
 */
package cn.qqtheme.framework.entity;

public abstract class Area {

    String areaName;

    public String getAreaName() {
        return areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}
