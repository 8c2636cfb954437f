/*
 * Lets a user report a map location, either as a parking spot or as a usage spot with a start and
 * end time, and posts it to the server. Three paths write the shared position field: the first
 * good location fix, the map center after each camera move (followed by a reverse geocode for the
 * address), and an address picked on a search screen (forward-geocoded, after which the camera
 * moves there). The activity is the map's location source, so activate starts a one-shot,
 * high-accuracy location client and deactivate tears it down. Setup runs in checkLoginState once
 * the views exist and needs savedState, which onCreate sets first.
 */
package com.ralrevel.android.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DateUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.view.MyRadioGroup;
import com.fu.baseframe.log.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description:发现车位
 */
@EActivity(R.layout.activity_apply)
public class AplayParkActivity extends BaseActivity implements LocationSource,
        AMapLocationListener {

    @ViewById
    public MyRadioGroup radioGroup;

    @ViewById
    public TextView addressView;

    @ViewById
    public TextView timeView;

    @ViewById
    MapView mapView;

    public AMap aMap;
    private OnLocationChangedListener locationListener;
    private Bundle savedState;
    /**
     * Today's date, fixed when the page opens, with the month 1-based; every chosen time falls on
     * this day.
     */
    int year;
    int month;
    int day;
    /**
     * Clock time when the page opened; it is also where both time pickers start.
     */
    int currentHour;
    int currentMinute;
    int currentSecond;
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;
    /**
     * Epoch milliseconds sent for usage reports; parking reports send 0 instead.
     */
    long startTime;
    long endTime;
    /**
     * Null until a location fix, a camera move or a geocode result sets it; submitPark will not
     * send while it is null.
     */
    LatLng position;
    String address;
    /**
     * City from the last good fix, passed to the forward geocode query; null until a fix arrives.
     */
    String city;
    /**
     * Zoom used both when the first fix arrives and when the camera moves to a geocoded address.
     */
    float zoomLevel = 18;
    /**
     * 1 means parking and 0 means usage; it starts as parking and only the radio group changes it.
     */
    int reportType = 1;


    /**
     * Parking has no time window, so the time label is hidden. Usage shows it, and submitPark then
     * sends the chosen millis.
     */
    private void switchMode(boolean isPark) {
        if (isPark) {
            timeView.setVisibility(View.GONE);
            reportType = 1;
        }else {
            timeView.setVisibility(View.VISIBLE);
            reportType = 0;

        }
    }

    /**
     * Default window is now to one hour later, clamped to the end of the day. At 14:25 it gives
     * 14:25 to 15:25; at 23:30 endHour becomes 24, which is clamped to 23:59.
     */
    private void initDefaultTime() {

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;  //月份从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);
        //获取当前时间
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        currentSecond = calendar.get(Calendar.SECOND);
        startHour = currentHour;
        startMinute = currentMinute;
        endHour = startHour + 1;
        endMinute = startMinute;
        if (endHour > 23){  //最晚预约时间为23:59
            endHour = 23;
            endMinute = 59;
        }
        startTime = DateUtils.parseDateToMillis(year +"-"+ month +"-" + day + " "+startHour+":"+startMinute,"yyyy-MM-dd HH:mm");
        endTime = DateUtils.parseDateToMillis(year +"-"+ month +"-" + day + " "+endHour+":"+endMinute,"yyyy-MM-dd HH:mm");
        timeView.setText(startHour + ":" + startMinute + " - " +
                endHour + ":" + endMinute);
    }

    /**
     * Checks run in order: the application-level block, then a missing position; either one
     * returns before any request is built. Latitude and longitude are sent as decimal strings.
     */
    private void submitPark() {
        Logger.log(address+", startTime ="+startTime+" endTime = "+endTime);
        if(application.shouldBlockAction()){
            return ;
        }
        if(position==null){
            showToast(getString(R.string.toast_choose_position));
            return ;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", reportType + "");
        params.put("start", (reportType == 1 ? "0":startTime+ ""));
        params.put("end", (reportType == 1 ? "0" : endTime+""));
        params.put("longitude", ""+position.longitude);
        params.put("latitude", ""+position.latitude);
        ApiRequest<BaseResponse> request = new ApiRequest<BaseResponse>
                (AplayParkActivity.this,"https://api.bikeshare.example/v1.0/ebike/reportStation", new ResponseCallback<BaseResponse>() {
                    // A failure gives no feedback here and leaves the page open.
                    @Override
                    public void onFailure(int code) {

                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Only status 200 shows the success toast and closes the page; any other
                        // non-null response shows the server's message and keeps the page open.
                        if(baseResponse!=null && baseResponse.statusCode==200){
                            showToast(getString(R.string.toast_reback_success));
                            finish();
                        }else if(baseResponse!=null){
                            showToast(baseResponse.message);
                        }
                    }
                }, BaseResponse.class,params,"POST",true);
        request.addHeader("mobileNo",application.userInfo.mobileNo);
        request.addHeader("mobiledeviceId","Android_"+ AppUtils.getVersionCode(this));
        request.addHeader("accessToken",application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);


    }

    /**
     * The map calls this after setMyLocationEnabled(true). The listener stored here receives each
     * good fix, so the map can draw the location dot.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        startLocation();
    }

    /**
     * Stops and destroys the client, then clears it, so a later startLocation builds a fresh
     * client.
     */
    @Override
    public void deactivate() {
        locationListener = null;
        if(locationClient != null){
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }
   @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();

        setBarTitle(getString(R.string.apply_park_title));

        // Sets the default time window before the radio listener exists, so the window is ready
        // whichever mode is picked first.
        initDefaultTime();
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // 获取用户选项
                switch (checkedId) {
                    case R.id.rb_park:
                        switchMode(true);
                        break;
                    case R.id.rb_use:
                        switchMode(false);
                        break;

                }
            }
        });

        aMap = mapView.getMap();
        // savedState holds the bundle stored by onCreate, which runs before the layout is set and
        // this method is called.
        mapView.onCreate(savedState);
