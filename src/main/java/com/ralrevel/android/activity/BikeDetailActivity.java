/*
 * Shows one bike's details on a map before the user rents it, and starts the rental when the user
 * confirms. After the views are bound, checkLoginState reads the bike's imei and event type from
 * the launching intent. It then loads user info followed by bike detail, sets up the map, and asks
 * for location permission; a full grant starts a BLE scan that fills a device list held by the
 * application. The map's first location fix loads the service-area polygons. Both the bike-detail
 * and the service-area responses redraw through updateBikeView, so whichever arrives last frames
 * the camera over the bike and the areas. Confirming goes through a battery check to scanBike,
 * whose status code decides between recording the ride in preferences, opening ChongZhiActivity_,
 * or starting the WeChat pay-score flow.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;
import cn.com.heaton.blelibrary.ble.utils.Utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.BikeTypeUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.BikeDetailInfo;
import com.ralrevel.android.entity.data.BleRssiDevice;
import com.ralrevel.android.entity.data.PointListO;
import com.ralrevel.android.entity.data.PointO;
import com.ralrevel.android.entity.data.QueryBean;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.BikeDetailResponse;
import com.ralrevel.android.entity.net.responseBean.MonthUsefulBeanResponse;
import com.ralrevel.android.entity.net.responseBean.PointListOResponse;
import com.ralrevel.android.entity.net.responseBean.QueryResponse;
import com.ralrevel.android.entity.net.responseBean.StringResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.fu.baseframe.log.Logger;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.widget.android.i.PrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.bike_detail_layout)
public class BikeDetailActivity extends BaseActivity implements LocationSource, AMapLocationListener {
    /**
     * The null initialiser is replaced by view injection. This activity forwards the map view's
     * lifecycle calls to it, and its onCreate first runs inside checkLoginState with the saved
     * bundle.
     */
    @ViewById
    MapView mapView = null;

    /**
     * Taken from mapView in checkLoginState and null before then, so every method that touches it
     * depends on the views being bound.
     */
    AMap aMap;
    /**
     * Zoom applied only once, on the first successful location fix.
     */
    float zoomLevel = 16f;

    /**
     * Supplied by the map in activate and cleared in deactivate; fixes are forwarded to it only
     * while it is non-null, which is what draws the user's own position dot.
     */
    private LocationSource.OnLocationChangedListener onLocationChangedListener;

    /**
     * Both location permissions; requestPermissions asks for the whole array again whenever any
     * one of them is missing.
     */
    String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,};
    /**
     * Cleared and rebuilt on every requestPermissions call to hold only the permissions not yet
     * granted.
     */
    List<String> deniedPermissions = new ArrayList<>();

    TextView carImei;
    TextView carBattery;
    TextView carMile;
    TextView tvPrice;

    TextView tvTotal;

    /**
     * Both come from the launching intent; type is sent as the event in uploadLocation, which is
     * skipped when type is empty.
     */
    String imei;
    String type;

    /**
     * Set only by a 200 response in loadBikeDetail; confirm and scanBike do nothing while it is
     * null, and keepRide reads its starting-period pricing.
     */
    BikeDetailInfo bikeInfo;

    /**
     * Latest bundle from onCreate or onSaveInstanceState, handed to mapView.onCreate in
     * checkLoginState.
     */
    Bundle savedState;

    /**
     * Created by the first updateBikeView and then moved and re-iconed, so repeated redraws update
     * one marker instead of adding more.
     */
    Marker bikeMarker;

    /**
     * Made visible only when checkLongRent receives status 400.
     */
    @ViewById
    public TextView monthCardTip;
    /**
     * Tapping it asks the system to turn Bluetooth on with request code 1, which onActivityResult
     * handles.
     */
    private TextView adapterStates;
    /**
     * Visible while Bluetooth is off; initBle shows it and the Bluetooth status callback toggles
     * it.
     */
    @ViewById(R.id.ll_adapter_tip)
    public LinearLayout adapterTip;

    /**
     * Service-area polygons drawn by loadAgentArea; updateBikeView puts every one of their points
     * into the camera bounds.
     */
    List<Polygon> polygons=new ArrayList<>();

    /**
     * Shared BLE instance; its locker object guards the application's device list inside the scan
     * callback.
     */
    private Ble<BleRssiDevice> ble = Ble.getInstance();
    /**
     * Merges scan results into MyApplication's bleDevices list, keeping one entry per Bluetooth
     * address.
     */
    private BleScanCallback<BleRssiDevice> scanCallback = new BleScanCallback<BleRssiDevice>() {
        @Override
        public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
            // Held for the whole lookup-and-add, so another holder of the same lock never sees the
            // list between the search and the insert.
            synchronized (ble.getLocker()){
                List<BleRssiDevice> bleDevices  = MyApplication.getInstance().bleDevices;
                for (int i = 0; i < bleDevices.size(); i++) {
                    BleRssiDevice rssiDevice = bleDevices.get(i);
                    // A known address only gets its RSSI refreshed and then returns, so the same
                    // device never enters the list twice.
                    if (TextUtils.equals(rssiDevice.getBleAddress(), device.getBleAddress())) {
                        if(rssiDevice.getRssi() != rssi){
                            // Limits RSSI updates to one per second per device: with the last
                            // update at 5000 ms, a changed reading at 5600 ms is dropped, while
                            // one at 6200 ms is stored and restamps the time.
                            if(System.currentTimeMillis() - rssiDevice.getRssiUpdateTime() > 1000){
                                rssiDevice.setRssiUpdateTime(System.currentTimeMillis());
                                rssiDevice.setRssi(rssi);
                            }
                        }

                        return;
                    }
                }
                // Raw advertising bytes are parsed into a ScanRecord only on Lollipop and later;
                // on earlier versions the device is added without one.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                }
                device.setRssi(rssi);
                MyApplication.getInstance().bleDevices.add(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Failure is only logged; no retry is scheduled here.
            Log.e("BikeDetailActivity", "onScanFailed: "+errorCode );
        }

        @Override
        public void onStart() {
            super.onStart();
            Log.e("BikeDetailActivity", "BleScanCallback onStart: "  );
        }

        @Override
        public void onStop() {
            super.onStop();
            Log.e("BikeDetailActivity", "BleScanCallback onStop: " );
        }
    };

    /**
     * Reached only once both location permissions are granted. With Bluetooth off it shows the tip
     * and leaves scanning to the status callback or to the enable request.
     */
    private void initBle() {
        if (!ble.isSupportBle(this)) {
            showToast("BLE is not supported");
            finish();
        }
        if(!ble.isBleEnable()){
            adapterTip.setVisibility(View.VISIBLE);
        }else {
            startBleScan();
        }

    }

    /**
     * On Android 6 and later BLE scans return results only with location services on, so with GPS
     * off the user is offered the location settings screen instead. That screen is opened with
     * request code 4, while onActivityResult acts only on code 1.
     */
    private void startBleScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.isGpsOpen(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.open_ble_gps)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 4);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create()
                    .show();
        }else {
            // Location services are on, or not needed below Android 6, so scanning starts
            // directly.
            ble.startScan(scanCallback);
        }
    }

    /**
     * Runs after the base login check and after view injection, and wires up the whole screen. The
     * order matters: intent extras are read before loadUserInfo uses imei, and aMap is taken
     * before setMyLocationEnabled makes the map call activate.
     */
    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();

        setTransparentStatusBar(getResources().getColor(R.color.transparent),this);

        setLightStatusBar(true);
        setStatusBarColor(getResources().getColor(R.color.transparent));
        setBarTitle("");

        // Sets the music stream to 40% of its maximum, truncated, so a maximum of 15 gives 6; the
        // low-battery prompts from playAudio play on this stream.
        audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * 0.4), 0);
        mediaPlayer=new MediaPlayer();
        // playAudio prepares clips asynchronously, so playback begins here once preparing
        // finishes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        Intent intent = getIntent();
        // Without extras imei stays null and no user info or bike detail is loaded.
        if (intent != null) {
            imei = intent.getStringExtra("imei");
            type = intent.getStringExtra("type");
        }

        tvTotal = findViewById(R.id.tv_total);
        carImei = findViewById(R.id.car_imei);
        carBattery = findViewById(R.id.car_battery);
        carMile = findViewById(R.id.car_mile);
        tvPrice = findViewById(R.id.tv_price);

        findViewById(R.id.tv_month_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(MonthCardActivity.class);
            }
        });

        findViewById(R.id.ll_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the English or the default security page from the app's language
                // setting.
                if(!MyApplication.getInstance().isEnglish(activity)) {
                    WebViewActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.agree_title)).showProgress(false).url("http://www.service.example/protocol/security.html").start();
                }else{
                    WebViewActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.agree_title)).showProgress(false).url("http://www.service.example/protocol/securityEn.html").start();
                }
            }
        });

        // User info and then bike detail load only with a login and a bike imei; otherwise
        // bikeInfo stays null and confirm does nothing.
        if (application != null && application.loginInfo != null && !TextUtils.isEmpty(imei)) {
            loadUserInfo(imei);
        }

        aMap = mapView.getMap();

        // Must run before the map is used for drawing; savedState holds the bundle kept by
        // onCreate.
        mapView.onCreate(savedState);
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));

        // Accuracy circle colours: an orange outline and a blue fill at alpha 144 of 255.
        myLocationStyle.strokeColor(Color.rgb(238, 102, 0));
        myLocationStyle.radiusFillColor(Color.argb(144,83, 126, 220));

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);

        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);

        // Returning false keeps the map's default behaviour when a marker is tapped.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        // Enabling my-location makes the map call activate on this location source, which starts
        // the one-shot location request.
        aMap.setMyLocationEnabled(true);

        // Shows the monthly-card tip when the server answers 400; without a login it only shows a
        // toast.
        checkLongRent();

        //请求 权限
        requestPermissions();

        adapterStates = findViewById(R.id.tv_adapter_states);
        adapterStates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent enableBtIntent =new  Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        });

        //监听 蓝牙的开关变化状态
        registerBleStatus();
    }

    /**
     * Asks the server about an existing long rental for the logged-in user. A response without
     * data is only logged.
     */
    private void checkLongRent() {
        if (application == null || application.loginInfo == null) {
            showToast(getResources().getString(R.string.toast_need_login));
            return;
        }

        ApiRequest<MonthUsefulBeanResponse> dataRequest = new ApiRequest<MonthUsefulBeanResponse>(activity, "https://api.service.example/v1.0/ebike/longRent/hasLongRent", new ResponseCallback<MonthUsefulBeanResponse>() {
            @Override
            public void onFailure(int errorCode) {
                Logger.d("onFail: code ==  " + errorCode);
            }

            @Override
            public void onSuccess(MonthUsefulBeanResponse dataResponse) {
                if (dataResponse == null || dataResponse.data == null) {
                    Logger.d("detail: data == null ");
                    return;
                }

                // Only status 400 changes the screen; any other code leaves the tip hidden.
                int statusCode = dataResponse.statusCode;

                if (statusCode == 400) {
                    monthCardTip.setVisibility(View.VISIBLE);
                }
            }
        }, MonthUsefulBeanResponse.class, null, "GET", false);

        // Every request in this class carries the same three parameters: phone number, a device id
        // built from the version code (version code 12 gives "Android_12") and the access token.
        dataRequest.addParam("mobileNo", application.loginInfo.mobileNo);
        dataRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        dataRequest.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(dataRequest);
    }

    /**
     * If any permission is missing, the full array is requested with code 100, not just the
     * missing ones, and the answer arrives in onRequestPermissionsResult; with everything granted
     * it goes straight to initBle.
     */
    private void requestPermissions(){
        deniedPermissions.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        if (deniedPermissions.size() > 0) {//if have not permission
            ActivityCompat.requestPermissions(this, permissions, 100);
        } else {//have permission
            Log.e("getPermissions() >>>", "已经授权");
            initBle();
        }
    }

    /**
     * 拉起支付分详情页面
     * @param out_order_no
     */
    private void payScoreDetail(String out_order_no, QueryBean bean) {
        //第一步：拼接query
        String query = "mch_id=" + bean.mch_id+
                "&service_id=" + bean.service_id +
                "&out_order_no=" + out_order_no +
                "&timestamp=" + bean.timestamp +
                "&nonce_str=" + bean.nonce_str +
                "&sign_type=" + bean.sign_type +
                "&sign=" + bean.sign;

        // The query joins the server-signed fields from bean with the order number in a fixed key
        // order. A WeChat API object is created on each call, and the request is sent only when
        // the installed WeChat reports a support level at or above the threshold; otherwise the
        // user is asked to upgrade.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        //第二步：判断微信版本号，判断是否支持，若支持则进入下一步拉起小程序
        if (api.getWXAppSupportAPI() >= 620889344) {
            // businessType wxpayScoreDetail opens the detail page for out_order_no; extInfo
            // carries miniProgramType 0 as JSON.
            WXOpenBusinessView.Req req =new  WXOpenBusinessView.Req();
            req.businessType="wxpayScoreDetail";
            req.query=query;
            Logger.i("query = "+query);
            req.extInfo="{\"miniProgramType\": 0}";
            api.sendReq(req);
        }else {
            ToastUtils.show(this,R.string.tip_upgrade_mini);
        }
    }

    /**
     * 开通微信支付分
     * @param bean
     */
    private void enableWxScore(QueryBean bean) {
        //第一步：拼接query
        String query = "appid=YOUR_WX_APP_ID&mch_id="+bean.mch_id+
                "&service_id=" +  bean.service_id +
                "&out_request_no=" + bean.out_request_no +
                "&timestamp=" + bean.timestamp +
                "&nonce_str=" + bean.nonce_str +
                "&sign_type=" + bean.sign_type +
                "&sign=" + bean.sign;

        // Same flow as payScoreDetail, but the query begins with the app id, uses out_request_no
        // instead of an order number, and the request is sent as wxpayScoreEnable.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        //第二步：判断微信版本号，判断是否支持，若支持则进入下一步拉起小程序
        if (api.getWXAppSupportAPI() >= 620889344) {
            WXOpenBusinessView.Req req =new  WXOpenBusinessView.Req();
            req.businessType="wxpayScoreEnable";
            req.query=query;
            req.extInfo="{\"miniProgramType\": 0}";
            api.sendReq(req);
        }else {
            ToastUtils.show(this,R.string.tip_upgrade_mini);
        }
    }

    /**
     * Keeps the tip and the scan in step with the Bluetooth switch: turning it on hides the tip
     * and starts a scan through the GPS check in startBleScan, and turning it off shows the tip
     * and stops any running scan.
     */
    private void registerBleStatus(){

       ble.setBleStatusCallback(new BleStatusCallback() {//蓝牙开关的回调

           @Override
           public void onBluetoothStatusChanged(boolean enable) {
               adapterTip.setVisibility(enable? View.GONE: View.VISIBLE);
               if(enable){
                   startBleScan();
               }else{
                   if(ble.isScanning()) ble.stopScan();
               }
           }
       });
    }
    /**
     * Created in checkLoginState and released in onDestroy; playAudio reuses this one player for
     * every prompt.
     */
    MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    /**
     * Loads a clip from the app's assets into the shared player and prepares it asynchronously;
     * the onPrepared listener set in checkLoginState then starts it. A clip that is still playing
     * is stopped first, so a newer prompt replaces it. Errors are only printed.
     */
    private void playAudio(String filePath) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            AssetFileDescriptor afd = getAssets().openFd(filePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // reset returns the player to the idle state, which setDataSource requires when an
            // earlier clip was loaded.
            mediaPlayer.reset();//重置为初始状态
            // Asset files sit inside the package, so the descriptor's start offset and length pick
            // out just this clip's bytes.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepareAsync();
            // Full volume relative to the stream level chosen in checkLoginState.
            mediaPlayer.setVolume(1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the status bar on Lollipop and later. Clearing the translucent flag and adding the
     * draws-system-bar-backgrounds flag are both needed for setStatusBarColor to take effect;
     * earlier versions are left as they are.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(int color,Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //清理状态栏透明效果
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(color);
        }
    }


    /**
     * Fetches the bike with its imei in the request path. A 200 with data stores bikeInfo and
     * redraws the view. Any other status with data shows the server message and closes the screen.
     * A response without data shows the message and keeps the screen open.
     */
    private void loadBikeDetail(String imei) {
        ApiRequest<BikeDetailResponse> dataRequest = new ApiRequest<BikeDetailResponse>(activity, "https://api.service.example/v1.0/ebike/getEBikeInfo/" + imei, new ResponseCallback<BikeDetailResponse>() {
            @Override
            public void onFailure(int errorCode) {
                Logger.d("detail: onFail()");

            }

            @Override
            public void onSuccess(BikeDetailResponse dataResponse) {
                if (null != dataResponse ) {
                    BikeDetailInfo detailInfo= dataResponse.data;
                    if (detailInfo != null) {
                        if (dataResponse.statusCode == 200) {

                            bikeInfo = detailInfo;

                            Logger.d("detail:" + detailInfo.toString());
                            updateBikeView(bikeInfo);

                        } else {
                            showToast(dataResponse.message);
                            finish();
                        }

                        // Returning here keeps the no-data fallback below from also running.
                        return;
                    }
                }

                Logger.d("detail: data == null ");
                showToast(dataResponse.message);

            }
        }, BikeDetailResponse.class, null, "GET", true);

        // loginInfo is read without a check; this method is reached only from loadUserInfo, which
        // returns early when loginInfo is null.
        dataRequest.addParam("mobileNo", application.loginInfo.mobileNo);
        dataRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        dataRequest.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(dataRequest);
    }

    /**
     * 显示微信支付分未支付dialog
     * @param message
     * @param out_order_no
     */
    private void showWxNoPayDialog(String message,String out_order_no) {
        // The dialog shows a fixed resource message. Its only button goes on to checkWxScoreEnable
        // with the unpaid order number, and a non-empty number leads to that order's pay-score
        // detail page.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(getResources().getString(R.string.tip_wx_no_pay_order)).setPositiveButton(getResources().getString(R.string.no_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                checkWxScoreEnable(out_order_no);

            }
        });

        // Skipped while the activity is finishing, because a dialog cannot be attached to a window
        // that is going away.
        if(!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Reports the ride start for the imei that scanBike stored in MyApplication, and ignores the
     * success body. Without a login or a stored imei it still switches to the main screen's tab 1
     * and closes this screen and ScanBikeActivity.
     */
    private void startBike() {
        if (application == null || application.loginInfo == null || TextUtils.isEmpty(MyApplication.imei)) {

            navigateToTab(MainActivity.class, 1);
            finish();
            ActivityCollector.getInstance().finishActivity(ScanBikeActivity.class);

            return;
        }

        Map params = new HashMap<>();
        params.put("imeiIdOrDeviceId", MyApplication.imei);

        ApiRequest<BaseResponse> dataRequest = new ApiRequest<BaseResponse>(this, "https://api.service.example/v1.0/ebike/startBike", new ResponseCallback<BaseResponse>() {
            @Override
            public void onFailure(int errorCode) {
                Logger.d("startBike failed == " + errorCode);
            }

            @Override
            public void onSuccess(BaseResponse dataResponse) {

            }
        }, BaseResponse.class, params, "POST", false);
        dataRequest.addParam("mobileNo", application.loginInfo.mobileNo);
        dataRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        dataRequest.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(dataRequest);
    }

    @Click(R.id.rl_left)
    public void cancel() {
        finish();
    }

    /**
     * Below 50% battery the choice goes through showBatteryDialog; at 50% or more scanBike runs
     * directly. The price is passed as text, so 1.5 becomes "1.5".
     */
    @Click(R.id.confirm)
    public void confirm() {
        if (bikeInfo != null) {
            String bikeTypeStr = BikeTypeUtils.getBikeTypeName(activity,bikeInfo.type);
            int battery = bikeInfo.battery;
            if (battery < 50) {
                showBatteryDialog(battery, bikeInfo.imei, bikeInfo.mac, false, bikeInfo.price + "", bikeTypeStr,bikeInfo.unitMinutes);
            } else {
                scanBike(bikeInfo.imei, bikeInfo.mac, false, bikeInfo.price + "", bikeTypeStr,bikeInfo.unitMinutes);
            }
        }

    }

    /**
     * Called from both the bike-detail and the service-area responses, in either order. It does
     * nothing while bikeInfo is null, so the later of the two calls draws the full state.
     */
    private void updateBikeView(BikeDetailInfo bikeInfo) {
        if (bikeInfo != null) {
            tvTotal.setText(getString(R.string.large_fee) + bikeInfo.dayMaxConsume + getString(R.string.price_unit1) + "(" + bikeInfo.dayMax + getString(R.string.hour_unit) + ")," + getString(R.string.over_one_day_fee));

            carImei.setText(getString(R.string.tv_bike_num_short) + bikeInfo.deviceId);

            // There are three price texts. With no starting period it reads as price per
            // unitMinutes. With a starting period and a starting price of 0, it reads as free use
            // within that period and then the unit price. Otherwise the starting price for the
            // period comes before the unit price. For example, startUnitTime 10, startPrice 0,
            // price 1 and unitMinutes 30 read as free within 10 minutes, then 1 per 30 minutes.
            if (bikeInfo.startUnitTime == 0) {
                tvPrice.setText(bikeInfo.price + getString(R.string.price_unit1) + "/" + bikeInfo.unitMinutes + getString(R.string.minite_unit));
            } else if (bikeInfo.startPrice == 0.0) {

                tvPrice.setText(getString(R.string.text_access_use) + "(" + bikeInfo.startUnitTime + getString(R.string.minite_unit) + getString(R.string.inner) + ")"
                        + getString(R.string.over) + bikeInfo.price + getString(R.string.price_unit1) + "/" + bikeInfo.unitMinutes + getString(R.string.minite_unit));

            } else {

                tvPrice.setText(bikeInfo.startPrice + getString(R.string.price_unit1) + getString(R.string.start_price) + "(" + bikeInfo.startUnitTime + getString(R.string.minite_unit) + getString(R.string.inner) + ")"
                        + getString(R.string.over) + bikeInfo.price + getString(R.string.price_unit1) + "/" + bikeInfo.unitMinutes + getString(R.string.minite_unit));
            }

            carMile.setText(bikeInfo.kilometer);
            carBattery.setText(bikeInfo.battery + "%");

            BitmapDescriptor bitmap;
            // Types A, B and C each get their own icon; any other type, including null, falls back
            // to the A icon.
            if ("A".equalsIgnoreCase(bikeInfo.type)) {
                bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a_car));
            } else if ("B".equalsIgnoreCase(bikeInfo.type)) {
                bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.b_car));
            } else if ("C".equalsIgnoreCase(bikeInfo.type)) {
                bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.c_car));
            } else {
                bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.a_car));
            }

            // The bike's coordinates are treated as GPS and converted to the map's coordinate
            // system before the marker is placed.
            MarkerOptions options = new MarkerOptions()
                    .setInfoWindowOffset(0, -30)
                    .position(convertCoord(new LatLng(bikeInfo.latitude, bikeInfo.longitude))).icon(bitmap);

            if (bikeMarker != null) {
                bikeMarker.setPosition(convertCoord(new LatLng(bikeInfo.latitude, bikeInfo.longitude)));
                bikeMarker.setIcon(bitmap);
            } else {
                bikeMarker = aMap.addMarker(options);
            }

            // The bounds cover every service-area point plus the bike, and the camera animates to
            // them with 300 px of padding; with no polygons the bounds hold only the bike's
            // position.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (polygons != null) {
                for (Polygon polygon:polygons) {
                    List<LatLng> points= polygon.getPoints();
                    for(LatLng point:points){
                        builder.include(point);
                    }
                }
            }
            if(bikeMarker!=null) {
                builder.include(bikeMarker.getPosition());
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 300));
        }
    }

    /**
     * Reports the position held in MyApplication's static latitude and longitude, with the
     * intent's type as the event. It is skipped silently when imei, type or login is missing, and
     * only the result is logged. scanBike calls it first, before its own login check.
     */
    private void uploadLocation(String imei) {
        if(TextUtils.isEmpty(imei)||TextUtils.isEmpty(type)||application == null || application.loginInfo == null) {
            return;
        }

        Map params = new HashMap<>();
        params.put("imei", imei);
        params.put("event", type);
        params.put("latitude", MyApplication.latitude + "");
        params.put("longitude", MyApplication.longitude + "");
        ApiRequest<BaseResponse> dataRequest = new ApiRequest<BaseResponse>(this, "https://api.service.example/v1.0/ebike/uploadLocation", new ResponseCallback<BaseResponse>() {
            @Override
            public void onFailure(int errorCode) {
                Logger.d("uploadPositon failed == " + errorCode);
            }

            @Override
            public void onSuccess(BaseResponse dataResponse) {
                if (dataResponse != null&&dataResponse.statusCode == 200) {
                    Logger.d("uploadPositon success == " + dataResponse.statusCode);
                }
            }
        }, BaseResponse.class, params, "POST", false);
        dataRequest.addParam("mobileNo", application.loginInfo.mobileNo);
        dataRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        dataRequest.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(dataRequest);
    }

    /**
     * Keeps the saved bundle for the later mapView.onCreate in checkLoginState, which runs only
     * once the views are injected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;
    }

    /**
     * Keeps the latest outgoing bundle in savedState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.savedState = outState;
    }

    /**
     * Destroys the map view, then stops and frees the audio player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        releaseMediaPlayer();
    }

    /**
     * Stops, resets and releases the player, then clears the field so the released player is not
     * touched again.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 设置状态栏图标为深色
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     */
    public void setLightStatusBar(boolean dark){
        // The light status bar flag exists only from Android 6. With dark true the flag is OR-ed
        // into the current visibility bits, otherwise it is masked out; all other bits are left as
        // they were.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (dark) {
                    vis |=View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * Treats the point as raw GPS coordinates and returns it converted to the map's coordinate
     * system. A new converter is made on every call, which means once per polygon point in
     * loadAgentArea.
     */
    public LatLng convertCoord(LatLng latLng) {
        CoordinateConverter converter = new CoordinateConverter(activity);
// CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
// sourceLatLng待转换坐标点 LatLng类型
        converter.coord(latLng);
// 执行转换操作
        return converter.convert();
    }

    /**
     * Forwards the resume to the map view, which needs it to keep rendering.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Forwards the pause to the map view.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Both outcomes chain into loadBikeDetail, so bike detail loads even when user info fails. A
     * stored userInfo supplies the batteryBan threshold that showBatteryDialog needs; without it
     * the battery dialog never appears.
     */
    public void loadUserInfo(final String imei) {
        if( this.application.loginInfo==null){
            return;
        }
        Map params = new HashMap<>();
        ApiRequest<UserInfoResponse> dataRequest = new ApiRequest<UserInfoResponse>(activity, "https://api.service.example/v1.0/userInfo/getInfo", new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onFailure(int errorCode) {
                loadBikeDetail(imei);
            }

            @Override
            public void onSuccess(UserInfoResponse dataResponse) {
                if (dataResponse != null) {
                    UserInfo userInfo = dataResponse.data;
                    if (userInfo != null && dataResponse.statusCode == 200) {
                        application.setUserInfo(userInfo);
                    }
                }
                loadBikeDetail(imei);
            }
        }, UserInfoResponse.class, params, "GET", false);

        dataRequest.addParam("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        dataRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        dataRequest.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        RequestManager.getInstance().addRequest(dataRequest);
    }

    /**
     * Fetches signed pay-score parameters. After a 200 with data, an empty order number leads to
     * enabling pay-score, and a non-empty one to that order's detail page. Failures are ignored.
     */
    public void checkWxScoreEnable(String out_order_no) {
        if( this.application.loginInfo==null){
            return;
        }
        ApiRequest<QueryResponse> dataRequest = new ApiRequest<QueryResponse>(activity, "https://api.service.example/v1.0/wxlite/wxScore/wxpayScoreEnable", new ResponseCallback<QueryResponse>() {
            @Override
            public void onFailure(int errorCode) {

            }

            @Override
            public void onSuccess(QueryResponse dataResponse) {
                if (dataResponse != null&&dataResponse.data!=null) {
                    if(dataResponse.statusCode == 200) {
                        if(TextUtils.isEmpty(out_order_no)){
                            enableWxScore(dataResponse.data);
                        }else{
                            payScoreDetail(out_order_no,dataResponse.data);
                        }
                    }
                }
            }
        }, QueryResponse.class, null, "GET", true);

        dataRequest.addParam("mobileNo", this.application.loginInfo.mobileNo);
        dataRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        dataRequest.addParam("accesstoken",  this.application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(dataRequest);
    }

    /**
     * Does nothing when userInfo or its config is missing. Otherwise it plays a prompt by how
     * close the battery is to batteryBan, then either refuses the ride or asks for confirmation.
     */
    protected void showBatteryDialog(int battery, String imei, String mac, boolean needPay, String price, String type,
                                     int unitMinute) {
        String msg = getString(R.string.battery_flag) + battery + getString(R.string.battery_flag_2);
        if (this.application.userInfo != null && this.application.userInfo.config != null) {
            double batteryBan = this.application.userInfo.config.batteryBan;
            // With batteryBan 10: a battery of 25 falls in (20, 30] and plays 30.wav, 15 falls in
            // (10, 20] and plays 20.wav, and 45 plays nothing; in all these cases the confirmation
            // dialog follows.
            if (battery <= (batteryBan + 20.0) && (battery > batteryBan + 10.0)) {
                playAudio("30.wav");
            }
            if (battery <= (batteryBan + 10.0) && (battery > batteryBan)) {
                playAudio("20.wav");
            }
            // At or below the ban the ride is refused: 10.wav plays, a toast shows both numbers,
            // and the method returns before any dialog.
            if (battery <= batteryBan) {
                String toastStr = getString(R.string.battery_flag)+battery+ "%"+"<="+batteryBan+getString(R.string.battery_flag_10);
                playAudio("10.wav");
                ToastUtils.show(this.activity, toastStr);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_battery);
            builder.setMessage(msg);
            // Confirming starts scanBike with the same arguments.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Logger.d("showBatteryDialog ------------ setPositiveButton ");
                    scanBike(imei, mac, needPay, price, type, unitMinute);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Logger.d("showBatteryDialog ------------ setNegativeButton ");
                }
            });
            if(!isFinishing()){
                builder.show();
            }
        }
    }

    /**
     * Called by the map once my-location is enabled; keeps the map's listener and starts locating.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

        this.onLocationChangedListener = onLocationChangedListener;
        startLocation();
    }

    //定位client
    public AMapLocationClient locationClient = null;

    /**
     * Set in startLocation together with the client, configured for one high-accuracy fix.
     */
    public AMapLocationClientOption locationOption = null;

    /**
     * Builds a client only when none exists, so repeated activate calls never start a second one.
     * The request is one-shot, so a single fix arrives unless the map deactivates and then
     * reactivates the source.
     */
    public void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            //初始化定位参数
            locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            locationClient.setLocationOption(locationOption);
            //启动定位
            locationClient.startLocation();
        }
    }

    /**
     * Drops the map's listener and destroys the client; clearing the field lets the next activate
     * build a fresh one.
     */
    @Override
    public void deactivate() {
        onLocationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }
    /**
     * Turns true on the first successful fix, so the zoom and loadAgentArea run once per activity
     * instance.
     */
    public boolean cameraInitialized = false;

    /**
     * Error code 0 means a valid fix, which is passed to the map's listener to draw the
     * own-position dot; other codes are only logged.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (onLocationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // 显示系统小蓝点
                onLocationChangedListener.onLocationChanged(aMapLocation);

                if(!cameraInitialized) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));

                    cameraInitialized = true;

                    // Service areas load only after a fix, so their polygons and the bike are
                    // framed together by updateBikeView.
                    loadAgentArea();
                }

            } else {
                Log.e("AmapErr", "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());

            }
        }
    }

    /**
     * Code 100 is the location request. Any denied entry shows a snackbar and leaves BLE
     * uninitialised, while a full grant runs initBle; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requestedPermissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            boolean denied = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                    break;
                }
            }
            if (denied) {
                Logger.i("Location permission was NOT granted.");
                Snackbar.make(findViewById(android.R.id.content), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                return;
            }
            Logger.i("onRequestPermissionsResult >>>已全部授权");
            initBle();
            return;
        }
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
    }

    /**
     * Code 1 is the Bluetooth enable request from adapterStates. Cancelling shows a tip; OK starts
     * scanning directly, without startBleScan's GPS check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == RESULT_CANCELED) {
            showToast(getString(R.string.ble_tip));
        } else if(requestCode == 1 && resultCode == RESULT_OK) {
            ble.startScan(scanCallback);
        }
    }

    /**
     * Asks the server to unlock the bike in bikeInfo, sending the last location stored in the
     * application, or 0,0 when none exists. The imei argument is used only for uploadLocation; the
     * request itself sends bikeInfo.imei.
     */
    public void scanBike(final String imei, String mac, final boolean needPay,
                         String price, final String type,
                         int unitMinute){
        uploadLocation(imei);
        if(application.isLoggedIn() == false) return;
        if(bikeInfo == null) return;
        double longitude = 0;
        double latitude = 0;
        AMapLocation aMapLocation = application.lastLocation;
        if (aMapLocation != null) {
            longitude = aMapLocation.getLongitude();
            latitude = aMapLocation.getLatitude();
        }
        Map params = new HashMap<>();
        params.put("imeiIdOrDeviceId", bikeInfo.imei);
        params.put("longitude", "" + longitude);
        params.put("latitude", "" + latitude);

        ApiRequest<StringResponse> dataRequest = new ApiRequest<StringResponse>(this, "https://api.service.example/v1.0/ebike/scanBike", new ResponseCallback<StringResponse>() {
            @Override
            public void onFailure(int errorCode) {

            }

            @Override
            public void onSuccess(StringResponse response) {
                // On 200 the server returns the ride's imei. The ride is recorded, the main screen
                // opens on tab 1, this screen and ScanBikeActivity close, and startBike reports
                // the start.
                if (response != null && response.statusCode == 200) {
                    MyApplication.imei = response.data;
                    keepRide(price, type, unitMinute, mac);
                    navigateToTab(MainActivity.class,1);
                    finish();
                    ActivityCollector.getInstance().finishActivity(ScanBikeActivity.class);
                    startBike();
                } else if (response != null && response.statusCode == 403) {
                    // 403 shows a fixed tip and closes this screen.
                    showToast(getString(R.string.toast_zhifu_renzheng));
                    finish();
                } else if (response != null && response.statusCode == 201||
                        response != null && response.statusCode == 202||
                        response != null && response.statusCode == 203) {
                    // 201 to 203 also store the imei and go to the main screen, but skip keepRide
                    // and startBike.
                    MyApplication.imei = response.data;
                    navigateToTab(MainActivity.class,1);
                    finish();
                    ActivityCollector.getInstance().finishActivity(ScanBikeActivity.class);
                } else if (response != null && response.statusCode == 408) {
                    // 408 opens ChongZhiActivity_ and shows the server message.
                    navigateTo(ChongZhiActivity_.class);
                    showToast(response.message);
                    ActivityCollector.getInstance().finishActivity(ScanBikeActivity.class);
                    finish();
                } else if (response != null && response.statusCode == 415) {
                    // 415 carries an unpaid order number in data, which the dialog passes on to
                    // the pay-score flow.
                    showWxNoPayDialog( response.message,response.data);
                } else {
                    showToast(response.message);
                }
                if (null != response)
                    Logger.i("result code = " + response.statusCode);

            }
        }, StringResponse.class, params, "POST", true);
        dataRequest.addParam("mobileNo", application.loginInfo.mobileNo);
        dataRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        dataRequest.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(dataRequest);
    }

    /** Keeps the ride's start, free time and price rule, and the bike's lock, for the main screen. */
    private void keepRide(String price, String type, int unitMinute, String mac) {
        long now = System.currentTimeMillis();
        PrefsHelper prefs = PrefsHelper.getInstance(application);
        prefs.putLong("running_time_start", now);
        prefs.putLong("free_start", now);
        // free_end adds the starting period only when that period is free: startUnitTime 10 with
        // startPrice 0 gives now + 600000 ms, while a priced start makes free_end equal to
        // free_start.
        prefs.putLong("free_end", now + (bikeInfo.startPrice == 0 ? bikeInfo.startUnitTime * 60000L : 0));
        prefs.putString("price", price);
        prefs.putString("chexing", type);
        prefs.putInt("unitMinutes", unitMinute);
        prefs.putString("mac", mac);
    }

    /**
     * 加载代理区域
     */
    private void loadAgentArea() {
        // Without a login only the bike is redrawn, with no service areas.
        if (!application.isLoggedIn()) {
            //未登录
            updateBikeView(bikeInfo);

            return;
        }

        Map params = new HashMap<>();
        ApiRequest<PointListOResponse> dataRequest = new ApiRequest<PointListOResponse>(activity, "https://api.service.example/v1.0/geo/getAgentArea", new ResponseCallback<PointListOResponse>() {
            @Override
            public void onFailure(int errorCode) {
                ToastUtils.show(activity, getString(R.string.toast_connect_fail));

                updateBikeView(bikeInfo);
            }

            @Override
            public void onSuccess(PointListOResponse dataResponse) {
                if(dataResponse != null&&dataResponse.data!=null) {
                    if (dataResponse.statusCode == 200) {
                        Logger.d(dataResponse.toString());

                        // An empty list shows a toast and returns before updateBikeView, so that
                        // response does not reframe the camera.
                        if (dataResponse.data.size() == 0) {

                            ToastUtils.show(activity, getString(R.string.no_service_tip));
                            return;
                        }
                        //清除之前的
                        for (Polygon polygon : polygons) {
                            // Takes the previously drawn polygons off the map before the new set
                            // is added.
                            polygon.remove();
                        }

                        for (PointListO pointList : dataResponse.data) {
                            List<LatLng> latLngs = new ArrayList<>();
                            for(PointO point : pointList.points) {

                                latLngs.add(convertCoord(new LatLng(point.latitude, point.longitude)));
                            }

                            // Fewer than three points cannot enclose an area, so that entry is
                            // skipped and its converted points are dropped.
                            if(pointList.points.size()>2) {

                                PolygonOptions polygonOptions = new PolygonOptions();
                                polygonOptions.addAll(latLngs);
                                // A 5 px blue outline and a fill of the same blue at alpha 26 of
                                // 255.
                                polygonOptions.strokeWidth(5).strokeColor(Color.rgb(2, 139, 225)).fillColor(Color.argb(26, 2, 139, 225));
                                Polygon polygon = aMap.addPolygon(polygonOptions);
                                polygons.add(polygon);
                            }
                        }

                    } else {
                        ToastUtils.show(activity, dataResponse.message);
                    }
                }else if(dataResponse != null){
                    ToastUtils.show(activity, dataResponse.message);
                }
                // Reached on every response except the empty list, so the camera is framed over
                // the bike even after a server error.
                updateBikeView(bikeInfo);
            }
        }, PointListOResponse.class, params, "POST", false);

        // Unlike the other requests here, a missing login sends empty strings instead of reading
        // loginInfo directly.
        dataRequest.addParam("mobileNo", application.loginInfo == null ? "" : application.loginInfo.mobileNo);
        dataRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        dataRequest.addParam("accesstoken", application.loginInfo != null ? application.loginInfo.accessToken : "");
        RequestManager.getInstance().addRequest(dataRequest);
    }

    /**
     * Returns true, so the base class applies its login check to this screen.
     */
    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

}
