/*
 * Shows one finished ride from the order extra: its price, times and duration as text, and its
 * track on an AMap map. setupViews creates the map with the state kept in onCreate, fills the text
 * and starts loadPath. loadPath fetches the order's points and hands only a non-empty list to
 * drawPath, which draws the line and markers and fits the camera to them. The MapView depends on
 * the activity's lifecycle, so every lifecycle method forwards to it.
 */
package com.ralrevel.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ConsumeOrder;
import com.ralrevel.android.entity.data.PathInfo;
import com.ralrevel.android.entity.net.responseBean.PathResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行轨迹: the track of a finished ride on the map, from its first to its last point, with the
 * ride's price, start, end and duration.
 */
@EActivity(R.layout.activity_run_path_layout)
public class RunPathActivity extends BaseActivity {

    @Extra("order")
    public ConsumeOrder order;

    @ViewById(R.id.priceTv)
    TextView priceTextView;
    @ViewById(R.id.timeStart)
    TextView timeStartTextView;
    @ViewById(R.id.timeEndTv)
    TextView timeEndTextView;
    @ViewById(R.id.timeConsume)
    TextView timeConsumeTextView;
    @ViewById(R.id.mMapView)
    MapView mapView;

    /**
     * Set in setupViews; drawPath uses it and only runs after that.
     */
    AMap aMap;
    /** The points handed to the map, in the order the server gives them. */
    final List<LatLng> pathPoints = new ArrayList<>();
    Polyline pathLine;
    Marker startMarker;
    Marker endMarker;

    /**
     * The state from onCreate, held until the views exist.
     */
    private Bundle savedState;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are bound after this (setupViews); the map view takes the saved state there.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setupViews() {
        checkLoginState();
        setBarTitle(getString(R.string.title_run_path));
        // The map must be created before getMap; without an order the map stays empty and nothing
        // is requested.
        mapView.onCreate(savedState);
        aMap = mapView.getMap();
        if (order == null) {
            return;
        }
        // Price and minutes are shown with their unit strings appended.
        priceTextView.setText(order.consume + getString(R.string.price_unit));
        timeStartTextView.setText(order.startTime);
        timeEndTextView.setText(order.endTime);
        timeConsumeTextView.setText(order.minutes + getString(R.string.minite_unit));
        loadPath();
    }

    private void loadPath() {
        // loginInfo is read for the headers below, so nothing is fetched without a login.
        if (application.isNotLoggedIn()) {
            return;
        }
        // The order id is the last path segment.
        String url = String.format("https://api.bikeshare.example/v1.0/payment/getOrderPath/%s", order.orderId);
        ApiRequest<PathResponse> request = new ApiRequest<>(this, url, new ResponseCallback<PathResponse>() {
            @Override
            public void onSuccess(PathResponse response) {
                // A null body, a non-200 status and a null or empty point list each show their own
                // toast; only a non-empty list is drawn.
                if (response == null) {
                    showToast(getString(R.string.toast_network_error));
                } else if (response.statusCode != 200) {
                    showToast(response.message);
                } else if (response.data == null || response.data.isEmpty()) {
                    showToast(getString(R.string.toast_no_path));
                } else {
                    drawPath(response.data);
                }
            }

            @Override
            public void onFailure(int status) {
                showToast(getString(R.string.toast_network_error));
            }
        }, PathResponse.class, null, "GET", true);
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /** The track as a line, a marker at its start and at its end, and the camera over all of it. */
    void drawPath(List<PathInfo> points) {
        // Cleared so that a second call does not append to earlier points.
        pathPoints.clear();
        // Every point also widens the bounds, so the camera fits the whole track.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (PathInfo point : points) {
            LatLng latLng = new LatLng(point.pgLatitude, point.pgLongitude);
            pathPoints.add(latLng);
            bounds.include(latLng);
        }
        pathLine = aMap.addPolyline(new PolylineOptions().addAll(pathPoints).width(12)
                .color(getResources().getColor(R.color.run_path_line)));
        // The first and last points get the start and end markers; points is non-empty because
        // loadPath checks it.
        startMarker = aMap.addMarker(new MarkerOptions().position(pathPoints.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_path_start)));
        endMarker = aMap.addMarker(new MarkerOptions().position(pathPoints.get(pathPoints.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_path_end)));
        // 80 is the padding in pixels kept around the bounds.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 80));
    }

    /**
     * Each lifecycle step is forwarded so the map keeps pace with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }
}
