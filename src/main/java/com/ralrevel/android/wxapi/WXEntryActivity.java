/*
 * Receives callbacks from WeChat for this app. Incoming intents go to IntentHandler together with
 * this activity as the event handler. Responses to the open-business-view command pick a screen
 * and a toast from the error code and the pay-score business type. Responses to a mini program
 * launch only show a toast on failure. Messages from WeChat either relaunch the app or show their
 * extension info in a toast.
 */
package com.ralrevel.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.ralrevel.android.R;
import com.ralrevel.android.activity.LiuChengActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.util.IntentHandler;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent goes to IntentHandler on creation, and its boolean result is ignored here,
		// unlike in onNewIntent.
		IntentHandler.handleIntent(getIntent(), this);
	}

	/**
	 * 处理微信发出的向第三方应用请求app message
	 * <p>
	 * 这里只是打开本应用自己
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// A non-null message from WeChat only relaunches this app through its own launcher intent.
		if (msg != null) {
			Intent iLaunchMyself = getPackageManager().
					getLaunchIntentForPackage(getPackageName());
			startActivity(iLaunchMyself);
		}
	}

	/**
	 * 处理微信向第三方应用发起的消息
	 * <p>
	 * 这里只是将应用的自定义信息用Toast展示出来
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null) {
			WXMediaMessage.IMediaObject mediaObj = msg.mediaObject;

			// Only WXAppExtendObject payloads are shown, with their extInfo string as a short
			// toast; other media types are ignored.
			if ((null != mediaObj) && (mediaObj instanceof WXAppExtendObject)) {
				Toast.makeText(this, ((WXAppExtendObject) mediaObj).extInfo,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so getIntent returns the new intent; if IntentHandler reports it
		// unhandled, the activity closes.
		this.setIntent(intent);
		if (!IntentHandler.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// 26: 打开业务视图
		if (baseReq.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
			// The request is cast, but only a log line is written; other request types are
			// ignored.
			WXOpenBusinessView.Req req = (WXOpenBusinessView.Req) baseReq;
			Logger.info( "onReq -------------------- ");
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// 26: 打开业务视图
		if (baseResp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
			WXOpenBusinessView.Resp response = (WXOpenBusinessView.Resp) baseResp;
			Logger.info( "onResp ------------------ " +  String.format(
					"nextMsg=%s" +
							"nerrStr=%s" +
							"nbusinessType=%s" +
							"errCode=%s" +
							"transaction=%s",
					response.extMsg,
					response.errStr,
					response.businessType,
					response.errCode,
					response.transaction));

			// The outcome is chosen by errCode, then by businessType compared ignoring case.
			// Success for either type returns to MainActivity with NEW_TASK and CLEAR_TOP. A
			// failed enable opens LiuChengActivity_, and a failed detail just closes. Any other
			// businessType does nothing and leaves the activity open.
			if (response.errCode == BaseResp.ErrCode.ERR_OK) {
				if ("wxpayScoreEnable".equalsIgnoreCase(response.businessType)) {
					Intent intent = new Intent(this, MainActivity.class);
					//主页,清除任务栈
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					ToastUtils.show(this,getResources().getString(R.string.tip_wx_point_success));
				} else if ("wxpayScoreDetail".equalsIgnoreCase(response.businessType)) {
					Intent intent = new Intent(this, MainActivity.class);
					//主页,清除任务栈
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					ToastUtils.show(this,getResources().getString(R.string.tip_wx_deal));
				}
			} else {
				if ("wxpayScoreEnable".equalsIgnoreCase(response.businessType)) {
					Intent intent = new Intent(this, LiuChengActivity_.class);
					//清除任务栈
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					ToastUtils.show(this,getResources().getString(R.string.tip_wx_point_fail));
				} else if ("wxpayScoreDetail".equalsIgnoreCase(response.businessType)) {
					finish();
					ToastUtils.show(this,getResources().getString(R.string.tip_wx_failed));
				}
			}

		// 19: 拉起小程序
		}else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			// Mini program launches give feedback only on failure; a success shows nothing.
			WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
			int errCode =launchMiniProgramResp.errCode;
			// errCode 0 is success; any other code shows the failure toast.
			if (errCode!=BaseResp.ErrCode.ERR_OK){
				ToastUtils.show(this,getResources().getString(R.string.shared_wx_fail));
			}
		}
	}
}
