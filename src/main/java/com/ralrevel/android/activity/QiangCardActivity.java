/*
 * Runs a member-card flash sale with three purchase windows each day and a live countdown.
 * checkLoginState creates the countdown handler and the time-tick receiver, then fetchKillInfo
 * loads the sale card. refreshWindowState works out today's window times from the card's kill
 * length, then either starts the per-second countdown (message 0) or switches the button off
 * (message 1). While no window is open, the minute tick runs refreshWindowState again. Tapping the
 * button posts a purchase, and after a success fetchNotPayCard loads the unpaid card and opens
 * QiangCardDialog, whose btnClick moves to the payment screen.
 */
package com.ralrevel.android.activity;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DateUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.MemberCardNotPay;
import com.ralrevel.android.entity.data.QiangCard;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.MemberCardNotPayResponse;
import com.ralrevel.android.entity.net.responseBean.QiangCardResponse;
import com.ralrevel.android.view.QiangCardDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 会员卡抢购页面
 */
@EActivity(R.layout.activity_qiang_card)
public class QiangCardActivity extends BaseActivity implements QiangCardDialog.QiangCardDialogListener{
	/**
	 * The round purchase button. Its clickability, text color and background follow
	 * setQiangEnabled.
	 */
	@ViewById(R.id.tv_qiang)
	TextView tv_qiang;
	
	/**
	 * Labels of the three windows in order (lunch, dinner, night). updateTimeBackground turns the
	 * ones already past gray.
	 */
	@ViewById(R.id.tv_time1)
	TextView tv_time1;
	@ViewById(R.id.tv_time2)
	TextView tv_time2;
	@ViewById(R.id.tv_time3)
	TextView tv_time3;
	@ViewById(R.id.rule_detail)
	TextView rule_detail;
	@ViewById(R.id.tv_qiang_fail)
	TextView tv_qiang_fail;
	@ViewById(R.id.tv_tip)
	TextView tv_tip;
	/**
	 * Countdown digits. time_hour and its dot are hidden whenever less than one hour remains.
	 */
	@ViewById(R.id.time_minite)
	TextView time_minite;
	@ViewById(R.id.time_second)
	TextView time_second;
	@ViewById(R.id.time_hour)
	TextView time_hour;
	@ViewById(R.id.time_dot)
	TextView time_dot;
	@ViewById(R.id.time_hour_dot)
	TextView tv_hour_dot;
	@ViewById(R.id.tv_price)
	TextView tv_price;
	
	QiangCardDialog payDialog;
	private CountdownHandler handler;// 倒计时定时器
	/**
	 * Start times of today's windows at 12:00, 18:00 and 21:00, in epoch milliseconds.
	 * refreshWindowState rebuilds them.
	 */
	long lunchTs;
	long dinnerTs;
	long nightTs;
	/**
	 * Exclusive end times, each one its start plus seckilMinutes.
	 */
	long lunchTsEnd;
	long dinnerTsEnd;
	long nightTsEnd;
	/**
	 * The last countdown split into parts, written by the handler on every tick.
	 */
	int remainSecond;
	int remainMinute;
	int remainHour;
	/**
	 * Window length in minutes. It is 30 until fetchKillInfo replaces it with the card's kill
	 * length.
	 */
	int seckilMinutes = 30;
	/**
	 * True only while the clock is inside a window with stock and the countdown is running. The
	 * handler's message 1 clears it.
	 */
	boolean windowOpen = false;
	/**
	 * 1, 2 or 3 for the lunch, dinner or night window, and 0 when no window is left or the card
	 * cannot be bought.
	 */
	int currentWindow = 0;
	/**
	 * Sale card from fetchKillInfo. It stays null until that call succeeds, so it is null-checked
	 * everywhere.
	 */
	QiangCard card;
	/**
	 * Unpaid card from fetchNotPayCard, which btnClick passes to the payment screen.
	 */
	MemberCardNotPay notPayCard;

