/*
 * Settings screen: shows language, cache size and app version, keeps a flash preference, and
 * mirrors two server-side user flags (ad and alert) on two switches. checkLoginState fills the
 * labels and calls loadAdConfig, which fetches the flags and then calls refreshSwitches.
 * refreshSwitches shows the flags and attaches the listeners that send changes back through
 * updateAdConfig. Language choices go through showLanguageDialog and applyLanguage, which store a
 * preference code, update the app language and restart from the loading screen. The stored
 * language codes (0 Chinese, 1 English, 2 follow system, -1 unset) differ from the dialog's item
 * order.
 */
package com.ralrevel.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.callback.ActionListener;
import com.ralrevel.android.entity.net.responseBean.AdConfigResponse;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.CacheUtils;
import com.tencent.bugly.beta.Beta;
import com.widget.android.i.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewById(R.id.tv_language)
    TextView languageText;

    @ViewById(R.id.tv_clear_data)
    TextView clearDataText;

    @ViewById(R.id.tv_version)
    TextView versionText;

    @ViewById(R.id.sw_flash)
    Switch flashSwitch;

    @ViewById(R.id.sw_ad)
    Switch adSwitch;

    @ViewById(R.id.sw_push)
    Switch pushSwitch;

    boolean initialFlag = false;


    /**
     * Local copies of the server flags; both default to true. They are what refreshSwitches shows
     * before any fetch, and also when the fetch fails or the user is unknown.
     */
    boolean adEnabled = true;
    boolean alertEnabled = true;
    /**
     * Index of the item tapped in the language dialog, -1 until one is tapped; it lives on the
     * activity, so a later dialog starts with the earlier pick still set.
     */
    int selectedLanguage = -1;

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();

        setBarTitle(getString(R.string.title_ssetting));

        refreshLanguageLabel();

        refreshCacheSize();

        versionText.setText(AppUtils.getVersionName(activity));

        // The stored value is applied before the listener is attached, so restoring it does not
        // write the preference back. Later toggles save it under "flash_flag", whose default is
        // true.
        boolean defaultEnabled = PrefsHelper.getInstance(activity).getBoolean("flash_flag", true);

        flashSwitch.setChecked(defaultEnabled);

        flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.getInstance(activity).putBoolean("flash_flag", isChecked);
            }
        });

        // Listeners for the ad and push switches are attached only once loadAdConfig reaches
        // refreshSwitches, so toggling those switches earlier sends nothing.
        loadAdConfig();


    }

    @Click({R.id.btn_tixian, R.id.sw_flash, R.id.ll_language, R.id.ll_law, R.id.ll_update, R.id.ll_about_us, R.id.ll_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_tixian:

                // When showLogout reports completion, every activity tracked by ActivityCollector
                // is finished before the login screen opens.
                application.showLogout(activity, new ActionListener() {
                    @Override
                    public void onComplete() {
                        ActivityCollector.getInstance().finishAll();


                        navigateTo(LoginActivity_.class);

                    }
                });


                break;

            case R.id.ll_clear:

                // The cache size label is recomputed right after clearing so it shows the new
                // size.
                CacheUtils.clearCache(activity);
                refreshCacheSize();

                break;

            case R.id.ll_update:

                Beta.checkUpgrade();

                break;

            case R.id.ll_language:

                showLanguageDialog();

                break;

            case R.id.ll_law:

                // The legal page and the about page each come in two web versions, chosen by
                // whether the app is currently in English.
                if (!application.isEnglish(activity)) {
                    WebViewActivity_
                            .intent(this)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.law))
                            .showShare(false)
                            .url("http://www.bikeshare.example/protocol/law/lawList.html")
                            .start();
                } else {
                    WebViewActivity_
                            .intent(this)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.law))
                            .showShare(false)
                            .url("http://www.bikeshare.example/protocol/law/lawListEn.html")
                            .start();
                }

                break;

            case R.id.ll_about_us:

                if (!application.isEnglish(activity)) {
                    WebViewActivity_
                            .intent(this)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.title_ablout_us))
                            .showShare(false)
                            .url("https://www.bikeshare.example/protocol/aboutMe.html")
                            .start();
                } else {

                    WebViewActivity_
                            .intent(this)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.title_ablout_us))
                            .showShare(false)
                            .url("https://www.bikeshare.example/protocol/aboutMeEn.html")
                            .start();
                }

                break;


        }
    }

    private void refreshLanguageLabel() {

        // Code 0 shows Chinese and 1 shows English; both 2 (follow system) and -1 (never set) show
        // the follow-system label.
        int language = PrefsHelper.getInstance(activity).getInt("language", -1);

        if (language == 0) {
            languageText.setText(R.string.language_chinese);
        } else if (language == 1) {
            languageText.setText(R.string.language_en);
        } else {
            languageText.setText(R.string.follow_sys);
        }
    }

    private void refreshCacheSize() {
        // Any exception from measuring the cache is only logged, and the label keeps its previous
        // text.
        try {
            clearDataText.setText(CacheUtils.getCacheSize(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdConfig() {

        // With no user info there is nothing to query, so the default flags are shown and the
        // listeners attached at once.
        if (application.userInfo == null) {
            refreshSwitches();
            return;
        }

        Map<String, String> params = new HashMap<>();

        ApiRequest<AdConfigResponse> adConfigResponseApiRequest = new ApiRequest<>(activity, "https://api.bikeshare.example/v1.0/userInfo/getUserConfig", new ResponseCallback<AdConfigResponse>() {
            @Override
            public void onFailure(int code) {
                refreshSwitches();
            }

            @Override
            public void onSuccess(AdConfigResponse response) {

                // A missing response or missing data keeps the current flags, but refreshSwitches
                // still runs so the switches become live.
                if (response != null)

                {
                    if (response.data != null) {
                        adEnabled = response.data.isAd();
                        alertEnabled = response.data.isAlert();
                    }
                }

                refreshSwitches();

            }
        }, AdConfigResponse.class, params, "GET", false);

        adConfigResponseApiRequest.addParam("mobileNo", application.userInfo.mobileNo);
        adConfigResponseApiRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        adConfigResponseApiRequest.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(adConfigResponseApiRequest);

    }

    private void refreshSwitches() {

        // Listeners are removed before setChecked because setChecked fires
        // OnCheckedChangeListener. Without this, showing fetched or rolled-back values would send
        // another update request.
        adSwitch.setOnCheckedChangeListener(null);
        pushSwitch.setOnCheckedChangeListener(null);

        adSwitch.setChecked(adEnabled);
        pushSwitch.setChecked(alertEnabled);

        adSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Type 0 means the ad flag; type 1 means the alert flag, which the push switch
                // shows.
                updateAdConfig(0, isChecked);
            }
        });

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateAdConfig(1, isChecked);
            }
        });

    }

    private void updateAdConfig(final int type, boolean value) {

        // Logged-out users get no request and no rollback, so the switch stays where the user put
        // it while the flags keep their old values.
        if (application.isNotLoggedIn()) {
            return;
        }

        // The flag is changed before the request, so the request carries the new value together
        // with the unchanged other flag.
        if (type == 0) {
            adEnabled = value;

        } else {
            alertEnabled = value;
        }

        Map<String, String> params = new HashMap<>();
        // Both flags are sent on every update as "true"/"false" strings; e.g. turning off ads
        // while alerts are on sends ad=false, alert=true.
        params.put("ad", adEnabled + "");
        params.put("alert", alertEnabled + "");


        ApiRequest<AdConfigResponse> adConfigResponseApiRequest = new ApiRequest<>(this, "https://api.bikeshare.example/v1.0/userInfo/updateUserConfig", new ResponseCallback<AdConfigResponse>() {
            @Override
            public void onFailure(int code) {
                showToast(getString(R.string.ad_config_fail));

                // Rollback: the changed flag is flipped back and the switches are redrawn without
                // firing listeners, so the switch returns to its prior state and no new request
                // goes out.
                if (type == 0) {
                    adEnabled = !adEnabled;
                } else {
                    alertEnabled = !alertEnabled;
                }
                refreshSwitches();

            }

            @Override
            public void onSuccess(AdConfigResponse response) {

                // Only status 200 counts as saved; a null response or any other status takes the
                // same rollback path as a network failure.
                if (response != null && response.statusCode == 200) {
                    showToast(getString(R.string.ad_config_success));
                } else {
                    showToast(getString(R.string.ad_config_fail));

                    if (type == 0) {
                        adEnabled = !adEnabled;
                    } else {
                        alertEnabled = !alertEnabled;
                    }
                    refreshSwitches();
                }

            }
        }, AdConfigResponse.class, params, "POST", true);

        adConfigResponseApiRequest.addParam("mobileNo", application.userInfo.mobileNo);
        adConfigResponseApiRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        adConfigResponseApiRequest.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(adConfigResponseApiRequest);

    }


    private void showLanguageDialog() {
        final int storedLanguage = PrefsHelper.getInstance(activity).getInt("language", -1);

        final String[] languageList = {getString(R.string.follow_sys), getString(R.string.language_chinese), getString(R.string.language_en)};

        // Maps the stored code to a dialog index: stored 0 (Chinese) selects item 1, stored 1
        // (English) selects item 2, and 2 or -1 select item 0, follow system.
        int defaultSelection = 0;

        if (storedLanguage == 0) {
            defaultSelection = 1;
        } else if (storedLanguage == 1) {
            defaultSelection = 2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.change_language_title)
                .setIcon(R.drawable.app_icon_logo)
                .setSingleChoiceItems(languageList, defaultSelection,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                selectedLanguage = which;
                            }
                        });

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // If no item has been tapped, OK applies nothing.
                if (selectedLanguage != -1) {
                    applyLanguage(selectedLanguage);
                    dialog.dismiss();
                }


            }
        });

        builder.show();


    }

    /**
     * Example: tapping the third item, English, gives code 2 and falls to the last branch, which
     * stores 1. refreshLanguageLabel and showLanguageDialog then read that value back as English.
     */
    private void applyLanguage(int code) {

        //跟随系统存2 中文存0 英文存1

        if (code == 0) {
            PrefsHelper.getInstance(activity).putInt("language", 2);
        } else if (code == 1) {
            PrefsHelper.getInstance(activity).putInt("language", 0);
        } else {
            PrefsHelper.getInstance(activity).putInt("language", 1);
        }


        application.updateLanguage(activity);

        // Every activity is finished and the loading screen is started, so all screens are rebuilt
        // under the new language.
        ActivityCollector.getInstance().finishAll();

        navigateTo(LoadingActivity_.class);


    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }
}
