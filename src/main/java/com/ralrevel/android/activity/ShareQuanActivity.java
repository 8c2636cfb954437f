/*
 * Runs the share-for-coupon screen. On every resume it shows a blocking loading dialog and sends
 * four GET requests, for the total prize amount, the remaining draw count and two invite counts,
 * whose replies fill the labels as they arrive. All four callbacks share the pendingCount field,
 * which refreshData resets, to decide when to dismiss the loading dialog. Tapping the red packet
 * either posts a coupon draw, when drawNum from the draw-count request is positive, or shows
 * ShareQuanDialog. That dialog's button and the share button both send a WeChat mini-program card,
 * while the go label queries control state and may route the user by step and camera permission.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.ShareSuccess;
import com.ralrevel.android.entity.net.responseBean.IntResponse;
import com.ralrevel.android.entity.net.responseBean.IsControlResponse;
import com.ralrevel.android.entity.net.responseBean.ShareSuccessResponse;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ImageUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.view.ShareQuanDialog;
import com.fu.baseframe.log.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The view fields below stay null until ShareQuanActivity_ assigns them in onViewChanged, so code
 * that touches them must run from checkLoginState onward.
 */
@EActivity(R.layout.activity_share_quan)
public class ShareQuanActivity extends BaseActivity implements ShareQuanDialog.ShareQuanDialogListener {

    @ViewById(R.id.tv_top_money)
    TextView topMoney;
    @ViewById(R.id.tv_qiang)
    TextView qiang;
    @ViewById(R.id.tv_chance)
    TextView chance;
    @ViewById(R.id.tv_go)
    TextView goText;
    @ViewById(R.id.tv_total_money)
    TextView totalMoney;
    @ViewById(R.id.tv_unfinished_share)
    TextView unfinishedShare;
    @ViewById(R.id.tv_finished_share)
    TextView finishedShare;
    @ViewById(R.id.btn_share)
    Button shareButton;
    @ViewById(R.id.rule_detail)
    TextView ruleDetail;
    @ViewById(R.id.rl_red)
    RelativeLayout redLayout;

    /**
     * A new Dialog is created on every showLoadingDialog call, and dismissLoadingDialog closes
     * whichever instance was created last.
     */
    Dialog loadingDialog;
    int activityId;
    /**
     * Shared by all four fetch callbacks and by their not-logged-in branches; each completion adds
     * one, and refreshData sets it back to 0 before a round starts.
     */
    int pendingCount = 0; // 获取数据，进度计数
    /**
     * Remaining draw count from the last successful getDrawNum reply; it starts at 0, so tapping
     * the red packet before that reply arrives shows the share dialog instead of drawing.
     */
    int drawNum = 0;
    /**
     * Created once on first use and reused for every display, so the same fragment instance
     * carries the arguments of each showing.
     */
    ShareQuanDialog shareDialog;

