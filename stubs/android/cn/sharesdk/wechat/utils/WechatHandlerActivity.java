/*
 * Stand-in for ShareSDK's WeChat handler (cn.sharesdk.wechat.utils), which no registry serves: the
 * activity WeChat calls back, with the two hooks for a message WeChat asks for or shows. A plain
 * stand-in: nothing here reads WeChat's requests, so the hooks are never called by it.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    /** WeChat asks this app for a message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows a message this app made. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