	/**
	 * Fills the price and rule text from card and does nothing while card is null. A special price
	 * of exactly 1 gets its own fixed text. In the rules, the discount is shown as a percentage
	 * off in English and as a tenth-based figure otherwise: a discount of 0.5 gives 50 and 5.
	 */
	private void showQiangInfo() {
		if (card != null) {
			if (card.getSpecialPrice() == 1) {
				tv_price.setText(getString(R.string.xin_chun_activity2_des1));
			} else {
				tv_price.setText(card.getSpecialPrice() + getString(R.string.qiang_title_tip));
			}
			
			// 抢购规则说明
			rule_detail.setText(getString(R.string.qiang_rule_1)
					+ card.getPrice()
					+ getString(R.string.qiang_rule_2)
					+ card.getSpecialPrice()
					+ getString(R.string.qiang_rule_3_1)
					+ (application.isEnglish(activity) ? 100 - (int) (card.getDiscount() * 100) : card.getDiscount() * 10) + getString(R.string.qiang_rule_3_2) + card.getSpecialPrice()
					+ getString(R.string.qiang_rule_4)
					+ card.getKillMin()
					+ getString(R.string.qiang_rule_5)
					+ card.getValidDay()
					+ getString(R.string.qiang_rule_6));
		}
	}
	
	/**
	 * Looks up the unpaid member card. If the server returns one, it is kept for btnClick and the
	 * pay dialog opens. A network failure is shown as a toast.
	 */
	private void fetchNotPayCard() {
		// Without a logged-in user no request is sent. This check comes first because the headers
		// read userInfo.
		if (application == null || application.userInfo == null) {
			ToastUtils.show(activity, getResources().getString(R.string.toast_need_login));
			return;
		}
		
		// GET with no parameters. A reply without data does nothing, so the dialog opens only when
		// an unpaid card exists.
		ApiRequest<MemberCardNotPayResponse> request = new ApiRequest<MemberCardNotPayResponse>(
				activity, "https://api.bikeshare.example/v1.0/ebike/userMemberCard/findSuccessValidAndNotPay", new ResponseCallback<MemberCardNotPayResponse>() {

					@Override
					public void onFailure(int resultCode) {
						showToast(getString(R.string.toast_connect_fail) + "("
								+ resultCode + ")");
					}

					@Override
					public void onSuccess(MemberCardNotPayResponse response) {
						if (response != null && response.data != null) {
							notPayCard = response.data;
							showPayDialog(true);
						}
					}
				}, MemberCardNotPayResponse.class, null, "GET", false);

		// The request carries three headers: the user's phone number, "Android_" plus the app
		// version code, and the login access token.
		request.addHeader("mobileNo", application.userInfo.mobileNo);
		request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
		request.addHeader("accesstoken", application.loginInfo.accessToken);

		RequestManager.getInstance()
				.addRequest(request);
	}

