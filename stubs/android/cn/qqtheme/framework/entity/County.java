/*
 * Stand-in for AndroidPicker's county entity (cn.qqtheme.framework.entity.County), which no
 * registry serves: a county or city district.
 */
package cn.qqtheme.framework.entity;

public class County extends Area {
}
