/*
 * Lets the user rate a finished ride order as good or bad, pick a reason, and post the rating to
 * the server. The top radio group switches between a success-reason group and a fail-reason group
 * and records the choice in isSuccess. The fail group's "other" option reveals a free-text field.
 * On submit, buildReason reads whichever group isSuccess points at, and onSubmitClicked sends the
 * reason, the mark and the order id. The screen closes only when the server answers with status
 * 200, and nothing is sent unless an order arrived as the "order" extra.
 */
package com.ralrevel.android.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.ConsumeOrder;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.view.MyRadioGroup;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_evaluation_layout)
public class ServiceEvaluationActivity extends BaseActivity {

    @ViewById(R.id.contentEt)
    EditText otherReasonInput;
    @ViewById(R.id.rg_eva)
    MyRadioGroup evaluationGroup;
    @ViewById(R.id.radioGroupFail)
    MyRadioGroup failReasonGroup;
    @ViewById(R.id.radioGroupSuccess)
    MyRadioGroup successReasonGroup;

    /**
     * Filled from the "order" intent extra; while it is null, submit does nothing at all.
     */
    @Extra("order")
    public ConsumeOrder consumeOrder;

    /**
     * Starts true, so a user who never touches the top group submits a success mark with a reason
     * taken from the success group.
     */
    boolean isSuccess = true;

    /**
     * Runs once the views are bound, so the listeners below can safely touch the radio groups and
     * the text field.
     */
    @AfterViews
    @Override
    public void checkLoginState()
    {

        super.checkLoginState();

        setBarTitle(getString(R.string.service_evalution));

        evaluationGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId)
            {
                // Only the group matching the rating stays visible, which keeps buildReason
                // reading the same group the user can see.
                if (checkedId == R.id.rb_success)
                {
                    isSuccess = true;
                    failReasonGroup.setVisibility(View.GONE);
                    successReasonGroup.setVisibility(View.VISIBLE);
                }
                else if (checkedId == R.id.rb_fail)
                {
                    isSuccess = false;
                    failReasonGroup.setVisibility(View.VISIBLE);
                    successReasonGroup.setVisibility(View.GONE);
                }
            }
        });

        failReasonGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId)
            {
                // The free-text field shows only for the "other" fail reason; hiding it does not
                // clear its text, but buildReason reads it only when "other" is checked.
                if (checkedId == R.id.rb_fail_other)
                {
                    otherReasonInput.setVisibility(View.VISIBLE);
                }
                else
                {
                    otherReasonInput.setVisibility(View.GONE);
                }
            }
        });

    }


    /*返回原因*/
    private String buildReason(boolean isSuccess)
    {



        // Stays empty when no button in the chosen group is checked, so the request then carries
        // an empty content value.
        String reason = "";


        // Uses the parameter rather than the field; onSubmitClicked passes the field, so the two
        // always agree here.
        if (isSuccess)
        {

            switch (successReasonGroup.getCheckedRadioButtonId())
            {

                case R.id.rb_success_clear:
                    reason = getString(R.string.bike_clean);
                    break;
                case R.id.rb_success_smooth_software:
                    reason = getString(R.string.software_smooth);
                    break;
                case R.id.rb_success_use_flow:
                    reason = getString(R.string.use_fast);
                    break;
                case R.id.rb_success_use_happy:
                    reason = getString(R.string.ride_happy);
                    break;

            }

        }

        else
        {

            switch (failReasonGroup.getCheckedRadioButtonId())
            {

                case R.id.rb_fail_bad_bike:
                    reason = getString(R.string.bad_bike);
                    break;
                case R.id.rb_fail_bike_less:
                    reason = getString(R.string.bike_less);
                    break;
                case R.id.rb_fail_dirty:
                    reason = getString(R.string.bike_dirty);
                    break;
                case R.id.rb_fail_not_return:
                    reason = getString(R.string.not_return_bike);
                    break;
                case R.id.rb_fail_other:


                    // Example: the user picks "other" and leaves the field blank, so
                    // TextUtils.isEmpty is true and the localized "other" label is sent instead of
                    // an empty string.
                    reason = otherReasonInput.getText().toString();

                    if (TextUtils.isEmpty(reason))
                    {

                        reason = getString(R.string.other);

                    }

                    break;
                case R.id.rb_fail_park_less:
                    reason = getString(R.string.park_less);
                    break;
                case R.id.rb_fail_price_high:
                    reason = getString(R.string.price_not_ok);
                    break;
                case R.id.rb_fail_still_bill:
                    reason = getString(R.string.return_still_bill);
                    break;
            }
        }
        return reason;
    }

    @Click(R.id.submitBtn)
    public void onSubmitClicked()
    {

        // Returns silently, with no message, when the user is logged out or no order extra was
        // supplied.
        if (application.isNotLoggedIn() || consumeOrder == null)
        {
            return;
        }

        application.hideKeyboard(otherReasonInput);

        String reason = buildReason(isSuccess);

        Map<String, String> params = new HashMap<>();
        params.put("content", reason);
        // mark is "1" for a good rating and "0" for a bad one; content holds the reason text and
        // orderId ties the rating to the order.
        params.put("mark", isSuccess ? "1" : "0");
        params.put("orderId", consumeOrder.orderId);

        ApiRequest<BaseResponse> request = new ApiRequest<BaseResponse>(this, "https://api.bikeshare.example/v1.0/payment/createRideEvaluation", new ResponseCallback<BaseResponse>()
        {
            @Override
            public void onFailure(int code)
            {

            }

            @Override
            public void onSuccess(BaseResponse response)
            {

                // Status 200 means the rating was accepted: a toast confirms it and the screen
                // closes. Any other status shows the server's own message and keeps the screen
                // open for another try. A null response does nothing.
                if (response != null && response.statusCode == 200)
                {
                    showToast(getString(R.string.toast_reback_success));
                    finish();
                }
                else if (response != null)
                {
                    showToast(response.message);
                }


            }
        }, BaseResponse.class, params, "POST", true);

        // Identity and token are added through addParam after construction, alongside the map
        // given to the constructor. The device id is "Android_" plus the app's version code, e.g.
        // "Android_42" for version code 42.
        request.addParam("mobileNo", application.userInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accessToken", application.loginInfo.accessToken);
        // The request is queued on the shared RequestManager; the callbacks above run when it
        // answers.
        RequestManager.getInstance().addRequest(request);

    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }


}
