/*
 * Keeps every map object one planned route adds, so the route can be taken off the map as a whole.
 * The constructor converts both service-side LatLonPoint ends to map LatLng once. A subclass's
 * addToMap puts its polylines into lines and its step markers into stepMarkers, and calls
 * addStartAndEndMarker. removeFromMap removes each kept object from the map and empties the
 * collections, so the overlay can be drawn again. The getters for icons, colours and width are the
 * hooks a subclass overrides.
 */
package com.ralrevel.android.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.ralrevel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A planned route drawn on the map: its lines, the markers at its steps and at both ends. What it
 * adds is kept, so removeFromMap takes it off again. A subclass draws its kind of route in
 * addToMap; the look (icons, colours, width) can be overridden.
 */
public abstract class RouteOverlay {

    protected final Context context;
    protected final AMap map;
    protected final LatLng startPoint;
    protected final LatLng endPoint;
    protected final List<Polyline> lines = new ArrayList<>();
    protected final List<Marker> stepMarkers = new ArrayList<>();
    protected Marker startMarker;
    protected Marker endMarker;
    /**
     * Starts true; setNodeIconVisibility overwrites it even when no step markers exist yet.
     */
    protected boolean nodeIconVisible = true;

    /**
     * start and end must be non-null, since toLatLng reads their coordinates straight away.
     */
    public RouteOverlay(Context context, AMap map, LatLonPoint start, LatLonPoint end) {
        this.context = context;
        this.map = map;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
    }

    public abstract void addToMap();

    /**
     * Markers that were never added are still null and are skipped, so calling this before
     * addToMap, or twice in a row, removes nothing and does not throw.
     */
    public void removeFromMap() {
        for (Polyline line : lines) {
            line.remove();
        }
        for (Marker marker : stepMarkers) {
            marker.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        // Clearing after the loops drops the removed objects, so the next addToMap fills empty
        // lists.
        lines.clear();
        stepMarkers.clear();
        startMarker = null;
        endMarker = null;
    }

    /** Shows or hides the markers at the steps; hidden before addToMap, none are added. */
    public void setNodeIconVisibility(boolean isVisible) {
        nodeIconVisible = isVisible;
        for (Marker marker : stepMarkers) {
            marker.setVisible(isVisible);
        }
    }

    /**
     * Call once between removals: a second call overwrites both fields, and removeFromMap then
     * reaches only the newer pair.
     */
    protected void addStartAndEndMarker() {
        startMarker = map.addMarker(new MarkerOptions().position(startPoint).icon(getStartBitmapDescriptor()));
        endMarker = map.addMarker(new MarkerOptions().position(endPoint).icon(getEndBitmapDescriptor()));
    }

    protected BitmapDescriptor getStartBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.dir_start);
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.dir_end);
    }

    /** The icon at each step; null gives the map's default marker. */
    protected BitmapDescriptor getWalkBitmapDescriptor() {
        return null;
    }

    /**
     * Color.rgb gives an opaque colour, with alpha 255.
     */
    protected int getDriveColor() {
        return Color.rgb(30, 136, 229);
    }

    protected int getWalkColor() {
        return Color.rgb(67, 160, 71);
    }

    /**
     * Returned as it is; this code does not scale 18f by screen density.
     */
    protected float getRouteWidth() {
        return 18f;
    }

    /**
     * Copies latitude and longitude unchanged; no conversion between coordinate systems is
     * applied.
     */
    protected static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
