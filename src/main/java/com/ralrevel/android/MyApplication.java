/*
 * Holds process-wide state and helpers. initAppData reads the login and profile from the
 * preferences, and setLoginInfo and setUserInfo write them back, keeping field and preference in
 * step. isNotLoggedIn tests the login's access token, and refreshUserInfo, shouldBlockAction and
 * showLogout build on that test. Static fields carry the ride's bike number and the last
 * coordinates between screens. updateLanguage applies the chosen locale to the application's
 * resources.
 */
package com.ralrevel.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.fu.baseframe.FrameApplication;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralrevel.android.activity.LoginActivity_;
import com.ralrevel.android.callback.ActionListener;
import com.ralrevel.android.entity.data.BleRssiDevice;
import com.ralrevel.android.entity.data.LoginUserInfo;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.LocaleHelper;
import com.widget.android.i.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application: holds the kept login (loginInfo) and the user's profile (userInfo), both saved
 * in the preferences so that a later start finds them.
 */
public class MyApplication extends FrameApplication {

    /**
     * Set in onCreate and null before that runs.
     */
    private static MyApplication instance;

    /** The bike locks the BLE scans heard. */
    public List<BleRssiDevice> bleDevices = new ArrayList<>();

    /** Set while a screen sends a logged-out user to the login screen. */
    public static boolean redirectingToLogin;
    /**
     * Static, so screens read them without the instance. latitude and longitude stay 0 until
     * MainActivity stores the first fix, and every caller treats 0 and 0 as no position yet.
     */
    public static String imei;
    public static double latitude;
    public static double longitude;

    /**
     * Both stay null until initAppData or a setter fills them; other classes read the fields
     * directly.
     */
    public LoginUserInfo loginInfo;
    public UserInfo userInfo;
    /** The latest location fix, with its address; null until one has come. */
    public AMapLocation lastLocation;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Gives Universal Image Loader its default setup once per process, before any screen loads
        // an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** Starts the SDKs; called once the user has agreed to the privacy policy. */
    public void initSdk() {
        JPushInterface.init(this);
    }

    /** Restores the kept login and profile. */
    public void initAppData() {
        // A missing preference gives null, and Gson turns null text into a null object. A first
        // start therefore leaves both fields null and the user logged out.
        Gson gson = new Gson();
        PrefsHelper prefs = PrefsHelper.getInstance(this);
        loginInfo = gson.fromJson(prefs.getString("loginInfo", null), LoginUserInfo.class);
        userInfo = gson.fromJson(prefs.getString("userInfo", null), UserInfo.class);
    }

    public boolean isNotLoggedIn() {
        // A login whose token is null or empty counts as no login.
        return loginInfo == null || TextUtils.isEmpty(loginInfo.accessToken);
    }

    public boolean isLoggedIn() {
        return !isNotLoggedIn();
    }

    /** Real-name verification checks the ID number with IdCardValidator (else any number is taken). */
    public boolean needIdCheck = true;

    /** The bike the user controls, as the server last reported it (null when riding none). */
    public void setImei(String bikeImei) {
        // Writes the static field; MainActivity.showRide also writes it directly.
        imei = bikeImei;
    }

    public boolean hasImei() {
        return !TextUtils.isEmpty(imei);
    }

    /** True while a request to the server is waiting for its answer. */
    public boolean isBusy() {
        return RequestManager.getInstance().hasPending();
    }

    /** Keeps the login for later starts; null logs out and forgets the profile too. */
    public void setLoginInfo(LoginUserInfo info) {
        loginInfo = info;
        // Field and preference are set in one call, so a later initAppData restores the same
        // login.
        PrefsHelper.getInstance(this).putString("loginInfo", info == null ? null : new Gson().toJson(info));
        // Logging out drops the profile too, so no profile outlives its login.
        if (info == null) {
            setUserInfo(null);
        }
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
        PrefsHelper.getInstance(this).putString("userInfo", info == null ? null : new Gson().toJson(info));
    }

    /** Fetches the profile of the logged-in user and keeps it. */
    public void refreshUserInfo(Context context) {
        refreshUserInfo(context, null);
    }

    /** As refreshUserInfo(Context), then runs done once a profile is kept. */
    public void refreshUserInfo(Context context, final Runnable done) {
        // Without a login there are no headers to send, so nothing is asked and done never runs.
        if (isNotLoggedIn()) {
            return;
        }
        ApiRequest<UserInfoResponse> request = new ApiRequest<>(context, "https://api.bikeshare.example/v1.0/userInfo/getInfo",
                new ResponseCallback<UserInfoResponse>() {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        // Only a 200 answer with data replaces the profile. Any other answer, and
                        // every failure, keeps the old profile and skips done.
                        if (response != null && response.statusCode == 200 && response.data != null) {
                            setUserInfo(response.data);
                            if (done != null) {
                                done.run();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int status) {
                    }
                }, UserInfoResponse.class, null, "GET", false);
        // These three headers identify the user. mobiledeviceId is Android_ followed by the
        // version code, for example Android_42.
        request.addHeader("mobileNo", loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(context));
        request.addHeader("accesstoken", loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /** Hides the soft keyboard that the given field may have open. */
    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing service or field leaves the keyboard as it is.
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Click guard for actions that need a login: when there is none, the login screen opens (and
     * returns here once logged in) and the action is blocked.
     */
    public boolean shouldBlockAction() {
        if (isNotLoggedIn()) {
            // LoginActivity reads this flag after a login to return to the calling screen instead
            // of opening the main screen.
            redirectingToLogin = true;
            // NEW_TASK is needed because the application context, not an activity, starts the
            // login screen.
            LoginActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
            return true;
        }
        return false;
    }

    /** Asks the user to confirm the logout; once confirmed, forgets the login and tells the listener. */
    public void showLogout(Context context, final ActionListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.logout_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setLoginInfo(null) clears the profile as well; the listener runs only
                        // after that.
                        setLoginInfo(null);
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                })
                .show();
    }

    /**
     * Applies the language chosen in the settings (preference "language": 0 Chinese, 1 English,
     * any other value the system's) to the application's own resources and the default locale;
     * activities started afterwards take it through LocaleHelper.
     */
    public void updateLanguage(Context context) {
        Locale locale = LocaleHelper.chosenLocale(context);
        // No chosen language means the system's own locale is used.
        if (locale == null) {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        Locale.setDefault(locale);
        Resources resources = getResources();
        // A copy of the current configuration is changed and applied, so only the locale differs.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** True when the given context shows English. */
    public boolean isEnglish(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Any English variant counts, so en_US and en_GB both give true; a null locale gives
        // false.
        return locale != null && "en".equals(locale.getLanguage());
    }
}
