/*
 * Shows one charging station on a map, draws a walking route to it from the device's location and
 * can hand navigation over to an external map app. After the views are bound, checkLoginState sets
 * up the map and places the station marker plus its circle or polygon area. Enabling the location
 * layer makes the map call activate, which asks for a single high-accuracy fix. The first
 * successful fix stores myLatLng and, when a marker exists, starts an asynchronous walk query. Its
 * callback draws the first path, fits the camera and fills the distance and time labels, while the
 * activity's lifecycle methods are forwarded to the MapView.
 */
package com.ralrevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.util.CoordTransform;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.ChargePoint;
import com.ralrevel.android.entity.data.ChrgInfo;
import com.ralrevel.android.view.MyRouteStyle;
import com.ralrevel.android.view.RouteOverlay;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.fu.baseframe.log.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 展示地图和路径规划的Activity
 */

@EActivity(R.layout.activity_navi)
public class NaviActivity extends BaseActivity implements LocationSource, AMapLocationListener, AMap.OnCameraChangeListener, RouteSearch.OnRouteSearchListener {
    /**
     * Navigation button; a click on it calls onParkingClick.
     */
    @ViewById
    ImageView naviImage;

    /**
     * Filled only after a walk route result that contains at least one path.
     */
    @ViewById
    TextView distanceView, timeView;

    /**
     * Station to display; when null there is no marker, area or route, and the navigation button
     * does nothing.
     */
    @Extra
    public ChrgInfo chargeInfo;

    /**
     * Set once by showChargeStation with a position already converted from GPS; it is the route's
     * end point and carries the ChrgInfo read by the info-window click.
     */
    private Marker stationMarker;
    /**
     * Supplied by the map in activate and cleared in deactivate; fixes reach the blue dot only
     * while it is set.
     */
    private OnLocationChangedListener locationListener;
    /**
     * Created by startLocation, then stopped, destroyed and nulled by deactivate, so a later
     * activate builds a fresh client.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    private RouteSearch routeSearch;
    /**
     * Stays null until a search succeeds and is reset on failure, which turns the route row click
     * into a no-op.
     */
    WalkPath walkPath;  //第一条导航路径
    /**
     * Kept so a new result can take the previously drawn route off the map before drawing its own.
     */
    MyRouteStyle routeOverlay;  //通过walkPath 获取的导航样式

    /**
     * Makes the first-fix actions (zoom, start point, route query) run once.
     */
    public boolean locatedOnce = false;


    @ViewById
    MapView mapView = null;

    AMap map;

    /**
     * Set in onCreate before the views are bound, so checkLoginState can hand it to
     * mapView.onCreate.
     */
    Bundle savedState;

    /**
     * Applied on the first fix; the zoom listeners overwrite it from the live camera.
     */
    float zoomLevel = 18;  //地图缩放级别

