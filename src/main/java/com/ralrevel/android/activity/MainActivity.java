/*
 * Drives the home map and the ride that goes with it. Location fixes land in MyApplication's
 * static latitude and longitude; the first one centres the camera and loads bikes and stations,
 * and showMarkers draws those lists according to showMode. onResume re-reads the user's step,
 * unread count, profile and ride. The ride's state lives in MyApplication.imei and rideLocked,
 * which showRide, the lock commands and the reback broadcast update. Requests made for the user go
 * through send, which adds the login headers and so needs a login; the nearby and notice requests
 * go straight to RequestManager without them.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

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
import com.ralrevel.android.entity.data.ActivityBean;
import com.ralrevel.android.entity.data.Bike;
import com.ralrevel.android.entity.data.BleRssiDevice;
import com.ralrevel.android.entity.data.ChrgInfo;
import com.ralrevel.android.entity.data.NoticeBean;
import com.ralrevel.android.entity.data.OrderInfo;
import com.ralrevel.android.entity.net.responseBean.ActivityResponse;
import com.ralrevel.android.entity.net.responseBean.AdConfigResponse;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.BikesResponse;
import com.ralrevel.android.entity.net.responseBean.ChrgResponse;
import com.ralrevel.android.entity.net.responseBean.ControlCarResponse;
import com.ralrevel.android.entity.net.responseBean.ForceFeeResponse;
import com.ralrevel.android.entity.net.responseBean.IntResponse;
import com.ralrevel.android.entity.net.responseBean.MemberCardNotPayResponse;
import com.ralrevel.android.entity.net.responseBean.NoticeResponse;
import com.ralrevel.android.entity.net.responseBean.OrderResponse;
import com.ralrevel.android.entity.net.responseBean.QiangCardResponse;
import com.ralrevel.android.entity.net.responseBean.RunningImeResponse;
import com.ralrevel.android.entity.net.responseBean.UnlockInfoResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.view.AdDialog;
import com.ralrevel.android.view.ChongZhiDialog;
import com.ralrevel.android.view.FindParkingDialog;
import com.ralrevel.android.view.ForceParkDialog;
import com.ralrevel.android.view.KeFuDialog;
import com.ralrevel.android.view.TipDialog;
import com.ralrevel.android.view.UseBikeTipDialog;
import com.widget.android.i.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main map: the bikes and parking stations near the user as markers, filtered to all, bikes
 * or parks; the notices; and the step the user still has to take before riding. ButterKnife binds
 * the views (MainActivityBinding). The service button opens the service sheet (KeFuDialog), whose
 * entries this screen follows.
 *
 * Riding: the scan buttons open the scanner (the first time after the riding agreement and tips);
 * a ride the server knows of shows with its bike, time and cost so far. The bike is powered on,
 * locked for a while and locked for the return through its BLE lock when a scan heard it, else
 * (and when the lock does not take the command) through the server. A return outside a return
 * point offers to find parking, rescue or a forced return for a fee.
 */