// 初始化定位
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.rgb(0xEE,0x66,0x00));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(144,0x53,0x7E,0xDC));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        // The activity itself supplies locations to the map, so the map calls activate and
        // deactivate here.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            // marker 对象被点击时回调的接口
            // 返回 true 则表示接口已响应事件，否则返回false
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning false leaves marker clicks to the map's default handling.
                return false;
            }

        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            // Each time the user finishes panning or zooming, the new map center becomes the
            // reported position and its address is looked up.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                LatLng target = cameraPosition.target;
                reverseGeocode(target);
            }
        });
        // Enabling the location layer last makes the map call activate only after every listener
        // above is set.
        aMap.setMyLocationEnabled(true);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x36 is the request code used for the address search below. Only its RESULT_ADDRESS is
        // read, with the address in the "addr" extra.
        if (requestCode == 0x36 && resultCode == SerichActivity.RESULT_ADDRESS){
            address = data.getStringExtra("addr");
            // The picked address text is shown at once; its coordinates arrive later from
            // geocodeAddress.
            addressView.setText(address);
            geocodeAddress(address);
        }
    }


    @Click({
            R.id.iv_position,
            R.id.tv_address,
            R.id.tv_time,
            R.id.submit
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_position:
                // Clearing locationFound lets the next fix move the camera and reset the position
                // and address text, as on first open.
                locationFound = false;
                startLocation();
                break;
            case R.id.tv_address:
                startActivityForResult(new Intent(activity, SerichActivity_.class), 0x36);
                break;
            case R.id.tv_time:
                // Picking always begins with the start time; the end picker is opened from the
                // start picker's callback.
                showTimePicker(0);
                break;
            case R.id.submit:
                submitPark();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by mapView.onCreate in checkLoginState, and replaced in onSaveInstanceState.
        savedState = savedInstanceState;
    }

    /**
     * 逆地址编码
     */
    public void reverseGeocode(LatLng latLng) {
        if(latLng == null){
            return;
        }
        // The position changes right away; only the address text waits for the asynchronous
        // result.
        position = latLng;
        //解析result获取地址描述信息
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // A failed search (no network: no result) leaves the address text as it was.
                if (rCode == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
                    address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    addressView.setText(address);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // 200 is the search radius around the point, and "autonavi" sets the coordinate system of
        // the query, as the geocoding library defines them.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,"autonavi");
        geocoderSearch.getFromLocationAsyn(query);

    }

    /**
     * 地址转换成经纬度
     */
    public void geocodeAddress(String address) {
        // Each call makes a new search object, so overlapping lookups each report to their own
        // listener.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // Other codes than success are ignored without a toast.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            geocodeResult.getGeocodeAddressList().size() > 0) {
                        // When several places match, only the first is used.
                        GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                        double lat = geocodeAddress.getLatLonPoint().getLatitude();
                        double lng = geocodeAddress.getLatLonPoint().getLongitude();
                        //地址所在的经纬度
                        position = new LatLng(lat, lng);
                        // A 100 ms animation to the found point. When the camera stops,
                        // onCameraChangeFinish reverse-geocodes the new center, which may replace
                        // the address text with the formatted one.
                        aMap.animateCamera(com.amap.api.maps.CameraUpdateFactory.
                                newCameraPosition(new CameraPosition(position, zoomLevel, 0, 0)), 100L, null);

                    } else {
                        ToastUtils.show(activity, getString(R.string.address_error));
                    }
                }
            }
        });
        // city comes from the last fix and is null until one arrives.
        GeocodeQuery geocodeQuery = new GeocodeQuery(address, city);
        geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    /**
     * 时间选择
     *
     * @param timeType 0 -起始时间  1 - 结束时间
     */
    void showTimePicker(final int timeType) {

        // Both pickers open at the time captured when the page opened, not at a value chosen
        // earlier.
        TimePickerDialog dialog =  new TimePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Picking a start stores it and opens the end picker, and the label is refreshed
                // only after the end is picked. Picking 9:30 then 11:45 shows "9:30 - 11:45".
                if (timeType == 0) {
                    startHour = hourOfDay;
                    startMinute = minute;
                    startTime = DateUtils.parseDateToMillis(year +"-"+ month +"-" + day + " "+startHour+":"+startMinute,"yyyy-MM-dd HH:mm");
                    showTimePicker( 1);
                }else if (timeType == 1) {
                    endHour = hourOfDay;
                    endMinute = minute;
                    endTime = DateUtils.parseDateToMillis(year +"-"+ month +"-" + day + " "+endHour+":"+endMinute,"yyyy-MM-dd HH:mm");
                    timeView.setText(startHour + ":" + startMinute + " - " +
                            endHour + ":" + endMinute);
                }
            }
        }, currentHour, currentMinute, true);
        if (timeType == 0) {
            dialog.setMessage(getString(R.string.apply_start_time));
        }else {
            dialog.setMessage(getString(R.string.apply_end_time));
        }
        dialog.show();
    }

    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Destroying the map also deactivates its location source, which stops the client.
        mapView.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState = outState;
    }


    boolean locationFound = false;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix that arrives after deactivate is dropped, because deactivate clears the listener.
        if (locationListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                locationListener.onLocationChanged(aMapLocation);
                city = aMapLocation.getCity();
                // Only the first good fix after opening, or after the locate button, zooms the map
                // and sets the position and address; later fixes only move the dot and update
                // city.
                if(!locationFound){
                    aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(zoomLevel));
                    position = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    addressView.setText(aMapLocation.getAddress());
                    locationFound = true;
                }
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }

    }

    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    /**
     * 激活定位
     */
   public void startLocation() {
        // The client is built once and then reused; the one-shot option means each startLocation
        // call yields a single fix.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 单次定位，高精度定位模式
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }else{
            locationClient.startLocation();
        }

    }
}
