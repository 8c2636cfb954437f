/*
 * Collects the points of every step's polyline between the start and end points into one list and
 * adds them as a single polyline, recorded in lines. Step markers go into stepMarkers only when
 * nodeIconVisible is set. The map, both lists and the end markers come from RouteOverlay.
 */
package com.ralrevel.android.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking route (the steps of a WalkPath) drawn as one line from start to end in the walk
 * colour, with a marker at each step and at both ends.
 */
public class MyWalkRouteOverlay extends RouteOverlay {

    private final WalkPath walkPath;

    public MyWalkRouteOverlay(Context context, AMap map, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        super(context, map, start, end);
        this.walkPath = walkPath;
    }

    @Override
    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        points.add(startPoint);
        for (WalkStep step : walkPath.getSteps()) {
            List<LatLonPoint> polyline = step.getPolyline();
            // A step with no points adds neither a marker nor line points.
            if (polyline == null || polyline.isEmpty()) {
                continue;
            }
            if (nodeIconVisible) {
                // The marker sits on the step's first point, titled with its action and described
                // by its instruction.
                stepMarkers.add(map.addMarker(new MarkerOptions().position(toLatLng(polyline.get(0)))
                        .title(step.getAction()).snippet(step.getInstruction()).icon(getWalkBitmapDescriptor())));
            }
            for (LatLonPoint point : polyline) {
                points.add(toLatLng(point));
            }
        }
        points.add(endPoint);
        lines.add(map.addPolyline(new PolylineOptions().addAll(points).color(getWalkColor()).width(getRouteWidth())));
        addStartAndEndMarker();
    }
}