public class MainActivity extends BaseActivity implements AMapLocationListener, KeFuDialog.KeFuDialogListener,
        UseBikeTipDialog.UseBikeTipDialogListener, TipDialog.TipDialogListener, FindParkingDialog.FindDialogListener,
        ForceParkDialog.ForceParkDialogListener, ChongZhiDialog.ChongZhiDialogListener, AdDialog.AdDialogDismissListener {

    /**
     * Values of showMode: SHOW_ALL draws bikes and stations, SHOW_BIKES only bikes, and SHOW_PARKS
     * only stations.
     */
    static final int SHOW_ALL = 0;
    static final int SHOW_BIKES = 1;
    static final int SHOW_PARKS = 2;
    /**
     * Request code of the camera permission request in openScanner, matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 21;
    /** The lock's commands: power on, and lock. The write callbacks tell them apart by reference. */
    static final byte[] CMD_POWER_ON = {0x01};
    static final byte[] CMD_LOCK = {0x03};
    /** Answer of returnBike when the bike stands outside every return point. */
    private static final int NOT_AT_RETURN_POINT = 405;

    ImageView ibRiding;
    ImageView ivSaoma;
    ImageView fabFresh;
    ImageView fbShare;
    ImageView headImg;
    MapView mMapView;
    RelativeLayout mLayout;
    TextView tvScan;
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
    /**
     * Current marker filter. The filter buttons and sucessF change it, and showMarkers reads it.
     */
    int showMode = SHOW_ALL;
    /**
     * Each successful nearby answer replaces the whole list rather than appending, so bikes no
     * longer reported disappear.
     */
    List<Bike> bikes = new ArrayList<>();
    List<ChrgInfo> stations = new ArrayList<>();
    /**
     * The markers now on the map. showMarkers removes them all before drawing anew, so none is
     * left behind when the filter changes.
     */
    final List<Marker> markers = new ArrayList<>();

    // Riding: the pending flags are set while a command waits for the lock's answer.
    boolean isPowerOnPending;
    boolean isLockPending;
    boolean isReturnPending;
    /**
     * True while the bike stands locked mid-ride. It decides whether btnLock powers the bike on or
     * locks it, and what the button says.
     */
    boolean rideLocked;
    /**
     * Created on first use and then reused; it is shown before a lock or return command and
     * dismissed when the server answers.
     */
    private Dialog progressDialog;
    /**
     * Built on the thread that builds the activity, so the write retry runs on the main thread.
     */
    private final Handler handler = new Handler();
    View llRiding;
    TextView tvRideBike;
    TextView tvRideTime;
    TextView tvRideCost;
    TextView btnLock;
    /** The push receivers' word that the server ended the ride (reback): the riding state goes. */
    private final BroadcastReceiver rebackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // rideLocked is cleared first so that a later ride starts with the button offering to
            // lock.
            rideLocked = false;
            showRide(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        // Runs after setContentView, so the views to bind already exist.
        unbinder = ButterKnife.bind(this);
        // The map view receives every lifecycle call of the activity (onCreate, onResume, onPause,
        // onSaveInstanceState and onDestroy), as the AMap SDK requires; getMap follows its
        // onCreate.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        checkLoginState();
        View.OnClickListener filter = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on tvBike sets SHOW_BIKES, tvPark sets SHOW_PARKS, and any other view,
                // tvAll, sets SHOW_ALL.
                showMode = v == tvBike ? SHOW_BIKES : v == tvPark ? SHOW_PARKS : SHOW_ALL;
                showMarkers();
                // The park filter also opens the station list screen.
                if (v == tvPark) {
                    navigateTo(ParkListActivity_.class);
                }
            }
        };
        tvAll.setOnClickListener(filter);
        tvBike.setOnClickListener(filter);
        tvPark.setOnClickListener(filter);
        fabFresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reloads both the nearby lists and the notices; the nearby load still
                // needs a location fix.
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
                // Steps 0 to 3 lead to login, ID check, deposit and recharge. A higher step needs
                // nothing, and showNextStep hides this button then.
                int step = AppUtils.getUserStep(activity, application);
                if (step == 0) {
                    navigateTo(LoginActivity_.class);
                } else if (step == 1) {
                    navigateTo(AuthCardIdActivity_.class);
                } else if (step == 2) {
                    navigateTo(LiuChengActivity_.class);
                } else if (step == 3) {
                    navigateTo(ChongZhiActivity_.class);
                }
            }
        });
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(UserActivity_.class);
            }
        });
        findViewById(R.id.iv_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet's entries come back through the KeFuDialogListener methods below, such
                // as onFeedback and onService.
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
        ivCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(ActivitysActivity_.class);
            }
        });
        View.OnClickListener scan = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-in user who has not yet agreed sees the agreement. Accepting it
                // (sucess) sets the flag and opens the tips, and the tips' confirm opens the
                // scanner. Everyone else goes to the scanner at once.
                if (application.isLoggedIn() && !PrefsHelper.getInstance(activity).getBoolean("use_bike_agreed", false)) {
                    new UseBikeTipDialog().show(getFragmentManager(), "use_bike_tip");
                } else {
                    openScanner();
                }
            }
        };
        ivSaoma.setOnClickListener(scan);
        tvScan.setOnClickListener(scan);
        // These ride views are looked up by hand; showRide writes them.
        llRiding = findViewById(R.id.ll_riding);
        tvRideBike = findViewById(R.id.tv_ride_bike);
        tvRideTime = findViewById(R.id.tv_ride_time);
        tvRideCost = findViewById(R.id.tv_ride_cost);
        btnLock = findViewById(R.id.btn_lock);
        ibRiding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRide();
            }
        });
        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button does both jobs: a locked bike is powered on, a running one is locked.
                if (rideLocked) {
                    powerOn();
                } else {
                    lock();
                }
            }
        });
        findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnBike();
            }
        });
        // The action the push receivers broadcast. It is registered here and unregistered in
        // onDestroy, so the receiver lives exactly as long as this screen.
        IntentFilter reback = new IntentFilter("com.ralrevel.android.reback");
        // From API 33 the export flag can be given; not exported means other apps cannot deliver
        // this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(rebackReceiver, reback, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(rebackReceiver, reback);
        }
        // Notices and ads load at once, while the nearby bikes wait for the first location fix.
        startLocation();
        loadNotices();
        loadAds();
        if (getIntent().getIntExtra("tab", 0) == 1) {
            // The bike detail has just unlocked a bike for this user.
            powerOn();
        }
    }

    /** The scanner, once the camera may be used. */
    void openScanner() {
        // When permission is already granted the scanner opens now; otherwise the system asks and
        // onRequestPermissionsResult carries on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            navigateTo(ScanBikeActivity.class);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // grantResults can be empty when the request was interrupted, and that counts as
            // refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                navigateTo(ScanBikeActivity.class);
            } else {
                showToast(getString(R.string.permision_available_camera));
            }
        }
    }

    /** The riding agreement was accepted: the riding tips come next, then the scanner. */
    @Override
    public void sucess() {
        PrefsHelper.getInstance(this).putBoolean("use_bike_agreed", true);
        new TipDialog().show(getFragmentManager(), "tip_dialog");
    }

    /**
     * Agreement declined: the flag stays false, so the next scan tap shows the agreement again.
     */
    @Override
    public void reject() {
    }

    @Override
    public void moneyDetailClick() {
        openRule(R.string.money_detail, "money");
    }

    @Override
    public void rescueDetailClick() {
        openRule(R.string.rescue_detail, "rescue");
    }

    @Override
    public void parkDetailClick() {
        openRule(R.string.park_detail, "park");
    }

    @Override
    public void serviceDetailClick() {
        // The service row opens phone help, just as onService does.
        onService();
    }

    @Override
    public void confirm() {
        openScanner();
    }

    private void openRule(int title, String page) {
        // The page name gets En appended for an English screen: page park gives parkEn in English
        // and park otherwise.
        WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(title)).showShare(false)
                .url("http://www.ebike-app.example/protocol/" + page + (application.isEnglish(activity) ? "En" : "") + ".html").start();
    }

    /** Asks the server for the user's ride in progress and shows it, or hides the riding state. */
    void loadRide() {
        // Logged out, no ride can be asked for, since send needs the login; the riding state hides
        // instead.
        if (application.isNotLoggedIn()) {
            showRide(null);
            return;
        }
        ApiRequest<RunningImeResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/getRunningImei",
                new ResponseCallback<RunningImeResponse>() {
                    @Override
                    public void onSuccess(RunningImeResponse response) {
                        // Only a 200 answer changes the display; other codes and failures leave
                        // the shown ride as it was. An empty bike number means there is no ride.
                        if (response != null && response.statusCode == 200) {
                            showRide(TextUtils.isEmpty(response.data) ? null : response.data);
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                    }
                }, RunningImeResponse.class, null, "GET", false);
        send(request);
    }

    /** Shows the ride on the given bike (its number, type, time so far), or no ride for null. */
    void showRide(String imei) {
        // Written straight to the static field, which the lock commands and the uploads read as
        // the bike being ridden.
        MyApplication.imei = imei;
        boolean riding = imei != null;
        llRiding.setVisibility(riding ? View.VISIBLE : View.GONE);
        ibRiding.setVisibility(riding ? View.VISIBLE : View.GONE);
        if (!riding) {
            return;
        }
        PrefsHelper prefs = PrefsHelper.getInstance(this);
        tvRideBike.setText(getString(R.string.ride_bike_num) + imei + " " + prefs.getString("chexing", ""));
        long start = prefs.getLong("running_time_start", 0L);
        // Whole minutes by integer division: a start 150000 ms ago shows 2, and no stored start
        // (0) shows --.
        tvRideTime.setText(getString(R.string.ride_time) + (start > 0 ? (System.currentTimeMillis() - start) / 60000 + "" : "--")
                + getString(R.string.minite_unit));
        btnLock.setText(rideLocked ? R.string.unlock_bike : R.string.lock_bike);
        // The cost so far is asked afresh on every call and shown only on a 200 answer. With no
        // ride the method has already returned before this request.
        ApiRequest<UnlockInfoResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/getUnlockInfo",
                new ResponseCallback<UnlockInfoResponse>() {
                    @Override
                    public void onSuccess(UnlockInfoResponse response) {
                        if (response != null && response.statusCode == 200) {
                            tvRideCost.setText(getString(R.string.ride_cost) + response.data + getString(R.string.price_unit1));
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                    }
                }, UnlockInfoResponse.class, null, "GET", false);
        send(request);
    }

    /** The lock of the ridden bike when a BLE scan heard it and the phone connects to it; else null. */
    private BleDevice rideLock() {
        // The ridden bike's lock address, kept under mac. It is compared without case, so AA:BB
        // and aa:bb match.
        String mac = PrefsHelper.getInstance(this).getString("mac", "");
        Ble<BleDevice> ble = Ble.getInstance();
        for (BleRssiDevice device : application.bleDevices) {
            // connect is tried only on a matching device, and the first one that connects is used;
            // a match that fails to connect lets the search go on.
            if (device.getBleAddress().equalsIgnoreCase(mac) && ble.connect(device)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Sends a command to the lock. A lock may miss a write, so the command goes again (retry) when
     * no answer has come after a while; the pending flags let one answer count. A new command
     * cancels the retry of the one before.
     */
    private void writeLock(final BleDevice lock, final byte[] command, BleWriteCallback<BleDevice> callback,
                           final BleWriteCallback<BleDevice> retry) {
        showProgressDialog();
        Ble.<BleDevice>getInstance().write(lock, command, callback);
        // Only one retry waits at a time: the earlier command's retry is dropped before the new
        // one is posted.
        handler.removeCallbacks(retryWrite);
        retryWrite = new Runnable() {
            @Override
            public void run() {
                // The retry writes once, after 3000 ms, and only while some command still waits
                // for its answer; it uses the separate retry callback.
                if (isPowerOnPending || isLockPending || isReturnPending) {
                    Ble.<BleDevice>getInstance().write(lock, command, retry);
                }
            }
        };
        handler.postDelayed(retryWrite, 3000);
    }

    private Runnable retryWrite;

    /** Powers the bike on, to start riding or after a temporary lock. */
    void powerOn() {
        BleDevice lock = rideLock();
        // No reachable lock, so the server powers the bike on instead.
        if (lock == null) {
            startBike();
            return;
        }
        // Set before the write so that both the answer and the retry see the command as pending.
        isPowerOnPending = true;
        writeLock(lock, CMD_POWER_ON, new StartLockWriteCallback(this, CMD_POWER_ON), new StartLockRetryWriteCallback(this, CMD_POWER_ON));
    }

    /** Locks the bike for a while, the ride going on. */
    void lock() {
        BleDevice lock = rideLock();
        if (lock == null) {
            lockBike();
            return;
        }
        isLockPending = true;
        writeLock(lock, CMD_LOCK, new StartLockWriteCallback(this, CMD_LOCK), new StartLockRetryWriteCallback(this, CMD_LOCK));
    }

    /** Locks the bike for the return; the ride then ends where the bike stands (startPosition). */
    void returnBike() {
        BleDevice lock = rideLock();
        if (lock == null) {
            // Shown here because startPosition only dismisses it; on the lock path writeLock shows
            // it instead.
            showProgressDialog();
            // bleLocked false asks the server to close the lock itself.
            startPosition(false, false);
            return;
        }
        isReturnPending = true;
        writeLock(lock, CMD_LOCK, new ReturnCarWriteCallback(this, CMD_LOCK), new ReturnCarRetryWriteCallback(this, CMD_LOCK));
    }

    /** Powers the bike on through the server. */
    void startBike() {
        controlBike("startBike", false);
    }

    /** Locks the bike for a while through the server. */
    void lockBike() {
        controlBike("lockBike", true);
    }

    /**
     * Sends command for the bike in MyApplication.imei. locked is the value rideLocked takes when
     * the server accepts: true after lockBike, false after startBike.
     */
    private void controlBike(String command, final boolean locked) {
        Map<String, String> params = new HashMap<>();
        params.put("imeiIdOrDeviceId", MyApplication.imei);
        ApiRequest<ControlCarResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/" + command,
                new ResponseCallback<ControlCarResponse>() {
                    @Override
                    public void onSuccess(ControlCarResponse response) {
                        dismissProgressDialog();
                        if (response != null && response.statusCode == 200) {
                            rideLocked = locked;
                            // loadRide re-reads the ride, and the showRide it calls sets the
                            // button label from the new rideLocked.
                            loadRide();
                        } else if (response != null) {
                            showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        dismissProgressDialog();
                        showToast(getString(R.string.toast_network_error));
                    }
                }, ControlCarResponse.class, params, "POST", false);
        send(request);
    }

    /** Tells the server how a command to the lock went (action start, lock or close). */
    void uploadBcResult(String action, String message, boolean success) {
        if (success) {
            // Only a success changes the state. start means the bike is powered on and not locked;
            // lock and close both leave it locked. A failure is still reported but changes nothing
            // here.
            rideLocked = !"start".equals(action);
            btnLock.setText(rideLocked ? R.string.unlock_bike : R.string.lock_bike);
        }
        Map<String, String> params = new HashMap<>();
        params.put("imei", MyApplication.imei);
        params.put("action", action);
        params.put("message", message);
        params.put("success", String.valueOf(success));
        // The answer is ignored, and a failed upload is not sent again.
        send(new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/uploadBcResult", quietly(), BaseResponse.class,
                params, "POST", false));
    }

    /** Tells the server where the bike is as the lock acts (event start, lock or close). */
    void uploadLocationEvent(String event) {
        Map<String, String> params = new HashMap<>();
        params.put("imei", MyApplication.imei);
        params.put("event", event);
        // The coordinates of the last fix, or 0 and 0 before any.
        params.put("latitude", MyApplication.latitude + "");
        params.put("longitude", MyApplication.longitude + "");
        send(new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/uploadLocation", quietly(), BaseResponse.class,
                params, "POST", false));
    }

    private ResponseCallback<BaseResponse> quietly() {
        // A fresh callback that ignores both outcomes, for reports this screen does not wait on.
        return new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onFailure(int status) {
            }
        };
    }

    /**
     * Ends the ride where the user stands: bleLocked tells the server that the lock has closed
     * (else the server closes it), force returns it outside a return point for the fee.
     */
    void startPosition(boolean bleLocked, boolean force) {
        // Passes fee 0, which reaches the server only when force is true.
        startPosition(bleLocked, force, 0);
    }

    private void startPosition(boolean bleLocked, boolean force, float fee) {
        // 0 and 0 means no fix yet, since onLocationChanged writes both. The return is refused
        // with a locating message, and the progress dialog is closed.
        if (MyApplication.latitude == 0 && MyApplication.longitude == 0) {
            dismissProgressDialog();
            showToast(getString(R.string.toast_locating));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("imeiIdOrDeviceId", MyApplication.imei);
        params.put("latitude", MyApplication.latitude + "");
        params.put("longitude", MyApplication.longitude + "");
        params.put("bleLocked", String.valueOf(bleLocked));
        params.put("force", String.valueOf(force));
        if (force) {
            // Sent as the float's text: 5.5f gives 5.5, and 5f gives 5.0.
            params.put("forceFee", String.valueOf(fee));
        }
        ApiRequest<OrderResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/returnBike",
                new ResponseCallback<OrderResponse>() {
                    @Override
                    public void onSuccess(OrderResponse response) {
                        dismissProgressDialog();
                        // Three outcomes: 200 with an order ends the ride; NOT_AT_RETURN_POINT
                        // opens the find-parking dialog, whose buttons come back as sucessF,
                        // rescue and forceHuan; any other answer shows its message.
                        if (response != null && response.statusCode == 200 && response.data != null) {
                            rideEnded(response.data);
                        } else if (response != null && response.statusCode == NOT_AT_RETURN_POINT) {
                            new FindParkingDialog().show(getFragmentManager(), "find_parking");
                        } else if (response != null) {
                            showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        dismissProgressDialog();
                        showToast(getString(R.string.toast_network_error));
                    }
                }, OrderResponse.class, params, "POST", false);
        send(request);
    }

    /** The ride is over: its cost shows, with the way to recharge when the balance falls short. */
    private void rideEnded(OrderInfo order) {
        rideLocked = false;
        showRide(null);
        // With a balance of 2.0 and a final cost of 3.5 the recharge dialog opens with the order;
        // equal amounts count as covered.
        if (order.accountBalance < order.finalConsume) {
            ChongZhiDialog dialog = new ChongZhiDialog();
            Bundle args = new Bundle();
            args.putParcelable("orderbean", order);
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "chong_zhi");
        } else {
            // The cost is shown through ceilToPrecision to two places.
            showToast(getString(R.string.ride_done) + AppUtils.ceilToPrecision(order.finalConsume, 2) + getString(R.string.price_unit1));
        }
    }

    /** Not at a return point: the parking stations on the map. */
    @Override
    public void sucessF() {
        // Only stations show on the map, and then the station list opens.
        showMode = SHOW_PARKS;
        showMarkers();
        navigateTo(ParkListActivity_.class);
    }

    @Override
    public void rescue() {
        navigateTo(OneKeyActivity.class);
    }

    /** Not at a return point: the fee for returning here, to confirm. */
    @Override
    public void forceHuan() {
        // Asks the fee for returning at the current fix. valid means a forced return is allowed
        // here, and the dialog's confirm comes back as forcPark with the amount.
        Map<String, String> params = new HashMap<>();
        params.put("imeiIdOrDeviceId", MyApplication.imei);
        params.put("latitude", MyApplication.latitude + "");
        params.put("longitude", MyApplication.longitude + "");
        ApiRequest<ForceFeeResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/getForceFee",
                new ResponseCallback<ForceFeeResponse>() {
                    @Override
                    public void onSuccess(ForceFeeResponse response) {
                        if (response != null && response.statusCode == 200 && response.data != null) {
                            if (response.data.valid) {
                                ForceParkDialog dialog = new ForceParkDialog();
                                Bundle args = new Bundle();
                                args.putParcelable("forcebean", response.data);
                                dialog.setArguments(args);
                                dialog.show(getFragmentManager(), "force_park");
                            } else {
                                // Not allowed here: the server's cause is shown instead.
                                showToast(response.data.cause);
                            }
                        } else if (response != null) {
                            showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                        showToast(getString(R.string.toast_network_error));
                    }
                }, ForceFeeResponse.class, params, "GET", false);
        send(request);
    }

    @Override
    public void forcPark(float amount) {
        // The same return request as the normal one, with force set and the confirmed amount as
        // the fee.
        showProgressDialog();
        startPosition(false, true, amount);
    }

    @Override
    public void sucessChongzhi(OrderInfo orderInfo) {
        // The order is not passed on; the recharge screen opens by itself.
        navigateTo(ChongZhiActivity_.class);
    }

    private void showProgressDialog() {
        // Built once and reused; it is not cancelable, so the back key cannot hide it while a
        // command runs.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.custom_dialog);
            progressDialog.setContentView(R.layout.dialog_loading_layout);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    void dismissProgressDialog() {
        // The isShowing check lets this be called when nothing shows.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Sends a request of the logged-in user. */
    private void send(ApiRequest<?> request) {
        // Needs a login: with loginInfo null these lines throw NullPointerException, so callers
        // check isNotLoggedIn first.
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        // Version code 42, for example, gives Android_42.
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public void onFeedback() {
        navigateTo(FeedBackActivity_.class);
    }

    /** The customer chat, for logged-in users; others go to the login screen. */
    @Override
    public void onlineKefu() {
        // Logged-out users go to login instead, since the chat is set up per user.
        if (application.isNotLoggedIn()) {
            navigateTo(LoginActivity_.class);
            return;
        }
        // The chat service is set up for this user before the chat opens.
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
        // Uses the application context, so the location client does not hold on to this activity.
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // High-accuracy mode with a fix every 10000 ms (10 s), delivered to onLocationChanged
        // until onDestroy stops the client.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(10000);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 marks a good fix; anything else is dropped and the last position stays.
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        // Read before the coordinates change. The first fix centres the map and loads the nearby
        // bikes; because the coordinates are static, only the first fix since the process began
        // counts.
        boolean first = MyApplication.latitude == 0 && MyApplication.longitude == 0;
        MyApplication.latitude = location.getLatitude();
        MyApplication.longitude = location.getLongitude();
        // Kept whole for screens that need the address.
        application.lastLocation = location;
        if (first) {
            moveToUser();
            loadNearby();
        }
    }

    private void moveToUser() {
        // Same 0 and 0 test as elsewhere: without a fix the camera does not move.
        if (MyApplication.latitude == 0 && MyApplication.longitude == 0) {
            showToast(getString(R.string.toast_locating));
            return;
        }
        // Zoom level 16, centred on the user.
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
        // Two independent requests share params. Each answer replaces its own list and redraws, so
        // they may arrive in either order. They carry no login headers, so they also work logged
        // out.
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
        // Every old marker is removed first; then SHOW_ALL draws both kinds, SHOW_BIKES skips
        // stations and SHOW_PARKS skips bikes.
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
        // The chosen filter's label takes the primary colour and the other two turn grey.
        tvAll.setTextColor(showMode == SHOW_ALL ? getResources().getColor(R.color.colorPrimary) : Color.GRAY);
        tvBike.setTextColor(showMode == SHOW_BIKES ? getResources().getColor(R.color.colorPrimary) : Color.GRAY);
        tvPark.setTextColor(showMode == SHOW_PARKS ? getResources().getColor(R.color.colorPrimary) : Color.GRAY);
    }

    private void loadNotices() {
        ApiRequest<NoticeResponse> request = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/userInfo/getNotice",
                new ResponseCallback<NoticeResponse>() {
                    @Override
                    public void onSuccess(NoticeResponse response) {
                        // Cleared first so that a reload never doubles the notices; a bad answer
                        // leaves no child and hides the bar.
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

                    // A failure keeps the notices already shown.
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
                        // Any answer other than 200 counts as 0 and hides the badge.
                        int count = response != null && response.statusCode == 200 ? response.data : 0;
                        tv_count.setText(String.valueOf(count));
                        tv_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(int status) {
                    }
                }, IntResponse.class, null, "GET", false);
        send(request);
    }

    /**
     * The ad dialog, when the user's ad switch (settings) is on. It is handed the running campaigns,
     * the member card won and not yet paid, and the flash sale's price, asked for in that order.
     */
    private void loadAds() {
        if (application.isNotLoggedIn()) {
            return;
        }
        send(new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/userInfo/getUserConfig",
                new ResponseCallback<AdConfigResponse>() {
                    @Override
                    public void onSuccess(AdConfigResponse response) {
                        if (response != null && response.statusCode == 200 && response.data != null && response.data.isAd()) {
                            // One Bundle travels down the chain, and each step adds what it
                            // received.
                            loadAdCampaigns(new Bundle());
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                    }
                }, AdConfigResponse.class, null, "GET", false));
    }

    private void loadAdCampaigns(final Bundle args) {
        if (application.isNotLoggedIn()) {
            return; // logged out meanwhile
        }
        send(new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/activity/getAgentActivities",
                new ResponseCallback<ActivityResponse>() {
                    @Override
                    public void onSuccess(ActivityResponse response) {
                        if (response != null && response.statusCode == 200 && response.data != null) {
                            args.putParcelableArrayList("activityList", new ArrayList<ActivityBean>(response.data));
                        }
                        // Each step moves on after success or failure alike, so one failed call
                        // only leaves its key out and the dialog still shows.
                        loadAdMemberCard(args);
                    }

                    @Override
                    public void onFailure(int status) {
                        loadAdMemberCard(args);
                    }
                }, ActivityResponse.class, null, "GET", false));
    }

    private void loadAdMemberCard(final Bundle args) {
        if (application.isNotLoggedIn()) {
            return; // logged out meanwhile
        }
        send(new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/userMemberCard/findSuccessValidAndNotPay",
                new ResponseCallback<MemberCardNotPayResponse>() {
                    @Override
                    public void onSuccess(MemberCardNotPayResponse response) {
                        if (response != null && response.statusCode == 200 && response.data != null) {
                            args.putParcelable("memberCardNotPay", response.data);
                        }
                        loadAdFlashSale(args);
                    }

                    @Override
                    public void onFailure(int status) {
                        loadAdFlashSale(args);
                    }
                }, MemberCardNotPayResponse.class, null, "GET", false));
    }

    private void loadAdFlashSale(final Bundle args) {
        if (application.isNotLoggedIn()) {
            return; // logged out meanwhile
        }
        send(new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/ebike/memberCard/getMemberCardKillInfo",
                new ResponseCallback<QiangCardResponse>() {
                    @Override
                    public void onSuccess(QiangCardResponse response) {
                        if (response != null && response.statusCode == 200 && response.data != null) {
                            args.putInt("qiangMoney", response.data.getSpecialPrice());
                        }
                        showAdDialog(args);
                    }

                    @Override
                    public void onFailure(int status) {
                        showAdDialog(args);
                    }
                }, QiangCardResponse.class, null, "GET", false));
    }

    private void showAdDialog(Bundle args) {
        // Answers may arrive after the screen has closed or the user has logged out; nothing shows
        // then.
        if (isFinishing() || isDestroyed() || application.isNotLoggedIn()) {
            return;
        }
        AdDialog dialog = new AdDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "ad_dialog");
    }

    /** The ad dialog was closed; nothing on the map waits for it. */
    @Override
    public void adDialogCancel() {
    }

    /** Tells the user the step that is still missing before riding, if any. */
    void showNextStep() {
        // texts is indexed by step: step 2 shows step_deposit, and step 4 or higher hides both
        // views.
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
        // Shown at once with the kept profile, then again when the refreshed profile arrives.
        showNextStep();
        loadUnreadCount();
        application.refreshUserInfo(this, new Runnable() {
            @Override
            public void run() {
                showNextStep();
            }
        });
        // Every return to this screen re-asks for the ride, for example after the scanner has
        // unlocked a bike.
        loadRide();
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
        // Undoes the registration made in onCreate; the location client, map view and bindings are
        // released before super.onDestroy.
        unregisterReceiver(rebackReceiver);
        locationClient.onDestroy();
        mMapView.onDestroy();
        unbinder.unbind();
        super.onDestroy();
    }
}
