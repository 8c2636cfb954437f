/*
 * Replaces the geocoder so a test can answer its queries itself: the listener and the last forward
 * and reverse queries go into static fields that a test reads and clears with reset.
 */
package com.ralrevel.android;

import android.content.Context;

import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * AMap's geocoder cannot reach AMap's servers here. This shadow keeps the listener the app hands
 * it and the last query, so a test can hand that listener what the SDK would deliver.
 */
@Implements(GeocodeSearch.class)
public class ShadowGeocodeSearch {

    /**
     * Static, so they are shared by every GeocodeSearch and outlive a test unless reset is called.
     */
    public static GeocodeSearch.OnGeocodeSearchListener listener;
    public static GeocodeQuery lastQuery;
    public static RegeocodeQuery lastRegeocodeQuery;

    public static void reset() {
        listener = null;
        lastQuery = null;
        lastRegeocodeQuery = null;
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener l) {
        listener = l;
    }

    @Implementation
    protected void getFromLocationNameAsyn(GeocodeQuery query) {
        // Only records the query; no result is ever delivered unless a test calls listener itself.
        lastQuery = query;
    }

    @Implementation
    protected void getFromLocationAsyn(RegeocodeQuery query) {
        lastRegeocodeQuery = query;
    }
}