    /**
     * Runs after view binding, which follows onCreate, so mapView is bound and savedState already
     * holds the saved map state here.
     */
    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.navi_route));
        // The route's distance and time open its steps.
        findViewById(R.id.ll_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before a route result, or after a failed search, walkPath is null and the click
                // is ignored.
                if (walkPath != null) {
                    startActivity(new Intent(activity, WalkTipsActivity_.class).putExtra("walk_path", walkPath));
                }
            }
        });
        map = mapView.getMap();
        mapView.onCreate(savedState);// 此方法必须调用
        //设置定位
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));

        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.rgb(238, 102, 0));

        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(144, 83, 126, 220));
        map.setMyLocationStyle(myLocationStyle);
        // Registering this activity as the source makes the location layer call activate and
        // deactivate below.
        map.setLocationSource(this);// 设置定位资源
        map.setOnMarkerClickListener(markerClickListener);
        map.setOnInfoWindowClickListener(infoWindowClickListener);
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        map.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScaleControlsEnabled(false);

        // Enabling the layer is what triggers activate and so the single location request.
        map.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false


        map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
            }
        });

        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }
        });

        // Called last so the map and listeners exist; the marker it creates is what planWalkRoute
        // needs when the first fix arrives.
        showChargeStation(chargeInfo);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read later by checkLoginState, which runs after this once the views are bound.
        savedState = savedInstanceState;

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView has to receive each lifecycle call; onPause and onResume forward the same
        // way.
        mapView.onDestroy();
    }

    /**
     * Shows the clicked marker's info window itself; returning true reports the click as handled.
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.showInfoWindow();
            return true;
        }
    };

    //放大地图
    View.OnClickListener zoomInListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starts from the live camera zoom rather than the stored field, adds 0.5 and clamps,
            // e.g. 19.8 with a maximum of 20 becomes 20.3 and then 20.
            zoomLevel = map.getCameraPosition().zoom;
            if ((zoomLevel += 0.5f) > map.getMaxZoomLevel()) {
                zoomLevel = map.getMaxZoomLevel();
            }
            map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }
    };

    //缩小地图
    View.OnClickListener zoomOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirror of zoom in: 3.2 with a minimum of 3 becomes 2.7 and is clamped to 3.
            zoomLevel = map.getCameraPosition().zoom;
            if ((zoomLevel -= 0.5f) < map.getMinZoomLevel()) {
                zoomLevel = map.getMinZoomLevel();
            }
            map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }
    };

    /**
     * Only stationMarker carries an object, set in showChargeStation, so the cast yields that
     * station's ChrgInfo.
     */
    AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // The station's bikes.
            ChrgInfo station = (ChrgInfo) marker.getObject();
            startActivity(new Intent(activity, BikeListActivity_.class).putExtra("stationId", station.stationId));
        }
    };


    /**
     * Error code 0 means success. Each success is forwarded to the map to move the blue dot. Only
     * the first also zooms to zoomLevel, replaces the MyApplication default in myLatLng and asks
     * for the route, and failures are only logged.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                if (!locatedOnce) {
                    map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    locatedOnce = true;
                    myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // Needs stationMarker, which showChargeStation places only when a station came.
                    if (stationMarker != null) {
                        planWalkRoute();
                    }
                }
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedState = outState;
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }


    /**
     * Called by the map once the location layer is enabled; keeps the listener for forwarding
     * fixes and starts the request.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        startLocation();
    }

    @Override
    public void deactivate() {
        // Clearing the listener first stops fixes from reaching the map; nulling the client lets
        // startLocation create a new one later.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    public void startLocation() {
        // Does nothing while a client exists, so a repeated activate does not start a second
        // request.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为单次定位
            locationOption.setOnceLocation(true);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            //设置定位参数
            locationClient.setLocationOption(locationOption);
            //在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            locationClient.startLocation();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * On success with at least one path it keeps the first, redraws the overlay, fits the camera
     * and fills both labels; an empty path list or any other code ends in onRouteSearchFailed.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        Logger.log("onRideRouteSearched rCode =" + rCode + ",result = " + result);
        // The branches below log 27 as a network failure and 32 as an invalid key.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                if (result.getPaths() != null && result.getPaths().size() > 0) {
                    walkPath = result.getPaths().get(0);
                    float distanceM = walkPath.getDistance();
                    DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
                    String distanceS = df.format(distanceM);//返回的距离
                    // Integer division by 60 with a floor of one minute: 45 s gives 0 and is
                    // raised to 1, while 300 s gives 5, formatted as 5.00.
                    long minutes = walkPath.getDuration() / 60; //计算路线所需时间，以分钟为单位
                    if(minutes <= 1) {
                        minutes = 1;
                    }
                    String duration = df.format(minutes);

                    List<WalkStep> walkSteps = walkPath.getSteps();
                    for(int i = 0, n = walkSteps.size();i < n; i++) {
                    }
                    Log.w("NaviActivity","distance = "+distanceS+" 公里,duration = "+duration+" 分钟,steps ="+walkSteps.size());
                    // Removing the old overlay first keeps a single route on the map when results
                    // repeat.
                    if(routeOverlay != null)
                        routeOverlay.removeFromMap();
                     routeOverlay = new MyRouteStyle(this, this.map, walkPath, result.getStartPos(),
                             result.getTargetPos());
                    // Start and end markers come from the result's positions; the icons of
                    // intermediate steps are hidden.
                    routeOverlay.setNodeIconVisibility(false);
                    routeOverlay.addToMap();
                    // Must follow the walkPath assignment above, since the route's polyline points
                    // go into the bounds.
                    fitCameraToRoute();
                    // The cast truncates meters, e.g. 1234.7 shows as 1234.
                    distanceView.setText((int) distanceM + getString(R.string.mi_unit));
                    // This label is computed from the distance, not the path duration: 1000 m
                    // gives 1000 / 5.55 / 60 ≈ 3.0, shown as 3.
                    timeView.setText((int) (distanceM / 5.55 / 60) + getString(R.string.minite_unit));
                } else {
                    Logger.log("对不起，没有搜索到相关数据！");
                    onRouteSearchFailed();
                }
        } else if (rCode == 27) {
            Logger.log("搜索失败,请检查网络连接！");
            onRouteSearchFailed();
        } else if (rCode == 32) {
            Logger.log("key验证无效！");
            onRouteSearchFailed();
        } else {
            Logger.log("未知错误，请稍后重试!错误码为"+rCode);
            onRouteSearchFailed();
        }
    }


    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Converts one GPS point into the map's coordinate system, the same steps showChargeStation
     * applies inline to the station centre.
     */
    public LatLng convertFromGps(LatLng gpsLatLng) {
        CoordinateConverter converter = new CoordinateConverter(activity);
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标点
        converter.coord(gpsLatLng);
        // 执行转换操作
        return converter.convert();
    }

    /**
     * Holds the MyApplication coordinates until the first successful fix replaces them.
     */
    LatLng myLatLng = new LatLng(MyApplication.latitude, MyApplication.longitude);

    /**
     * Requires a non-null stationMarker; the start is myLatLng as it stands and the end is the
     * marker's converted position.
     */
    public void planWalkRoute() {
        LatLonPoint startPoint = new LatLonPoint(myLatLng.latitude, myLatLng.longitude);// 起点
        LatLonPoint endPoint = new LatLonPoint(stationMarker.getPosition().latitude, stationMarker.getPosition().longitude);// 终点
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // The default walking mode is asked for. The result arrives in onWalkRouteSearched.
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WALK_DEFAULT);// 第一个参数表示路径规划的起点和终点，第二个参数表示步行路径规划的模式
        routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
    }

    /**
     * Places the station marker with a pop-in animation and attaches the station to it, then draws
     * the area: a polygon through the converted points when there are three or more, otherwise a
     * circle around the converted centre.
     */
    private void showChargeStation(ChrgInfo station) {
        List<ChargePoint> points;
        if (chargeInfo != null) {
            LatLng latLng = new LatLng(station.latitude, station.longitude);
            points = station.points;
            int circle = 1;
            // A polygon needs at least three vertices. With fewer points, circle stays 1 and a
            // circle of station.radius is drawn instead.
            if (points != null && points.size() > 2) {
                circle = 0;
            }

            // Station coordinates are GPS; converting them makes the marker line up with the map
            // and gives the route search its end point.
            CoordinateConverter converter = new CoordinateConverter(activity);
            // CoordType.GPS 待转换坐标类型
            converter.from(CoordinateConverter.CoordType.GPS);
            // sourceLatLng待转换坐标点
            converter.coord(latLng);
            // 执行转换操作
            LatLng desLatLng = converter.convert();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.setInfoWindowOffset(0, -30);
            markerOptions.position(desLatLng).title(station.stationName).icon(BitmapDescriptorFactory.fromBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.charge_station))));
            stationMarker = map.addMarker(markerOptions);
            animateMarkerIn(stationMarker);
            // The info-window click listener reads this object back to get the station id.
            stationMarker.setObject(station);
            if (circle != 0) {
                // The circle radius is station.radius in meters around the converted centre.
                map.addCircle(new CircleOptions().
                        center(desLatLng).radius(station.radius).
                        fillColor(Color.argb(80, 250, 180, 70)).
                        strokeColor(Color.argb(144, 238, 102, 0)).strokeWidth(4));
            } else {
                List<LatLng> latList = new ArrayList<>();
                for (int i = 0; i < station.points.size(); i++) {
                    // Each vertex is converted like the centre so the polygon lines up with the
                    // marker.
                    latList.add(convertFromGps(new LatLng(station.points.get(i).latitude, station.points.get(i).longitude)));
                }
                PolygonOptions options = new PolygonOptions();
                options.addAll(latList);
                options.strokeWidth(5).
                        strokeColor(Color.argb(144, 238, 102, 0)).
                        fillColor(Color.argb(80, 250, 180, 70));
                map.addPolygon(options);
            }

        }
    }

    /**
     * 规划出地图视野的范围
     * 以center为中心对称，对称点c为(C_lat,C_lon)
     * 设四个极值点分别为a(a_lat,a_lon),b(b_lat,b_lon),
     * d(d_lat,d_lon),以a,b决定范围
     * 则其他距离可由以下公式算出:
     * d_lat = C_lat -(a_lat - C_lat)  d_lon = C_lon - (a_lon - C_lon)
     *
     * @return 包含所有点及其对称点的范围
     */
    private LatLngBounds buildBounds(LatLng center, List<LatLng> latLngs) {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        // With a null center nothing is included in the builder.
        if (center != null) {
            for (int i = 0; i < latLngs.size(); i++) {
                LatLng latLng = latLngs.get(i);
                // Mirrors each point through center, e.g. center (30, 120) and point (30.01,
                // 120.02) give (29.99, 119.98); including both keeps center in the middle of the
                // bounds.
                LatLng other = new LatLng(center.latitude * 2 - latLng.latitude, center.longitude * 2 - latLng.longitude);
                bounds.include(latLng);
                bounds.include(other);
            }
        }

        return bounds.build();
    }

    /**
     * 对marker标注点进行动画缩放
     *
     * @param marker
     */
    private void animateMarkerIn(Marker marker) {
        // Scales both axes from 0 to full size over 500 ms, slowing toward the end.
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearOutSlowInInterpolator());
        marker.setAnimation(animation);
        marker.startAnimation();
    }

    //路径规划完成后调整视图，使起点、终点和路线都可见
    private void fitCameraToRoute() {
        // Gathers the marker, the start point, the station's area points and every polyline point
        // of each route step.
        List<LatLng> marks = new ArrayList<>();
        if(stationMarker != null) {
            marks.add(stationMarker.getPosition());
        }

        if(myLatLng != null) {
            marks.add(myLatLng);
        }

       if(chargeInfo != null) {
           List<ChargePoint> pts = chargeInfo.points;

           if(pts != null) {
               for(int i = 0; i < pts.size(); i++) {
                   marks.add(new LatLng(pts.get(i).latitude,pts.get(i).longitude));
               }
           }
       }

        if(walkPath != null) {
            List<WalkStep> walkSteps = walkPath.getSteps();
            for(int i = 0, n = walkSteps.size();i < n; i++) {
                List<LatLonPoint> polyline = walkSteps.get(i).getPolyline();
                for(int j = 0,size = polyline.size(); j < size;j++ ) {
                    LatLonPoint pos = polyline.get(j);
                    marks.add(new LatLng(pos.getLatitude(),pos.getLongitude()));
                }
            }
        }

        // Both myLatLng and stationMarker are set by the time a route result arrives; centring on
        // their midpoint puts start and station symmetric in view, with 200 as padding.
        LatLngBounds bounds = buildBounds(new LatLng((myLatLng.latitude + stationMarker.getPosition().latitude)/2, (myLatLng.longitude + stationMarker.getPosition().longitude)/2), marks);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
    }



    /**
     * 创建Intent启动百度地图，并显示设置的起点到终点的路线图
     *
     * @param context
     * @param latLng 终点的纬度和经度
     * @param desName 终点名称
     */
    public boolean launchBaiduMap(Context context, double[] latLng, String desName) {
        // Returns false when the app is not installed or the URI does not parse; the parse
        // exception is only printed.
        boolean result = false;
        Intent intent = null;
        try {
            // latLng holds {lat, lng} in BD-09. desName is inserted as given.
            String url = "intent://map/direction?origin="
                    + "我的位置" + "&destination=latlng:"
                    + latLng[0] + ","
                    + latLng[1] + "|name:" + desName
                    + "&mode=riding" + "&src="
                    + "com.example.android|EXAMPLEAPP" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";

            // Intent.getIntent parses the intent: URI, including the scheme and package given
            // after #Intent.
            intent = Intent.getIntent(url);
            // NEW_TASK lets startActivity work when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // true is returned only when the app is installed and startActivity has been
            // called.
            if (isAppInstalled("com.baidu.BaiduMap")) {
                context.startActivity(intent); // 启动Intent调用地图app
                Log.e("NaviActivity", "百度地图客户端已经安装");
                result = true;
            } else {
                Log.e("NaviActivity", "没有安装百度地图客户端");
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same flow as launchBaiduMap with an amapuri route-plan URI; navigateWithMapApp passes latLng
     * as {lat, lng} from wgs84ToGcj02, and desName goes in as given.
     */
    public boolean launchAmap(Context context, double[] latLng, String desName) {
        boolean result = false;
        Intent intent = null;
        try {
            String url = "amapuri://route/plan/?sourceApplication=" + "EXAMPLEAPP" +
                    "&sname=我的位置" +
                    "&dlat=" + latLng[0] +
                    "&dlon=" + latLng[1] +
                    "&dname=" + desName + "&dev=0&m=0&t=3&rideType=elebike";
            intent = Intent.getIntent(url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isAppInstalled("com.autonavi.minimap")) {
                context.startActivity(intent); // 启动Intent调用地图app
                Log.e("NaviActivity", "高德地图客户端已经安装");
                result = true;
            } else {
                Log.e("NaviActivity", "没有安装高德地图客户端");
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Tries the AMap app first, then the Baidu one with the same input converted by wgs84ToBd09; a
     * toast appears only when both launches return false.
     */
    private void navigateWithMapApp(double latitude, double longitude, String desName) {
        double[] latlng = CoordTransform.wgs84ToGcj02(latitude, longitude); //高德地图接受的是国测局坐标系
        boolean result = launchAmap(activity, latlng, desName);
        if (!result) {
            result = launchBaiduMap(activity, CoordTransform.wgs84ToBd09(latitude, longitude), desName); //百度地图接收的是百度坐标系
            if (!result) {
                showToast(getString(R.string.toast_no_map));
            }
        }
    }

    /**
     * Runs on the navigation image click; the destination label is the parking prefix followed by
     * the station name.
     */
    @Click(R.id.iv_navi)
    public void onParkingClick() {  //调用外部地图app导航到停车点
        if (chargeInfo != null) {
            navigateWithMapApp(chargeInfo.latitude, chargeInfo.longitude, getString(R.string.parking_dot) + chargeInfo.stationName);
        }

    }

    /**
     * Clearing walkPath makes the route row click do nothing; the overlay reference is dropped as
     * well.
     */
    public void onRouteSearchFailed() {
        ToastUtils.show(activity, getString(R.string.query_route_fail));
        walkPath = null;
        routeOverlay = null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    private boolean isAppInstalled(String packageName) {
        // Asks the package manager (the manifest's <queries> name both map apps).
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