	/**
	 * Loads the sale card. It is skipped when no user is logged in, because the headers read
	 * userInfo.
	 */
	private void fetchKillInfo() {
		if ( application.userInfo == null) return;
		Map<String, String> params = new HashMap<String, String>();
		ApiRequest<QiangCardResponse> request = new ApiRequest<QiangCardResponse>(
				activity, "https://api.bikeshare.example/v1.0/ebike/memberCard/getMemberCardKillInfo",
				new ResponseCallback<QiangCardResponse>() {

					@Override
					public void onFailure(int resultCode) {
						showToast(getString(R.string.toast_connect_fail) + "("
								+ resultCode + ")");
					}

					@Override
					public void onSuccess(QiangCardResponse response) {
						if (response != null && response.data != null) {
							// Only status 200 stores the card. Any other status shows the server
							// message, and a reply without data is ignored.
							if (response.statusCode == 200) {
								card = response.data;
								// seckilMinutes must be set before refreshWindowState, which
								// derives every window end from it. For example, a kill length of
								// 20 makes lunch run from 12:00 to 12:20.
								seckilMinutes = card.getKillMin();
								refreshWindowState();
								showQiangInfo();
							}else {
								showToast(response.message);
							}
						}
					}
				}, QiangCardResponse.class, params, "GET", true);
				
		request.addHeader("mobileNo", MyApplication.getInstance().userInfo.mobileNo);
		request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
		request.addHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * Recomputes today's windows and puts the screen into the open or closed state. handler must
	 * already exist, and checkLoginState creates it before calling fetchKillInfo.
	 */
	private void refreshWindowState() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);//获取年份 
        int month = calendar.get(Calendar.MONTH)+1;//获取月份 
        int day = calendar.get(Calendar.DATE);//获取日 
        // Year, month and day are joined without zero padding.
        lunchTs = DateUtils.parseDateToMillis(year + "-" + month + "-" + day + " 12:00:00", "");
		// End = start + minutes × 60000 ms. With 30 minutes, lunch ends at 12:30:00, and 12:30:00
		// itself already counts as closed.
		lunchTsEnd = lunchTs + seckilMinutes * 60 * 1000;
		dinnerTs = DateUtils.parseDateToMillis(year + "-" + month + "-" + day + " 18:00:00", "");
		dinnerTsEnd = dinnerTs + seckilMinutes * 60 * 1000;
		nightTs = DateUtils.parseDateToMillis(year + "-" + month + "-" + day + " 21:00:00", "");
		nightTsEnd = nightTs + seckilMinutes * 60 * 1000;
		long current = System.currentTimeMillis();
		
		if (card != null) {
			// getCankill above 0 means stock remains. Otherwise every label turns gray and the
			// button closes.
			if (card.getCankill() > 0) {
				if (current < lunchTsEnd && current >= lunchTs) {
					windowOpen = true;
					currentWindow = 1;
					// 可以抢购
					setQiangEnabled(true, 1);
					// Message 0 starts the countdown at once instead of waiting a second.
					handler.sendEmptyMessage(0);
				} else if (current < dinnerTsEnd && current >= dinnerTs) {
					// 可以抢购
					setQiangEnabled(true, 2);
					windowOpen = true;
					currentWindow = 2;
					handler.sendEmptyMessage(0);
				}else if (current < nightTsEnd && current >= nightTs) {
					windowOpen = true;
					currentWindow = 3;
					// 可以抢购
					setQiangEnabled(true, 3);
					handler.sendEmptyMessage(0);
				}else {// 等待下一个阶段
					windowOpen = false;
					// Between windows, currentWindow points at the next one so its label stays red and
					// earlier ones turn gray. After the night window it is 0.
					if (current > lunchTsEnd && current < dinnerTs) {
						currentWindow = 2;
					} else if (current > dinnerTsEnd && current  < nightTs) {
						currentWindow = 3;
					} else if (current > nightTsEnd) {
						currentWindow = 0;
					} else if (current < lunchTs) {
						currentWindow = 1;
					}
					// A time exactly equal to an end time matches none of the branches above, so
					// currentWindow keeps its previous value.
					setQiangEnabled(false, currentWindow);
					// Message 1 stops any running countdown and applies the closed state again.
					handler.sendEmptyMessage(1);
				}
			}
			else {
				windowOpen = false;
				currentWindow = 0;
				setQiangEnabled(false, currentWindow);
				handler.sendEmptyMessage(1);
			}
		} else {
			windowOpen = false;
			currentWindow = 0;
			setQiangEnabled(false, currentWindow);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * The purchase flag goes to the dialog only when purchaseMode is true and card still has stock.
	 * Without a card, no bean is attached.
	 */
	private void showPayDialog(boolean purchaseMode) {
		// One dialog instance is reused, and the isAdded check keeps it from being shown a second
		// time while it is on screen.
		if (payDialog == null) {
			payDialog = new QiangCardDialog();
		}
		FragmentManager fragmentManager = getFragmentManager();
		if (!payDialog.isAdded()) {
			payDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogNoBackground);
			Bundle bundle = new Bundle();
			if (card != null) {
				bundle.putBoolean("qiangCard", purchaseMode && card.getCankill()>0);
				bundle.putParcelable("qiangCardBean", card);
			} else {
				bundle.putBoolean("qiangCard", purchaseMode);
			}
			payDialog.setArguments(bundle);
			payDialog.show(fragmentManager, "qiang_card_dialog");
			// Back presses and outside touches do not dismiss the dialog.
			payDialog.setCancelable(false);
		}
	}
	
