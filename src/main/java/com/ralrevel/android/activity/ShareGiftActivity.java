/*
 * Shows how many people the user has invited, shows the user's invite code, and lets the user
 * share a WeChat mini-program card or open a rules page. Once the views are bound, checkLoginState
 * styles the bar and sends a GET request for the invite list. The success callback writes the
 * total and finished counts into statusText. onResume fills inviteCodeText from userInfo.
 * shareToWeChat builds a mini-program object, wraps it in a media message and a request, and sends
 * it through the WeChat SDK.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ImageUtils;
import com.ralrevel.android.entity.net.responseBean.ShareResponse;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shared_gift)
public class ShareGiftActivity extends BaseActivity {
    @ViewById
    TextView statusText;
    @ViewById
    TextView inviteCodeText;

    /**
     * Appends the current epoch milliseconds to appData, or uses the milliseconds alone when
     * appData is null; "appdata" at 12345 ms gives "appdata12345". Two calls within the same
     * millisecond return the same tag.
     */
    private String createUniqueId(String appData) {
        String uniqueId;
        if (appData == null) {
            uniqueId = String.valueOf(System.currentTimeMillis());
        } else {
            uniqueId = appData + System.currentTimeMillis();
        }
        return uniqueId;
    }

    private void loadInviteCount() {
        // Without login info no request is sent, and the status text keeps its layout value.
        if(application.loginInfo == null) return;

        // Starts as an empty map; the three query values are added through addParam below.
        HashMap params = new HashMap<>();
        ApiRequest<ShareResponse> request = new ApiRequest<>(activity, "https://api.ebike.example/v1.0/ebike/coupon/inviteList", new ResponseCallback<ShareResponse>() {
            @Override
            public void onSuccess(ShareResponse entity) {
                // A null body, missing data or any statusCode other than 200 leaves the text
                // unchanged. With total 3 and finished 1 the text reads already_invite_people +
                // "3" + people + "," + finish_ride_people + "1" + people.
                if (entity == null || entity.data == null || entity.statusCode != 200) return;
                statusText.setText(getString(R.string.already_invite_people) + (entity.data.total) + getString(R.string.people) + "," +
                        getString(R.string.finish_ride_people) + (entity.data.finished) + getString(R.string.people));
            }
            @Override
            public void onFailure(int status) {
            }
        }, ShareResponse.class, params, "GET", true);

        // Sends the account's mobile number, "Android_" plus the version code (version 42 gives
        // "Android_42"), and the access token.
        request.addParam("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        // Queues the request; the result arrives later through the callback above.
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Runs after the views are bound. The super check runs first, and then the bar is styled and
     * the count request is started.
     */
    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setStatusBarColor(getResources().getColor(R.color.transparent));
        setBarTitle(getString(R.string.share_gift_title));
        loadInviteCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The invite code is the user's mobile number, set again on each resume.
        if (application != null && application.userInfo != null)
            inviteCodeText.setText(getString(R.string.invite_code) + "：" + application.userInfo.mobileNo);
    }

    @Click(R.id.btn_shared)
    public void shareToWeChat() {
        // Nothing is sent without user info, because the mini-program path embeds the sharer's
        // mobile number.
        if (application == null || application.userInfo == null) return;
        //1.初始化微信API
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        //2.初始化一个小程序对象，填写分享的小程序信息
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.ebike.example"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        // The query carries event=share and the sharer's mobileNo, so the opened page can tell who
        // shared it.
        miniProgramObj.path = "/pages/map/map?event=share&mobileNo=" + application.userInfo.mobileNo;            //小程序页面路径

        //3.用小程序对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = getString(R.string.share_wx_title);
        msg.description = getString(R.string.share_wx_des);
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_share_thumb);
        msg.thumbData = ImageUtils.bitmapToByteArray(thumb, true);

        //4.构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is prefixed "appdata" and made distinct by the timestamp.
        req.transaction = createUniqueId("appdata");
        req.message = msg;
        // WXSceneSession sends the card to a chat conversation.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        //5.调用api接口发送数据到微信
        api.sendReq(req);
        // Frees the decoded bitmap's pixel memory; thumb is not used past this point.
        thumb.recycle();
    }

    @Click(R.id.tv_rule)
    public void openShareRule() {
        // Picks the English or the default rules page; both open WebViewActivity with the share
        // button hidden.
        if (application.isEnglish(activity)) {
            WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.share_rule)).showShare(false)
                    .url("http://www.ebike.example/protocol/coupon/shareEn.html").start();
        } else {
            WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.share_rule)).showShare(false)
                    .url("http://www.ebike.example/protocol/coupon/share.html").start();
        }
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }
}