    //获取总奖金(元)
    private void fetchTotalAmount(final boolean isNeedDismissLoading) {
        // Without login info no request is sent, but the else branch still counts this fetch as
        // finished, so the shared counter advances as it would for a response.
        if (application != null && application.loginInfo != null) {
                ApiRequest<IntResponse> request = new ApiRequest(activity, "https://api.bikeshare.example/v1.0/ebike/activity/getTotalAmount",
                        new ResponseCallback<IntResponse>() {
                            @Override
                            public void onSuccess(IntResponse responseData) {
                                // Counted before the body is inspected, so a null body or a
                                // non-200 status still counts as a finished fetch.
                                pendingCount++;
                                if (responseData != null) {
                                    if (responseData.statusCode == 200) {
                                        // Shows the integer followed by the price-unit string; a
                                        // value of 150 becomes 150 plus that unit text.
                                        totalMoney.setText(responseData.data + getString(R.string.price_unit1));
                                    } else {
                                        showToast(responseData.message);
                                    }
                                }
                                if (pendingCount / 4 == 0) {
                                    pendingCount = 0;
                                    if (isNeedDismissLoading) {
                                        dismissLoadingDialog();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int httpStatusCode) {
                                pendingCount++;
                                if (pendingCount / 4 == 0) {
                                    pendingCount = 0;
                                    if (isNeedDismissLoading) {
                                        dismissLoadingDialog();
                                    }
                                }
                            }
                        }, IntResponse.class, null, "GET", true);
                // Identity params sent with every request in this class: the phone number, a
                // device id built from the version code (version code 57 gives Android_57) and the
                // access token.
                request.addParam("mobileNo", application.loginInfo.mobileNo);
                request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
                request.addParam("accesstoken", application.loginInfo.accessToken);
                RequestManager.getInstance().addRequest(request);
        } else {
            pendingCount++;
            if (pendingCount / 4 == 0) {
                pendingCount = 0;
                if (isNeedDismissLoading) {
                    dismissLoadingDialog();
                }
            }
        }
    }

    //获取开宝箱次数（还剩几次）
    private void fetchDrawNum(final boolean isNeedDismissLoading) {
        if (application != null && application.loginInfo != null) {
                ApiRequest<IntResponse> request = new ApiRequest(activity, "https://api.bikeshare.example/v1.0/ebike/activity/getDrawNum",
                        new ResponseCallback<IntResponse>() {
                            @Override
                            public void onSuccess(IntResponse responseData) {
                                pendingCount++;
                                if (responseData != null) {
                                    if (responseData.statusCode == 200) {
                                        // Stored so that onViewClicked can choose between drawing
                                        // a coupon and prompting the user to share.
                                        drawNum = responseData.data;
                                        updateDrawNum(drawNum);
                                        // The label is two string resources wrapped around the
                                        // count, so a count of 3 gives kai_ji_hui_1, then 3, then
                                        // kai_ji_hui_2.
                                        chance.setText(getString(R.string.kai_ji_hui_1) + responseData.data + getString(R.string.kai_ji_hui_2));
                                    } else {
                                        showToast(responseData.message);
                                    }
                                }
                                if (pendingCount / 4 == 0) {
                                    pendingCount = 0;
                                    if (isNeedDismissLoading) {
                                        dismissLoadingDialog();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int httpStatusCode) {
                                pendingCount++;
                                if (pendingCount / 4 == 0) {
                                    pendingCount = 0;
                                    if (isNeedDismissLoading) {
                                        dismissLoadingDialog();
                                    }
                                }
                            }
                        }, IntResponse.class, null, "GET", false);
                request.addParam("mobileNo", application.loginInfo.mobileNo);
                request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
                request.addParam("accesstoken", application.loginInfo.accessToken);
                RequestManager.getInstance().addRequest(request);

        } else {
            pendingCount++;
            if (pendingCount / 4 == 0) {
                pendingCount = 0;
                if (isNeedDismissLoading) {
                    dismissLoadingDialog();
                }
            }
        }
    }

    /**
     * Fetches a count that is shown with the ci unit in unfinishedShare; counter and dismissal
     * handling match the other three fetches.
     */
    private void fetchInviteeSuccess(final boolean isNeedDismissLoading) {
        if (application != null && application.loginInfo != null) {
                ApiRequest<IntResponse> request = new ApiRequest(activity, "https://api.bikeshare.example/v1.0/ebike/activity/getInviteeSuccess",
                        new ResponseCallback<IntResponse>() {
                            @Override
                            public void onSuccess(IntResponse responseData) {
                                pendingCount++;
                                if (responseData != null) {
                                    if (responseData.statusCode == 200) {
                                        unfinishedShare.setText(responseData.data + getString(R.string.ci));
                                    } else {
                                        showToast(responseData.message);
                                    }
                                }
                                if (pendingCount / 4 == 0) {
                                    pendingCount = 0;
                                    if (isNeedDismissLoading) {
                                        dismissLoadingDialog();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int httpStatusCode) {
                                pendingCount++;
                                if (pendingCount / 4 == 0) {
                                    pendingCount = 0;
                                    if (isNeedDismissLoading) {
                                        dismissLoadingDialog();
                                    }
                                }
                            }
                        }, IntResponse.class, null, "GET", false);
                request.addParam("mobileNo", application.loginInfo.mobileNo);
                request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
                request.addParam("accesstoken", application.loginInfo.accessToken);
                RequestManager.getInstance().addRequest(request);
        } else {
            pendingCount++;
            if (pendingCount / 4 == 0) {
                pendingCount = 0;
                if (isNeedDismissLoading) {
                    dismissLoadingDialog();
                }
            }
        }
    }

    // 获取已邀请签约用户数
    private void fetchInviteSuccessNum(final boolean isNeedDismissLoading) {
        if (application != null && application.loginInfo != null) {
            ApiRequest<IntResponse> request = new ApiRequest(activity, "https://api.bikeshare.example/v1.0/ebike/activity/getInviteSuccessNum",
                    new ResponseCallback<IntResponse>() {
                        @Override
                        public void onSuccess(IntResponse responseData) {
                            pendingCount++;
                            if (responseData != null) {
                                if (responseData.statusCode == 200) {
                                    // The signed-invite count is shown with the person unit, so 2
                                    // is displayed as 2 followed by the person_unit text.
                                    finishedShare.setText(responseData.data + getString(R.string.person_unit));
                                } else {
                                    showToast(responseData.message);
                                }
                            }
                            if (pendingCount / 4 == 0) {
                                pendingCount = 0;
                                if (isNeedDismissLoading) {
                                    dismissLoadingDialog();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int httpStatusCode) {
                            pendingCount++;
                            if (pendingCount / 4 == 0) {
                                pendingCount = 0;
                                if (isNeedDismissLoading) {
                                    dismissLoadingDialog();
                                }
                            }
                        }
                    }, IntResponse.class, null, "GET", false);
            request.addParam("mobileNo", application.loginInfo.mobileNo);
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addParam("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        } else {
            pendingCount++;
            if (pendingCount / 4 == 0) {
                pendingCount = 0;
                if (isNeedDismissLoading) {
                    dismissLoadingDialog();
                }
            }
        }
    }

    //领取红包
    private void drawRandomCoupon() {
        // Without a positive activityId from the launching intent (checkLoginState defaults it to
        // 0), the tap does nothing.
        if (activityId <= 0) return;
        if (application != null && application.loginInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("activityId", activityId + "");
            // POST request with activityId in the params map, plus the identity params added
            // below.
            ApiRequest<ShareSuccessResponse> request = new ApiRequest<ShareSuccessResponse>(activity, "https://api.bikeshare.example/v1.0/ebike/activity/getRandomCoupon",
                    new ResponseCallback<ShareSuccessResponse>() {
                        @Override
                        public void onSuccess(ShareSuccessResponse responseData) {
                            if (responseData != null) {
                                if (responseData.statusCode == 200) {
                                    // On success the dialog shows the won amount, then the four
                                    // counts are refreshed with isNeedDismissLoading false, so no
                                    // loading dialog appears and those callbacks never dismiss
                                    // one.
                                    showShareDialog(true, responseData.data);
                                    refreshData(false);
                                } else {
                                    // A server refusal and a network failure both end in the same
                                    // non-share dialog; a null body shows nothing at all.
                                    showShareDialog(false, null);
                                    showToast(responseData.message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int httpStatusCode) {
                            showShareDialog(false, null);
                        }
                    }, ShareSuccessResponse.class, params, "POST", true);
            request.addParam("mobileNo", application.loginInfo.mobileNo);
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
            request.addParam("accesstoken", application.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);
        } else {
            showToast(getResources().getString(R.string.toast_need_login));
        }
    }

    /**
     * Puts the share flag in the arguments, and the won amount under money only when isShare is
     * true and data is present.
     */
    public void showShareDialog(boolean isShare, ShareSuccess data) {
        if (shareDialog == null) {
            shareDialog = new ShareQuanDialog();
        }
        FragmentManager fm = getFragmentManager();
        // While the fragment is on screen, the isAdded guard makes a second call do nothing, so it
        // neither re-shows the dialog nor replaces its arguments.
        if (!shareDialog.isAdded()) {
            shareDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogNoBackground);
            Bundle bundle = new Bundle();
            bundle.putBoolean("share", isShare);
            if (isShare) {
                if (data != null) {
                    bundle.putInt("money", data.amount);
                }
            }
            shareDialog.setArguments(bundle);
            shareDialog.show(fm, "share_quan_dialog");
            // Once shown, the dialog cannot be closed by the back key or by tapping outside it.
            shareDialog.setCancelable(false);
        }
    }

    private void updateDrawNum(int drawNum) {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void btnClick(boolean isShare) {
        // Both dialog variants lead to the same WeChat share; isShare is not consulted.
        shareToWeChat();
    }

    /**
     * Runs after the views are bound, because ShareQuanActivity_ calls it at the end of
     * onViewChanged; activityId stays 0 when the intent lacks the extra.
     */
    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.xin_chun_activity_des1));
        Intent data = getIntent();
        if (data != null) {
            activityId = data.getIntExtra("activityId", 0);
        }
    }

    private void shareToWeChat() {
        // userInfo is required because its phone number goes into the mini-program path; without
        // it nothing is sent.
        if (application == null || application.userInfo == null) return;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 初始化一个WXMiniProgramObject，填写url
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.bikeshare.example";// 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        // The path carries the sharer's phone number as the mobileNo query value, so opening the
        // card passes that number to the mini-program map page.
        miniProgramObj.path = "/pages/map/map?event=shareActivity&mobileNo="
                + application.userInfo.mobileNo;            //小程序页面路径
        // 用WXMiniProgramObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = getString(R.string.activity1_share_wx_title);
        msg.description = getString(R.string.share_wx_des);
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_gift_icon);
        msg.thumbData = ImageUtils.bitmapToByteArray(bmp, true);
        // 構造一個Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("appdata");  //transaction字段用于唯一标识一个请求
        req.message = msg;
        // WXSceneSession targets a chat session rather than the timeline or favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //调用api接口，发送数据到微信
        api.sendReq(req);
        // The bitmap was needed only to produce the thumbData bytes, so it is recycled once the
        // request has been handed to the API.
        bmp.recycle();
    }

    private void checkIsControl() {
        // Returns at once when not logged in; loginInfo may still be null afterwards, so the
        // params below fall back to empty strings.
        if (application.isNotLoggedIn()) return;
        Map<String, String> params = new HashMap<>();
        ApiRequest<IsControlResponse> request = new ApiRequest<IsControlResponse>(activity, "https://api.bikeshare.example/v1.0/ebike/isControl",
                new ResponseCallback<IsControlResponse>() {
                    @Override
                    public void onSuccess(IsControlResponse responseData) {
                        // Three outcomes: data with status 200 stores the returned imei and shows
                        // a toast; data with another status clears the imei and shows the message;
                        // a body without data routes the user through goToNextStep.
                        if (responseData != null && responseData.data != null) {
                            if (responseData.statusCode == 200) {
                                Logger.debug(responseData.toString());
                                MyApplication.imei = responseData.data.imei;
                                showToast(getString(R.string.text_using));
                            } else {
                                MyApplication.imei = null;
                                showToast(responseData.message);
                            }
                        } else if (responseData != null) {
                            goToNextStep();
                        }
                        // Runs for every success callback, even one with a null body, copying
                        // whatever MyApplication.imei now holds into the application.
                        application.setImei(MyApplication.imei);
                    }

                    // A failed request leaves the imei and the screen unchanged.
                    @Override
                    public void onFailure(int httpStatusCode) {
                    }
                }, IsControlResponse.class, params, "GET", false);
        request.addParam("mobileNo", application.loginInfo == null ? "" : application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo == null ? "" : application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * One handler serves four ids; ShareQuanActivity_ wires each view it finds to this method.
     */
    @Click({R.id.rl_red, R.id.tv_go, R.id.btn_share, R.id.tv_myshare})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_share:
                shareToWeChat();
                break;
            case R.id.rl_red:
                // drawNum comes from getDrawNum; a value of 0 or less shows the non-share dialog
                // instead of sending a request.
                if (drawNum > 0) {
                    drawRandomCoupon();
                } else {
                    showShareDialog(false, null);
                }
                break;
            case R.id.tv_go:
                checkIsControl();
                break;
            case R.id.tv_myshare:
                //跳转到我的分享
                Intent intent = new Intent(activity, CardAndQuanActivity.class);
                intent.putExtra("position", 2);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    private void showLoadingDialog() {
        try {
            loadingDialog = new Dialog(activity, R.style.custom_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Consuming every key, including back, together with the two non-cancelable flags
            // means only dismissLoadingDialog can close this dialog.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });

            // Width and height are taken from the screen size stored on MyApplication.
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            lp.width = MyApplication.getInstance().screenWidth;
            lp.height = MyApplication.getInstance().screenHeight;

            loadingDialog.setContentView(R.layout.dialog_loading_layout);
            loadingDialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged and swallowed, leaving
            // the screen without a loading dialog.
            Logger.error("HttpResponseImp -- showLoadingDialog -- " + e.getMessage());
        }
    }

    private void dismissLoadingDialog() {
        try {
            // Null before the first showLoadingDialog call; errors raised while dismissing are
            // logged, not thrown.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private String buildTransactionId(final String type) {
        // Appends the current millisecond time to type, so type appdata at millis 12345 gives
        // appdata12345, and a null type gives only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void goToNextStep() {
        //判断用户权限，进入到相应页面,用户没登陆，跳转到login页面
        int userNextStep = AppUtils.getUserStep(activity, application);
        // From Android M on, the camera runtime permission is checked first; if it is missing,
        // routing waits for onRequestPermissionsResult, which repeats the same table, so all three
        // copies must change together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            } else {
                if (userNextStep == 4) {
                    navigateTo(ScanBikeActivity.class);
                } else if (userNextStep == 0) {
                    navigateTo(LoginActivity_.class);
                } else if (userNextStep == 1) {
                    navigateTo(AuthCardIdActivity_.class);
                } else if (userNextStep < 3) {
                    navigateTo(LiuChengActivity_.class);
                } else {
                    navigateTo(ChongZhiActivity_.class);
                }
            }
        } else {
            // Below M, camera permission is granted at install time, so the table is applied
            // directly.
            if (userNextStep == 4) {
                navigateTo(ScanBikeActivity.class);
            } else if (userNextStep == 0) {
                navigateTo(LoginActivity_.class);
            } else if (userNextStep == 1) {
                navigateTo(AuthCardIdActivity_.class);
            } else if (userNextStep < 3) {
                navigateTo(LiuChengActivity_.class);
            } else {
                navigateTo(ChongZhiActivity_.class);
            }
        }
    }

    private void requestCameraPermission() {
        // When the system says a rationale is due, an indefinite Snackbar asks first and its OK
        // action makes the request; if the Snackbar cannot be built, the request is made directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Display a SnackBar with a button to request the missing permission.
            try {
                Snackbar.make(
                        findViewById(android.R.id.content),
                        activity.getResources().getString(R.string.permission_camera_rationale),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(activity.getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Request code 101 must match the check in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(ShareQuanActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        101);
                            }
                        }).show();
            } catch (Exception e) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        101);
            }
        } else {
            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 is handled here; every other code goes to the superclass.
        if (requestCode == 101) {
            // Received permission result for camera permission.
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                int userNextStep = AppUtils.getUserStep(activity, application);
                if (userNextStep == 4) {
                    navigateTo(ScanBikeActivity.class);
                } else if (userNextStep == 0) {
                    navigateTo(LoginActivity_.class);
                } else if (userNextStep == 1) {
                    navigateTo(AuthCardIdActivity_.class);
                } else if (userNextStep < 3) {
                    navigateTo(LiuChengActivity_.class);
                } else {
                    navigateTo(ChongZhiActivity_.class);
                }
            } else {
                ToastUtils.show(activity, R.string.permision_available_camera);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads the four counts behind the loading dialog.
        refreshData(true);
    }

    private void refreshData(boolean isNeedDismissLoading) {
        // Each round starts from zero; each of the four fetches below adds one when it finishes or
        // is skipped for lack of login.
        pendingCount = 0;
        if (isNeedDismissLoading) {
            showLoadingDialog();
        }
        fetchTotalAmount(isNeedDismissLoading);
        fetchInviteeSuccess(isNeedDismissLoading);
        fetchDrawNum(isNeedDismissLoading);
        fetchInviteSuccessNum(isNeedDismissLoading);
    }
}
