/*
 * Startup screen that gates the app on privacy consent and then routes the user onward.
 * checkPrivacy reads the stored "readPrivacy" flag and shows a non-cancelable PrivacyDialog if it
 * is unset. The dialog and RejectDialog callbacks (confirm, in, review, cancel, out) either store
 * consent or loop back to the dialogs. Once consent exists, navigateAfterDelay starts SDK setup
 * and later picks the guide, login or MainActivity. locationEnabled, shared by the permission
 * steps, decides between going to MainActivity and starting network location updates. Those
 * updates upload the user's position until one upload succeeds.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.net.responseBean.UserAddressResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.view.PrivacyDialog;
import com.ralrevel.android.view.RejectDialog;
import com.fu.baseframe.log.Logger;
import com.widget.android.i.PrefsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * The annotated subclass LoadingActivity_ sets this layout and calls checkLoginState once the
 * content view is in place.
 */
@EActivity(R.layout.activity_loading_layout)
public class LoadingActivity extends BaseActivity implements PrivacyDialog.PrivacyListener,RejectDialog.RejectDialogListener {
    /**
     * Root view of the loading layout, bound through the ButterKnife view binder.
     */
    @BindView(R.id.load_layout) View mLayout;

    /**
     * The LocationManager must be fetched here, because startLocationUpdates uses it without a
     * null check.
     */
    @Override
    @AfterViews
    public void checkLoginState() {
        Log.d("LoadResActivity","start install");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationEnabled = true;
        checkPrivacy();
    }
    /**
     * The flag defaults to false, so a fresh install always gets the dialog; the same dialog
     * instance is reused when review calls back in here.
     */
    private void checkPrivacy(){
        boolean isReadPrivacy = PrefsHelper.getInstance(application).getBoolean("readPrivacy",false);
        if(!isReadPrivacy){
            if(privacyDialog == null){
                privacyDialog = new PrivacyDialog();
            }
            // Non-cancelable, so back or an outside tap cannot dismiss it; the user has to go
            // through the listener callbacks.
            privacyDialog.setCancelable(false);
            FragmentManager fm = getFragmentManager();
            // Adding a fragment that is already added throws, so a repeated call while the dialog
            // is showing does nothing.
            if(!privacyDialog.isAdded()){
                privacyDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogNoBackground);
                privacyDialog.show(fm,"privacy_dialog");
            }
        }else{
            // Consent was stored earlier, so routing waits 2 seconds here rather than the 1 second
            // used right after the dialog.
            locationEnabled = true;
            navigateAfterDelay(2);
            application.initSdk();
        }
    }

    /**
     * Sends the position only while no upload has succeeded and a logged-in user exists; otherwise
     * the call does nothing.
     */
    private void uploadUserAddress(double latitude, double longitude){
        if(addressUploaded){return;}
        if(application!=null&&application.loginInfo!=null) {
            Map<String, String> params = new HashMap<>();
            // Coordinates go out as plain decimal strings, e.g. 31.2 becomes "31.2".
            params.put("latitude", latitude + "");
            params.put("longitude", longitude + "");
            ApiRequest request = new ApiRequest<>(this,"https://api.mobility.example/v1.0/userInfo/userAddress", new ResponseCallback<UserAddressResponse>() {

                @Override
                public void onFailure(int status) {
                    Logger.debug("uploadPositon failed == " + status);
                }

                @Override
                public void onSuccess(UserAddressResponse response) {

                    // A null or non-200 reply leaves addressUploaded false, so the next location
                    // update sends again.
                    if(response !=null&&response.statusCode == 200){
                        Logger.debug("uploadPositon success == " + response.statusCode);
                        addressUploaded = true;
                    }else{
                        Logger.debug("uploadPositon failed == " + (response != null ? String.valueOf(response.statusCode) : "null"));
                    }
                }
            }, UserAddressResponse.class,params,"POST",false);
            request.addParam("mobileNo", application.loginInfo.mobileNo);
            // The device id is the version code with a prefix, e.g. version code 42 gives
            // "Android_42".
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addParam("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        }
    }
    LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Works only with the network provider and returns silently if the device lacks it; fine or
     * coarse permission is enough here. The last known position is sent at once, and the listener
     * then keeps sending updates.
     */
    private void startLocationUpdates() {
        List<String> providers = locationManager.getAllProviders();
        boolean exists = false;
        for (String provider : providers) {
            System.out.println("LocationManager provider:" + provider);
            if(provider.equals(LocationManager.NETWORK_PROVIDER)){exists = true;break;}
        }
        if(!exists){return;}
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.error("ACCESS_FINE_LOCATION false");
            return;
        }
        uploadLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        // The listener is created once and reused, so a repeated call re-registers the same object
        // instead of adding a second one.
        if(locationListener == null){
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    uploadLocation(location);
                }


                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}

                @Override
                public void onProviderEnabled(String provider) {}

                @Override
                public void onProviderDisabled(String provider) {}
            };
        }
        // Updates arrive at most about every 1000 ms and only after at least 1 m of movement.
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                1000,
                1, locationListener);
    }
    /**
     * getLastKnownLocation can return null, so null locations are dropped here.
     */
    private void uploadLocation(Location location){
        if(location !=null) {
            uploadUserAddress(location.getLatitude(),location.getLongitude());
        }
    }

    /**
     * The delay is given in seconds, e.g. 2 gives a 2000 ms post. The Runnable runs on the
     * handler's thread after the calling method returns, so initSdk in the caller finishes first.
     */
    private void navigateAfterDelay(int delaySecond){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isReadGuide = PrefsHelper.getInstance(application).getBoolean("guide",false);
                // If the guide has not been seen, the guide screen opens with its button shown and
                // this screen closes.
                if(!isReadGuide){
                    GuideActivity_.intentBuilder(LoadingActivity.this)
                            .showButton(true)
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .start();
                    finish();
                }else{
                    application.initAppData();
                    // A step of 0 sends the user to login; any other value goes on to the location
                    // permission check.
                    if(AppUtils.getUserStep(activity,application) == 0){

                        navigateTo(LoginActivity_.class);
                        finish();
                    }else{
                        // Clearing the flag makes both checkLocationPermission and the permission
                        // result go to MainActivity, not to location updates.
                        locationEnabled = false;
                        checkLocationPermission();
                    }
                }
            }
        },delaySecond*1000);
    }

    /**
     * Before API 23, permissions are granted at install, so only the flag is checked. From API 23
     * on, fine location is checked at runtime first.
     */
    private void checkLocationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                if(locationEnabled){
                    startLocationUpdates();
                }else{
                    navigateTo(MainActivity.class);
                    finish();
                }
            }
        }else{
            if(locationEnabled){
                startLocationUpdates();
            }else{
                navigateTo(MainActivity.class);
                finish();
            }
        }
    }
    /**
     * Once the system says a rationale is due, the screen goes straight to MainActivity. The
     * request in the catch runs only if that navigation throws. Otherwise the request uses code
     * 70, which onRequestPermissionsResult matches.
     */
    private void requestLocationPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            try{
                navigateTo(MainActivity.class);
                finish();
            }catch (Exception ignored){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        70);
            }
        } else {
            // Location permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    70);
        }
    }

    private final String apkFileName = "ridego-latest.apk";
    PrivacyDialog privacyDialog;
    RejectDialog rejectDialog;

    /**
     * Created on the thread that builds the activity, so posted routing runs on that thread's
     * looper.
     */
    Handler handler = new Handler();
    /**
     * Read only by checkLocationPermission and the code-70 result to choose between location
     * updates and MainActivity.
     */
    boolean locationEnabled = false;
    /**
     * Set after the first 200 reply and never reset, so later positions are not sent.
     */
    boolean addressUploaded=false;
    /**
     * Since "readPrivacy" is still false, this shows the privacy dialog again.
     */
    @Override
    public void review(){checkPrivacy();}
    @Override
    public void cancel(){
        showRejectDialog();
    }
    /**
     * Closes the screen and reports to MobSDK that the policy grant was declined.
     */
    @Override
    public void out(){
        finish();
        com.mob.MobSDK.submitPolicyGrantResult(false,null);
    }
    /**
     * Stores consent, then routes after 1 second. The flag set here is cleared by the delayed
     * routing before any permission check reads it.
     */
    @Override
    public void confirm(){locationEnabled = true;
        PrefsHelper.getInstance(application).putBoolean("readPrivacy",true);
        navigateAfterDelay(1);
        application.initSdk();
    }
    /**
     * Same as confirm, except that locationEnabled is not touched.
     */
    @Override
    public void in() {
        PrefsHelper.getInstance(application).putBoolean("readPrivacy",true);
        navigateAfterDelay(1);
        application.initSdk();
    }
    /**
     * A grant counts only when there is exactly one result and it is granted. An empty array, as
     * from an interrupted request, takes the denied path: a toast, then MainActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 70){
            if(grantResults.length ==1&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {//granted
                if(locationEnabled){
                    startLocationUpdates();
                }else{
                    navigateTo(MainActivity.class);
                    finish();
                }
            }else{//denied
                ToastUtils.show(activity, R.string.permissions_not_granted);
                navigateTo(MainActivity.class);
                finish();
            }
        }else if(requestCode == 102){
            if(grantResults.length ==1&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {//granted
                navigateAfterDelay(2);
            }else{//denied
                ToastUtils.show(activity,R.string.permission_write_rationale_not);
                finish();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog is shown only while the activity is neither finishing nor destroyed and is not
     * already added. This avoids a fragment transaction on a closing activity or a double add.
     */
    public void showRejectDialog(){
        if(rejectDialog == null){
            rejectDialog = new RejectDialog();
        }
        rejectDialog.setCancelable(false);
        FragmentManager fm = getFragmentManager();
        if(!this.isFinishing()&&!this.isDestroyed()&&!rejectDialog.isAdded()){
            rejectDialog.show(fm,"reject_dialog");
        }
    }

}
