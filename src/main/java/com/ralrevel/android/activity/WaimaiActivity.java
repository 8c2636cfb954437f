/*
 * Lets a logged-in user pick a plan for a bike, enter or scan the bike number, and open payment.
 * After the views are bound, checkLoginState sets the title and fetches the plan list.
 * onChooseClick shows that list in a picker, and a pick sets selectedIndex and price. onPayClick
 * checks those values and passes them to PayActivity_ with the bike number. Scanning goes through
 * the camera permission request (code 111) to ScanBikeActivity (code 101), and a successful
 * payment (code 130) returns to MainActivity and closes this screen.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.WaimaiBean;
import com.ralrevel.android.entity.net.responseBean.WaimaiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_waimai)
public class WaimaiActivity extends BaseActivity {
    @ViewById(R.id.price)
    TextView priceView;
    @ViewById(R.id.choose)
    TextView chooseView;
    @ViewById(R.id.et_bike)
    EditText bikeNumInput;
    @ViewById(R.id.mlayout)
    LinearLayout mainLayout;

    /**
     * Position of the current pick in waimaiConfigs; the default 0 is the placeholder entry and
     * blocks payment.
     */
    int selectedIndex;
    /**
     * Price of the last picked plan whose day is above 0; picking the placeholder leaves it
     * unchanged.
     */
    double price;
    /**
     * Bike number from the scanner result or, at pay time, the trimmed input text.
     */
    String bikeNum;
    /**
     * Starts empty so onChooseClick can test its size before any response arrives.
     */
    List<WaimaiBean> waimaiConfigs = new ArrayList<>();

    /**
     * Builds a GET request with an empty parameter map and queues it on the shared RequestManager;
     * without userInfo nothing is sent and the list stays as it is.
     */
    private void requestWaimaiConfig() {
        if (application.userInfo == null) {
            return;
        }
        HashMap params = new HashMap<>();
        ApiRequest<WaimaiResponse> request = new ApiRequest<WaimaiResponse>(activity, "https://api.rental.example/v1.0/ebike/longRent/takeawayConfig", new ResponseCallback<WaimaiResponse>() {
            @Override
            public void onSuccess(WaimaiResponse result) {
                // The list is replaced only when the response is non-null, carries data and
                // reports status 200; anything else keeps the previous list.
                if (null != result && null != result.data && result.statusCode == 200) {
                    if (null != result.data) {
                        // The response's own list becomes waimaiConfigs, so the placeholder is
                        // inserted into it directly; e.g. plans [7 days, 30 days] become
                        // [placeholder, 7 days, 30 days], so picker position 2 is the 30-day plan.
                        waimaiConfigs = result.data;
                        // Index 0 is the "no choice" entry (day 0), as onPayClick and the empty
                        // list in onChooseClick take it, so the server's plans follow it.
                        waimaiConfigs.add(0, new WaimaiBean());
                    }
                }
            }

            @Override
            public void onFailure(int reqFailedType) {
                // Failures are ignored; the current list is kept.
            }

        }, WaimaiResponse.class, params, "GET", true);
        // Headers come from the application singleton: the mobile number, "Android_" followed by
        // the app's version code, and the login access token.
        request.addHeader("mobileNo", MyApplication.getInstance().userInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Asks for the camera, showing a rationale Snackbar first when the platform says one is due.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Show a rationale before requesting the permission again.
            try {
                // Snackbar.LENGTH_INDEFINITE keeps the rationale until OK is tapped.
                // Request code 111 must match onRequestPermissionsResult.
                Snackbar.make(findViewById(android.R.id.content), activity.getResources().getString(R.string.permission_camera_rationale), Snackbar.LENGTH_INDEFINITE).setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request the permission
                        ActivityCompat.requestPermissions(WaimaiActivity.this, new String[]{Manifest.permission.CAMERA}, 111);
                    }
                }).show();
            } catch (Exception e) {
                // If building or showing the Snackbar throws, the permission is requested at once
                // without the rationale.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 111);
            }
        } else {
            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 111);
        }
    }

    /**
     * Runs once the views are bound: the login check first, then the title, then the plan request.
     */
    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.waimai_text));
        requestWaimaiConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 101 is the scanner result and 130 the payment result.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // The scanner returns the number in the "bikeNum" extra; an empty value leaves the
            // input untouched.
            bikeNum = intent.getStringExtra("bikeNum");
            if (!TextUtils.isEmpty(bikeNum)) {
                bikeNumInput.setText(bikeNum);
                // Puts the cursor after the filled-in number.
                bikeNumInput.setSelection(bikeNum.length());
            }
        } else if (requestCode == 130 && resultCode == RESULT_OK) {
            // After a successful payment the user is sent to MainActivity, and this screen is
            // finished so that Back does not return to it.
            navigateTo(MainActivity.class);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111) {
            // Opens the scanner only when exactly one result came back and it is a grant; any
            // other answer shows a toast saying the camera is needed.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, open the scanner
                Intent intent = new Intent(activity, ScanBikeActivity.class);
                intent.putExtra("fromWaimaiScan", true);
                startActivityForResult(intent, 101);
            } else {
                ToastUtils.show(activity, R.string.permision_available_camera);
            }
        }

    }

    @Click(R.id.pay_click)
    public void onPayClick() {
        // The checks run in this order: bike number, plan choice, price. The first one that fails
        // shows its toast and stops.
        bikeNum = bikeNumInput.getText().toString().trim();
        if (TextUtils.isEmpty(bikeNum)) {
            ToastUtils.show(activity, R.string.no_bikenum);
            return;
        }
        // Index 0 is the placeholder, so this also stops payment when no plan was ever picked.
        if (selectedIndex == 0) {
            ToastUtils.show(activity, R.string.no_waimai_config);
            return;
        }
        // e.g. a plan with price 0 passes the index check but stops here.
        if (price <= 0) {
            ToastUtils.show(activity, R.string.price_invalid);
            return;
        }
        // The pay screen gets the price, the bike number as deviceId, the picked plan's id,
        // business type 2 and two flags; its result returns under request code 130.
        Intent intent = new Intent(activity, PayActivity_.class);
        intent.putExtra("yajin", false);
        intent.putExtra("chongZhi", true);
        intent.putExtra("businessType", 2);
        intent.putExtra("money", price);
        intent.putExtra("deviceId", bikeNum);
        intent.putExtra("id", waimaiConfigs.get(selectedIndex).id);
        startActivityForResult(intent, 130);
    }

    @Click(R.id.iv_saoma)
    public void onScanClick() {
        // Runtime camera permission exists only from Android M, so older versions go straight to
        // the scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                Intent intent = new Intent(activity, ScanBikeActivity.class);
                intent.putExtra("fromWaimaiScan", true);
                startActivityForResult(intent, 101);
            }
        } else {
            Intent intent = new Intent(activity, ScanBikeActivity.class);
            intent.putExtra("fromWaimaiScan", true);
            startActivityForResult(intent, 101);
        }

    }

    @Click(R.id.iv_arrow)
    public void onChooseClick() {
        // With an empty list the picker is not shown; the placeholder is added so a later tap
        // finds one entry.
        if (waimaiConfigs.size() <= 0) {
            // No configs loaded: add an empty placeholder entry instead of showing the picker
            selectedIndex = 0;
            WaimaiBean noChoose = new WaimaiBean();
            noChoose.day = 0;
            waimaiConfigs.add(noChoose);
            return;
        }
        // The picker opens on the current selection.
        final SinglePicker pickerDialog = new SinglePicker<WaimaiBean>(this, waimaiConfigs);
        pickerDialog.setSelectedIndex(selectedIndex);
        pickerDialog.setOnItemPickListener(new SinglePicker.OnItemPickListener<WaimaiBean>() {
            @Override
            public void onItemPicked(int position, WaimaiBean pickedData) {
                selectedIndex = position;
                // Only plans with day above 0 set price and show the days and the ￥ price; e.g.
                // day 7 and price 30.0 show "7 Days" and "￥ 30.0".
                if (pickedData.day > 0) {
                    price = pickedData.price;
                    chooseView.setText(pickedData.day + " Days");
                    priceView.setText("￥ " + pickedData.price);
                } else {
                    chooseView.setText(getString(R.string.no_choose));
                    priceView.setText(getString(R.string.no_choose));
                }
            }
        });
        pickerDialog.show();
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }
}
