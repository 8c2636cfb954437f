/*
 * Collects a help request for a bike (bike number, address, rescue type and fault description),
 * confirms it in a dialog and posts it to the rescue service. onCreate sets the layout and calls
 * checkLoginState, which binds the views, prefills the bike number from MyApplication.imei and the
 * address from the last known location, loads the rescue type labels and tracks the spinner
 * position in rescueType. Tapping submit runs checkInput, which copies the trimmed fields into
 * imei, address and failInfo; submitRescueRequest sends those fields from the dialog's onFinish.
 * Tapping the address opens a search screen, and its result replaces the address text.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DialogUtil;
import com.fu.baseframe.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键求助Activity
 */
public class OneKeyActivity extends BaseActivity implements View.OnClickListener {

    private Button submitButton;

    private EditText detailEdit;
    private EditText bikeNumberEdit;
    private EditText addressEdit;
    private Spinner typeSpinner;
    private LinearLayout feeLayout;


    private String imei;
    private String address;
    private String failInfo;

    //默认的是0
    int rescueType = 0;


    /**
     * Reads all three fields before checking any of them, so submit and submitRescueRequest see
     * the latest text. The checks run in this order: bike number, address, rescue type,
     * description. The first failure shows its toast and returns false. Spinner position 0 counts
     * as no type chosen, so a user who never changes the spinner is stopped at the type check.
     */
    private boolean checkInput() {

        imei = bikeNumberEdit.getText().toString().trim();

        address = addressEdit.getText().toString().trim();

        failInfo = detailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(imei)) {
            showToast(getString(R.string.onekey_toast_num));
            return false;
        }

        if (TextUtils.isEmpty(address)) {
            showToast(getString(R.string.onekey_toast_address));
            return false;
        }

        if (rescueType == 0) {
            showToast(getString(R.string.onekey_toast_rescue_type));
            return false;
        }

        if (TextUtils.isEmpty(failInfo)) {
            showToast(getString(R.string.onekey_toast_toast_des));
            return false;
        }

        return true;
    }

    /**
     * rescueTypes[rescueType] is the spinner label shown in the confirmation dialog, and
     * checkInput has already ruled out position 0. The network request is started only from the
     * dialog's onFinish callback.
     */
    private void submit() {
        if (checkInput()) {

            DialogUtil.showOnkeySaveDialog(activity, imei, address, rescueTypes[rescueType], failInfo,
                    new OrderCallback() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            Logger.log("onKeySumit");

                            submitRescueRequest();
                        }
                    }).show();
        }

    }

    /**
     * Labels from R.array.jiu_yuan_type, loaded in checkLoginState and indexed by the same spinner
     * position that rescueType holds.
     */
    String[] rescueTypes;




    /**
     * Returns without sending when loginInfo is null, because the headers below read mobileNo and
     * accessToken from it. The coordinates come from MyApplication's static longitude and
     * latitude, not from the typed address, and concatenation turns them into strings.
     */
    private void submitRescueRequest() {
        if (application.loginInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();

        params.put("imeiOrDeviceId", imei);

        params.put("longitude", "" + MyApplication.longitude);

        params.put("latitude", "" + MyApplication.latitude);

        params.put("failInfo", failInfo);

        //默认没有电
        String howHelp = "noPower";

        // Maps spinner positions 1 to 5 to the server's aidType codes; for example, position 2
        // sends "dragBike". Any other position keeps the default "noPower".
        switch (rescueType) {
            case 1:
                howHelp = "noPower";
                break;
            case 2:
                howHelp = "dragBike";
                break;
            case 3:
                howHelp = "changeTire";
                break;
            case 4:
                howHelp = "incident";
                break;
            case 5:
                howHelp = "call";
                break;

        }
        params.put("aidType",howHelp );

        String url = "https://admin.bikes.example:9002/backManage/applyAid";

        ApiRequest<BaseResponse> request = new ApiRequest<BaseResponse>(this, url, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {

                // A statusCode of 200 opens the rescue list and closes this screen. Any other code
                // shows the server's message, and a null result does nothing.
                if (result != null && result.statusCode==200) {
                    Log.w("OneKeyActivity", "申请救援");
                    navigateTo(RescueListActivity_.class);
                    finish();
                } else if (result != null) {
                    showToast(result.message);
                }
            }

            @Override
            public void onFailure(int httpCode) {
                // A transport failure only shows a generic toast; the form stays filled, so the
                // user can submit again.
                Logger.log("startBike failed == " + httpCode);
                showToast(getString(R.string.toast_start_fail));
            }
        }, BaseResponse.class, params, "POST", true);
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    public void checkLoginState() {
        // Binds the views only after onCreate has set the layout, because findViewById needs it.
        super.checkLoginState();
        setBarTitle(getString(R.string.help_one_key));
        submitButton = findViewById(R.id.btn_submit);
        detailEdit = findViewById(R.id.detial);
        typeSpinner = findViewById(R.id.spinner);

        addressEdit = findViewById(R.id.jy_address);
        bikeNumberEdit = findViewById(R.id.bike_cj);

        feeLayout = findViewById(R.id.ll_jifei);

        feeLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addressEdit.setOnClickListener(this);

        // The cursor moves to the end of the prefilled number only when one exists, since
        // setSelection needs the text's length.
        bikeNumberEdit.setText(MyApplication.imei);
        if (!TextUtils.isEmpty(MyApplication.imei)) {
            bikeNumberEdit.setSelection(MyApplication.imei.length());
        }

        if (application.lastLocation != null) {
            addressEdit.setText(application.lastLocation.getAddress());
        }

        rescueTypes = activity.getResources().getStringArray(R.array.jiu_yuan_type);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the raw position; 0 is the placeholder that checkInput rejects.
                rescueType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                showToast("onNothingSelected");
            }


        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Request code 200 is the one that onActivityResult matches to accept the chosen
            // address.
            case R.id.jy_address:
                Intent intent = new Intent(this, SerichActivity_.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.ll_jifei:
                // Chooses the fee page by language: the Chinese page unless isEnglish reports
                // English.
                if (!application.isEnglish(activity)) {
                    WebViewActivity_.intent(this).flags(
                            Intent.FLAG_ACTIVITY_NEW_TASK).title(
                            getString(R.string.help_one_key)).showShare(false)
                            .url("http://www.bikes-web.example/protocol/returnCar/roadReacue.html")
                            .start();
                } else {
                    WebViewActivity_
                            .intent(this)
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.help_one_key))
                            .showShare(false)
                            .url("http://www.bikes-web.example/protocol/returnCar/roadReacueEn.html")
                            .start();
                }

                break;

            case R.id.btn_submit:

                //点击提交
                submit();
                break;

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key);
        checkLoginState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 200 with SerichActivity.RESULT_ADDRESS. The "addr" extra
        // replaces the address text and the cursor moves to its end. A missing extra leaves the
        // field empty.
        if (requestCode == 200 && resultCode == SerichActivity.RESULT_ADDRESS) {
            if (data != null) {
                String address = data.getStringExtra("addr");
                addressEdit.setText(address);
                if (!TextUtils.isEmpty(address)) {
                    addressEdit.setSelection(address.length());
                }
            }

        }
    }
}
