/*
 * Restyles a walking-route overlay so it draws no start, end or walk markers, only a single orange
 * line of width 10 for both drive and walk segments. The public color and width fields can be
 * changed, and the getters return their current values.
 */
package com.ralrevel.android.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class MyRouteStyle extends MyWalkRouteOverlay {
    public MyRouteStyle(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, walkPath, start, end);
    }
    /**
     * Color.rgb(238,102,0) packs into an opaque orange int; getDriveColor and getWalkColor both
     * return it.
     */
    public int color= Color.rgb(238,102,0);
    public float width=10f;

    // 不添加起点和终点标记
    @Override
    protected void addStartAndEndMarker() {
    }

    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
        return null;
    }

    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
        return null;
    }

    @Override
    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return null;
    }

    @Override
    protected int getDriveColor() {
        return color;
    }

    @Override
    protected int getWalkColor() {
        return color;
    }

    @Override
    protected float getRouteWidth() {
        return width;
    }

    /**
     * Delegates unchanged to the base overlay.
     */
    @Override
    public void setNodeIconVisibility(boolean isVisible) {
        super.setNodeIconVisibility(isVisible);
    }
}
