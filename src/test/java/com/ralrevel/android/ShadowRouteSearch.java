/*
 * Replaces route search so a test can answer walking-route requests itself: the listener and the
 * last walking query go into static fields that a test reads and clears with reset.
 */
package com.ralrevel.android;

import android.content.Context;

import com.amap.api.services.route.RouteSearch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * AMap's route search cannot reach AMap's servers here. This shadow keeps the listener the app
 * hands it and the last walking query, so a test can hand that listener what the SDK would
 * deliver.
 */
@Implements(RouteSearch.class)
public class ShadowRouteSearch {

    /**
     * Static, so they are shared across RouteSearch instances and outlive a test unless reset is
     * called.
     */
    public static RouteSearch.OnRouteSearchListener listener;
    public static RouteSearch.WalkRouteQuery lastWalkQuery;

    public static void reset() {
        listener = null;
        lastWalkQuery = null;
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setRouteSearchListener(RouteSearch.OnRouteSearchListener l) {
        listener = l;
    }

    @Implementation
    protected void calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery query) {
        lastWalkQuery = query;
    }
}
