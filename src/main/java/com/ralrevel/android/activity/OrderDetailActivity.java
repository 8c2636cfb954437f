/*
 * Shows the bill for one finished ride. The order passed in as an extra supplies the orderId.
 * After the views are bound, checkLoginState fetches the order detail by that id and fills the
 * text views from the response. Two click handlers open the ride's path and its evaluation, and
 * each passes the same order on.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ConsumeOrder;
import com.ralrevel.android.entity.data.OrderDetail;
import com.ralrevel.android.entity.net.responseBean.OrderDetailResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 账单详情
 */
@EActivity(R.layout.activity_order_detail_layout)
public class OrderDetailActivity extends BaseActivity {

    /**
     * Filled from the "order" intent extra before the views are bound. loadOrderDetail reads its
     * orderId, and both click handlers return early when it is null.
     */
    @Extra
    public ConsumeOrder order;

    @ViewById
    TextView orderIdView;
    @ViewById
    TextView consumeView;
    @ViewById
    TextView startTimeView;
    @ViewById
    TextView endTimeView;
    @ViewById
    TextView runTimeView;
    @ViewById
    TextView carTypeView;
    @ViewById
    TextView priceView;

    @ViewById
    TextView consumeTipView;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * Runs after view binding, so the text views exist by the time the response arrives to fill
     * them.
     */
    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_order_detail));
        loadOrderDetail();
    }

    /**
     * Does nothing when the user is not logged in, because the headers read loginInfo. The order
     * id is formatted into the request path, so order must be set before this runs.
     */
    private void loadOrderDetail() {
        if (application.isNotLoggedIn()) {
            return;
        }
        String url = String.format("https://api.bikes.example/v1.0/payment/getOrderInfo/%s", order.orderId);

        ApiRequest<OrderDetailResponse> request = new ApiRequest<OrderDetailResponse>(this, url, new ResponseCallback<OrderDetailResponse>() {
            @Override
            public void onSuccess(OrderDetailResponse result) {
                if (result != null) {
                    // A null result or null data leaves every view showing its layout text.
                    OrderDetail orderDetail = result.data;
                    if (orderDetail != null) {
                        orderIdView.setText(orderDetail.deviceId);
                        consumeView.setText(orderDetail.actualConsume + getString(R.string.price_unit));
                        startTimeView.setText(orderDetail.startTime);
                        endTimeView.setText(orderDetail.endTime);
                        runTimeView.setText(orderDetail.minutes + getString(R.string.minite_unit));
                        consumeTipView.setText(orderDetail.consumeNote);
                        // Matches the vehicle type letter ignoring case, so "b" shows the B label.
                        // Any other value, including null, falls back to the A label.
                        String type = getString(R.string.bike_type_a);
                        if ("A".equalsIgnoreCase(orderDetail.type)) {
                            type = getString(R.string.bike_type_a);
                        } else if ("B".equalsIgnoreCase(orderDetail.type)) {
                            type = getString(R.string.bike_type_b);
                        } else if ("C".equalsIgnoreCase(orderDetail.type)) {
                            type = getString(R.string.bike_type_c);
                        }
                        carTypeView.setText(type);
                        // A non-empty desc is shown instead of the plain price.
                        if (TextUtils.isEmpty(orderDetail.desc)) {
                            priceView.setText(orderDetail.price);
                        } else {
                            priceView.setText(orderDetail.desc);
                        }

                    }
                }
            }

            // Failures are ignored, and the screen keeps its layout text.
            @Override
            public void onFailure(int httpCode) {

            }
        }, OrderDetailResponse.class, null, "GET", true);
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);

    }

    /**
     * OrderDetailActivity_ calls this from the pathImg view's click listener. CLEAR_TOP reuses a
     * path screen already in the task and closes the screens above it.
     */
    @Click
    public void openRunPath() {
        if (order == null) {
            return;
        }
        RunPathActivity_.intentBuilder(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).withOrder(order).start();
    }

    /**
     * Rates this ride (ServiceEvaluationActivity).
     */
    @Click(R.id.evaluateBtn)
    public void openEvaluation() {
        if (order == null) {
            return;
        }
        ServiceEvaluationActivity_.createIntentBuilder(this).setOrder(order).start();
    }

}