	/**
	 * Red marks the current and later windows, gray the past ones. 1 makes all three red, 2 grays
	 * the first, 3 grays the first two, and any other value, 0 included, grays all three.
	 */
	public void updateTimeBackground(int which) {
		switch (which) {
		case 1:
			tv_time1.setBackgroundResource(R.drawable.button_red);
			tv_time2.setBackgroundResource(R.drawable.button_red);
			tv_time3.setBackgroundResource(R.drawable.button_red);
			break;
		case 2:
			tv_time1.setBackgroundResource(R.drawable.button_gray);
			tv_time2.setBackgroundResource(R.drawable.button_red);
			tv_time3.setBackgroundResource(R.drawable.button_red);
			break;
		case 3:
			tv_time1.setBackgroundResource(R.drawable.button_gray);
			tv_time2.setBackgroundResource(R.drawable.button_gray);
			tv_time3.setBackgroundResource(R.drawable.button_red);
			break;
		default:
			tv_time1.setBackgroundResource(R.drawable.button_gray);
			tv_time2.setBackgroundResource(R.drawable.button_gray);
			tv_time3.setBackgroundResource(R.drawable.button_gray);
			break;
		}
		
	}
	/**
	 * Switches the button and the countdown views between open and closed. When closed, the status
	 * text is today_finished after the night window ends, already_qiang_out when the card has no
	 * stock, and ready_qiang otherwise.
	 */
	public void setQiangEnabled(boolean enabled, int which) {
		tv_qiang.setClickable(enabled);
		if (enabled) {
			updateTimeBackground(which);
			tv_tip.setVisibility(View.VISIBLE);
			time_minite.setVisibility(View.VISIBLE);
			time_second.setVisibility(View.VISIBLE);
			time_hour.setVisibility(View.VISIBLE);
			time_dot.setVisibility(View.VISIBLE);
			tv_hour_dot.setVisibility(View.VISIBLE);
			tv_qiang_fail.setVisibility(View.GONE);
			tv_qiang.setTextColor(getResources().getColor(R.color.yellow_font));//传Resource ID
			tv_qiang.setBackgroundResource(R.drawable.circle_red);
		} else {
			updateTimeBackground(which);
			tv_qiang_fail.setVisibility(View.VISIBLE);
			tv_tip.setVisibility(View.GONE);
			time_minite.setVisibility(View.GONE);
			time_second.setVisibility(View.GONE);
			time_dot.setVisibility(View.GONE);
			tv_hour_dot.setVisibility(View.GONE);
			time_hour.setVisibility(View.GONE);
			tv_qiang.setTextColor(getResources().getColor(R.color.white));//传Resource ID
			tv_qiang.setBackgroundResource(R.drawable.circle_gray);
			// A null card is handled like a card that still has stock.
			if (card == null || card.getCankill() > 0) {
				if (System.currentTimeMillis() > nightTsEnd) {
					tv_qiang_fail.setText(getString(R.string.today_finished));
				} else
					tv_qiang_fail.setText(getString(R.string.ready_qiang));
			}else {
				tv_qiang_fail.setText(getString(R.string.already_qiang_out));
			}
		}
	}

	
	/**
	 * Runs once the views are bound. The handler must exist before fetchKillInfo, because its
	 * callback reaches refreshWindowState, which sends messages. The receiver and filter are
	 * created here so that onStart can register them.
	 */
	@AfterViews
	@Override
	public void checkLoginState() {
		super.checkLoginState();
		setBarTitle(getString(R.string.qiang_card_discount));
		
		handler = new CountdownHandler(this);
		
		// The filter holds only ACTION_TIME_TICK, which arrives once a minute.
		timeTickFilter = new IntentFilter();
		timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
		timeReceiver = new TimeTickReceiver();
		
		fetchKillInfo();
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so that no countdown tick reaches the views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only while the activity is started. onStop unregisters it, so these two calls
		// must stay paired.
		registerReceiver(timeReceiver, timeTickFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(timeReceiver);
	}
	
	@Override
	public boolean shouldCheckLogin() {
		return true;
	}
	
	/**
	 * Called by QiangCardDialog through its listener. It does nothing until fetchNotPayCard has
	 * stored an unpaid card.
	 */
	@Override
	public void btnClick() {
		if (notPayCard != null) {
			// 跳转到支付页面
			Intent intent = new Intent(activity, MemberCardActivity_.class);
			intent.putExtra("memberCardNotPay", notPayCard);
			startActivity(intent);
		}
	}

	@Override
	public void cancel() {
	}
	
	// 时间监听
	class TimeTickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case Intent.ACTION_TIME_TICK:
				// During an open window the handler already refreshes every second. The minute
				// tick therefore checks only while closed, which catches the start of the next
				// window.
				if (!windowOpen) refreshWindowState();
				break;
			// This action and the next are not in timeTickFilter.
			case Intent.ACTION_TIME_CHANGED:
				Toast.makeText(context, "system time changed", Toast.LENGTH_SHORT).show();
				break;
			case Intent.ACTION_TIMEZONE_CHANGED:
				Toast.makeText(context, "system time zone changed", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	}

	IntentFilter timeTickFilter;
	TimeTickReceiver timeReceiver;
	// 计时Handler
	class CountdownHandler extends Handler {
		/**
		 * Holds the activity weakly so that a queued message does not keep a destroyed activity
		 * alive. Messages are ignored once it has been collected.
		 */
		private WeakReference<QiangCardActivity> mActivity;  
		
		public CountdownHandler(QiangCardActivity activity) { 
			mActivity = new WeakReference<QiangCardActivity>(activity);  
		}
		
		@Override
		public void handleMessage(Message msg) {
			final QiangCardActivity theActivity = mActivity.get();  
			 if (theActivity != null) {
				switch (msg.what) {
				case 0:
					// Pending 0 messages are cleared first, so only one tick chain runs even if
					// refreshWindowState sends another 0.
					removeMessages(0);
					long current = System.currentTimeMillis();
					// 抢购中，刷新倒计时
					if (windowOpen) {
						switch (currentWindow) {
						case 1:
							if (current < lunchTsEnd && current >= lunchTs) {
								// Splits the remaining seconds. At 12:10:05 with the end at
								// 12:30:00, diff is 1195 s, which gives 55 seconds, 19 minutes and
								// 0 hours, so the hour digits are hidden.
								long diff = (lunchTsEnd - current) / 1000;
								remainSecond = (int) (diff % 60);
								diff /= 60;
								remainMinute = (int) (diff % 60);
								diff /= 60;
								remainHour = (int) diff;
								time_minite.setText(remainMinute < 10 ? ("0" + remainMinute) : ("" + remainMinute));
								time_second.setText(remainSecond < 10 ? ("0" + remainSecond) : ("" + remainSecond));
								time_hour.setText(remainHour < 10 ? ("0" + remainHour) : ("" + remainHour));
								if (remainHour == 0) {
									time_hour.setVisibility(View.GONE);
									tv_hour_dot.setVisibility(View.GONE);
								} else {
									time_hour.setVisibility(View.VISIBLE);
									tv_hour_dot.setVisibility(View.VISIBLE);
								}
								sendEmptyMessageDelayed(0, 1000);
							} else {
								// Past the end, control passes to message 1, which closes the
								// window. The chain stops because no delayed 0 is posted.
								sendEmptyMessage(1);
							}
							break;
						case 2:
							if (current < dinnerTsEnd && current >= dinnerTs) {
								// Same split, counted against the dinner end.
								long diff = (dinnerTsEnd - current) / 1000;
								remainSecond = (int) (diff % 60);
								diff /= 60;
								remainMinute = (int) (diff % 60);
								diff /= 60;
								remainHour = (int) diff;
								time_minite.setText(remainMinute < 10 ? ("0" + remainMinute) : ("" + remainMinute));
								time_second.setText(remainSecond < 10 ? ("0" + remainSecond) : ("" + remainSecond));
								time_hour.setText(remainHour < 10 ? ("0" + remainHour) : ("" + remainHour));
								if (remainHour == 0) {
									time_hour.setVisibility(View.GONE);
									tv_hour_dot.setVisibility(View.GONE);
								} else {
									time_hour.setVisibility(View.VISIBLE);
									tv_hour_dot.setVisibility(View.VISIBLE);
								}
								sendEmptyMessageDelayed(0, 1000);
							} else {
								sendEmptyMessage(1);
							}
							break;
						case 3:
							if (current < nightTsEnd && current >= nightTs) {
								// Same split, counted against the night end.
								long diff = (nightTsEnd - current) / 1000;
								remainSecond = (int) (diff % 60);
								diff /= 60;
								remainMinute = (int) (diff % 60);
								diff /= 60;
								remainHour = (int) diff;
								time_minite.setText(remainMinute < 10 ? ("0" + remainMinute) : ("" + remainMinute));
								time_second.setText(remainSecond < 10 ? ("0" + remainSecond) : ("" + remainSecond));
								time_hour.setText(remainHour < 10 ? ("0" + remainHour) : ("" + remainHour));
								if (remainHour == 0) {
									time_hour.setVisibility(View.GONE);
									tv_hour_dot.setVisibility(View.GONE);
								} else {
									time_hour.setVisibility(View.VISIBLE);
									tv_hour_dot.setVisibility(View.VISIBLE);
								}
								sendEmptyMessageDelayed(0, 1000);
							} else {
								sendEmptyMessage(1);
							}
							break;
						default:
							sendEmptyMessage(1);
							break;
						}
					}
					else {
						sendEmptyMessage(1);
					}
					break;
				// Closes the window. It stops the tick chain and draws the button closed, keeping
				// currentWindow for the label colors.
				case 1:
					removeMessages(0);
					windowOpen = false;
					setQiangEnabled(false, currentWindow);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Posts a purchase for card's killId. It is skipped when there is no card or no logged-in
	 * user.
	 */
	@Click(R.id.tv_qiang)
	public void onQiangClick() {
		if (card == null) {
			return;
		}
		if (application.userInfo == null) return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("killId", card.getKillId()+"");
		ApiRequest<BaseResponse> request = new ApiRequest<BaseResponse>(
				activity, "https://api.bikeshare.example/v1.0/ebike/memberCard/killMemberCard",
				new ResponseCallback<BaseResponse>() {

					@Override
					public void onFailure(int resultCode) {
						showToast(getString(R.string.toast_connect_fail) + "("
								+ resultCode + ")");
					}

					@Override
					public void onSuccess(BaseResponse response) {
						if (response != null) {
							// 200 and 203 both load the unpaid card, and that lookup opens the pay
							// dialog. 204 opens the dialog directly in non-purchase mode. Any
							// other status shows the server message.
							switch (response.statusCode) {
							case 200:
								// 请求订单信息
								fetchNotPayCard();
								break;
							case 204:
								showPayDialog(false);
								break;
							case 203:
								fetchNotPayCard();
								break;
							default:
								showToast(response.message);
								break;
							}
						}
					}
				}, BaseResponse.class, params, "POST", true);
				
		request.addHeader("mobileNo", MyApplication.getInstance().userInfo.mobileNo);
		request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
		request.addHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
		RequestManager.getInstance().addRequest(request);
	}
}
