package com.ralrevel.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.Bike;
import com.ralrevel.android.entity.data.ChrgInfo;
import com.ralrevel.android.entity.data.NoticeBean;
import com.ralrevel.android.entity.net.responseBean.BikesResponse;
import com.ralrevel.android.entity.net.responseBean.ChrgResponse;
import com.ralrevel.android.entity.net.responseBean.IntResponse;
import com.ralrevel.android.entity.net.responseBean.NoticeResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.view.KeFuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main map: the bikes and parking stations near the user as markers, filtered to all, bikes
 * or parks; the notices; and the step the user still has to take before riding. ButterKnife binds
 * the views (MainActivityBinding). The service button opens the service sheet (KeFuDialog), whose
 * entries this screen follows.
 */
public class MainActivity extends BaseActivity implements AMapLocationListener, KeFuDialog.KeFuDialogListener {

    static final int SHOW_ALL = 0;
    static final int SHOW_BIKES = 1;
    static final int SHOW_PARKS = 2;

    ImageView ibRiding;
    ImageView ivSaoma;
    ImageView fabFresh;
    ImageView fbShare;
    ImageView headImg;
    MapView mMapView;
    RelativeLayout mLayout;
    TextView imageButton;
    ImageView fab_Auto;
    LinearLayout ll_notice;
    ViewFlipper mViewFlipper;
    ImageView mMessageIv;
    TextView tv_count;
    FrameLayout message_frameLayout;
    TextView tvGo;
    TextView tvText;
    Toolbar tooBar;
    ImageView ivCard;
    TextView tvAll;
    TextView tvBike;
    TextView tvPark;

    private Unbinder unbinder;
    private AMap aMap;
    private AMapLocationClient locationClient;
    int showMode = SHOW_ALL;
    List<Bike> bikes = new ArrayList<>();
    List<ChrgInfo> stations = new ArrayList<>();
    final List<Marker> markers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        unbinder = ButterKnife.bind(this);
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        checkLoginState();
        View.OnClickListener filter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode = v == tvBike ? SHOW_BIKES : v == tvPark ? SHOW_PARKS : SHOW_ALL;
                showMarkers();
            }
        };
        tvAll.setOnClickListener(filter);
        tvBike.setOnClickListener(filter);
        tvPark.setOnClickListener(filter);
        fabFresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNearby();
                loadNotices();
            }
        });
        fab_Auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToUser();
            }
        });
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int step = AppUtils.getUserStep(activity, application);
                if (step == 0) {
                    navigateTo(LoginActivity_.class);
                } else if (step == 3) {
                    navigateTo(ChongZhiActivity_.class);
                }
            }
        });
        findViewById(R.id.iv_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new KeFuDialog().show(getFragmentManager(), "kefu_dialog");
            }
        });
        message_frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(MsgActivity_.class);
            }
        });
        fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(ShareGiftActivity_.class);
            }
        });
        startLocation();
        loadNotices();
    }

    @Override
    public void onFeedback() {
        navigateTo(FeedBackActivity_.class);
    }

    /** The customer chat, for logged-in users; others go to the login screen. */
    @Override
    public void onlineKefu() {
        if (application.isNotLoggedIn()) {
            navigateTo(LoginActivity_.class);
            return;
        }
        AppUtils.initChatService(activity, application);
        MoreActivity.openChatService(this);
    }

    @Override
    public void onErrorUpload() {
        navigateTo(ErrorUploadActivity_.class);
    }

    @Override
    public void onIllegalUpload() {
        navigateTo(IllegalUploadActivity_.class);
    }

    /** The guide to riding, as the help menu's "how to ride" row opens it. */
    @Override
    public void onIntroduce() {
        WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.use_liu)).showShare(false)
                .url(application.isEnglish(activity) ? "http://www.ebike-app.example/protocol/useEn2.html"
                        : "http://www.ebike-app.example/protocol/use2.html").start();
    }

    /** Phone help. */
    @Override
    public void onService() {
        navigateTo(PhoneActivity_.class);
    }

    /** The help menu. */
    @Override
    public void onMore() {
        navigateTo(MoreActivity_.class);
    }

    private void startLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(10000);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        boolean first = MyApplication.latitude == 0 && MyApplication.longitude == 0;
        MyApplication.latitude = location.getLatitude();
        MyApplication.longitude = location.getLongitude();
        if (first) {
            moveToUser();
            loadNearby();
        }
    }

    private void moveToUser() {
        if (MyApplication.latitude == 0 && MyApplication.longitude == 0) {
            showToast(getString(R.string.toast_locating));
            return;
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(MyApplication.latitude, MyApplication.longitude), 16));
    }

    /** Asks the server for the bikes and the parking stations around the user. */
    void loadNearby() {
        if (MyApplication.latitude == 0 && MyApplication.longitude == 0) {
            showToast(getString(R.string.toast_locating));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("latitude", MyApplication.latitude + "");
        params.put("longitude", MyApplication.longitude + "");
        ApiRequest<BikesResponse> bikeRequest = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/getBikes",
                new ResponseCallback<BikesResponse>() {
                    @Override
                    public void onSuccess(BikesResponse response) {
                        if (response != null && response.statusCode == 200 && response.data != null) {
                            bikes = response.data;
                            showMarkers();
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        showToast(getString(R.string.toast_network_error));
                    }
                }, BikesResponse.class, params, "GET", false);
        RequestManager.getInstance().addRequest(bikeRequest);
        ApiRequest<ChrgResponse> stationRequest = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/geo/getBikeStations",
                new ResponseCallback<ChrgResponse>() {
                    @Override
                    public void onSuccess(ChrgResponse response) {
                        if (response != null && response.statusCode == 200 && response.data != null) {
                            stations = response.data;
                            showMarkers();
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        showToast(getString(R.string.toast_network_error));
                    }
                }, ChrgResponse.class, params, "POST", false);
        RequestManager.getInstance().addRequest(stationRequest);
    }

    /** Redraws the markers the chosen filter shows. */
    void showMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (showMode != SHOW_PARKS) {
            for (Bike bike : bikes) {
                markers.add(aMap.addMarker(new MarkerOptions().position(new LatLng(bike.latitude, bike.longitude))
                        .title(bike.imei).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bike_marker))));
            }
        }
        if (showMode != SHOW_BIKES) {
            for (ChrgInfo station : stations) {
                markers.add(aMap.addMarker(new MarkerOptions().position(new LatLng(station.latitude, station.longitude))
                        .title(station.stationName).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_park_marker))));
            }
        }
        tvAll.setTextColor(showMode == SHOW_ALL ? getResources().getColor(R.color.colorPrimary) : Color.GRAY);
        tvBike.setTextColor(showMode == SHOW_BIKES ? getResources().getColor(R.color.colorPrimary) : Color.GRAY);
        tvPark.setTextColor(showMode == SHOW_PARKS ? getResources().getColor(R.color.colorPrimary) : Color.GRAY);
    }

    private void loadNotices() {
        ApiRequest<NoticeResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/userInfo/getNotice",
                new ResponseCallback<NoticeResponse>() {
                    @Override
                    public void onSuccess(NoticeResponse response) {
                        mViewFlipper.removeAllViews();
                        if (response != null && response.statusCode == 200 && response.data != null) {
                            for (NoticeBean notice : response.data) {
                                TextView text = new TextView(activity);
                                text.setText(notice.title);
                                mViewFlipper.addView(text);
                            }
                        }
                        ll_notice.setVisibility(mViewFlipper.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(int status) {
                    }
                }, NoticeResponse.class, null, "GET", false);
        RequestManager.getInstance().addRequest(request);
    }

    /** Shows on the message button how many of the user's messages are still unread. */
    private void loadUnreadCount() {
        if (application.isNotLoggedIn()) {
            tv_count.setVisibility(View.GONE);
            return;
        }
        ApiRequest<IntResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/userInfo/getUnreadCount",
                new ResponseCallback<IntResponse>() {
                    @Override
                    public void onSuccess(IntResponse response) {
                        int count = response != null && response.statusCode == 200 ? response.data : 0;
                        tv_count.setText(String.valueOf(count));
                        tv_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(int status) {
                    }
                }, IntResponse.class, null, "GET", false);
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /** Tells the user the step that is still missing before riding, if any. */
    void showNextStep() {
        int[] texts = {R.string.step_login, R.string.step_auth, R.string.step_deposit, R.string.step_recharge};
        int step = AppUtils.getUserStep(activity, application);
        tvText.setVisibility(step < texts.length ? View.VISIBLE : View.GONE);
        tvGo.setVisibility(step < texts.length ? View.VISIBLE : View.GONE);
        if (step < texts.length) {
            tvText.setText(texts[step]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        showNextStep();
        loadUnreadCount();
        application.refreshUserInfo(this, new Runnable() {
            @Override
            public void run() {
                showNextStep();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        locationClient.onDestroy();
        mMapView.onDestroy();
        unbinder.unbind();
        super.onDestroy();
    }
}
