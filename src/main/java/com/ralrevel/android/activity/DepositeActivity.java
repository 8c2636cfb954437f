/*
 * Lets a logged-in user cover the deposit either by paying it directly or by buying a deposit card
 * from a list loaded from the server. The payDirectly flag and the adapter's selected position
 * together record the choice. Tapping a card row clears the flag and selects that row; tapping the
 * deposit block sets the flag and clears the selection to -1; each card-list load recomputes the
 * flag. onDepositClick acts on that choice: direct payment opens the payment screen for the
 * required deposit, while a card opens a confirm dialog. The dialog either consumes the card from
 * the balance or first sends the user to top up the shortfall. The top-up result returns through
 * onActivityResult, which refreshes the user info before closing the screen.
 */
package com.ralrevel.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.data.FreeDepositBean;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.FreeDepositeResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.MoneyUtil;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_deposite)
public class DepositeActivity extends BaseActivity implements RefreshListener {


    @ViewById
    public CustomScrollView scrollView;
    @ViewById
    public ListView listView;
    @ViewById
    public LinearLayout freeCardLayout;
    @ViewById
    public RelativeLayout depositLayout;
    @ViewById
    public LinearLayout depositInfoLayout;
    @ViewById
    public TextView priceText;


    /**
     * Created in checkLoginState. It reads freeDeposits directly, so any change to that list needs
     * notifyDataSetChanged.
     */
    public DepositeCardAdapter cardAdapter;
    /**
     * Null until the first successful card-list load. While it is null the adapter reports zero
     * rows.
     */
    List<FreeDepositBean> freeDeposits;
    /**
     * True means direct deposit payment is chosen. It starts true, and loadDepositConfig sets it
     * again on each load.
     */
    boolean payDirectly = true;


    /**
     * 用户使用减免卡
     */
    private void consumeDepositCard() {
        // Credentials for the request come from loginInfo, so without it nothing is sent.
        if (application == null || application.loginInfo == null) {
            showToast(getString(R.string.toast_need_login));
            return;
        }
        if (cardAdapter == null) {
            return;
        }
        // Uses the highlighted row as the card to consume. The position indexes freeDeposits,
        // which the adapter shows in the same order.
        FreeDepositBean bean = freeDeposits.get(cardAdapter.getSelectedPosition());
        if (bean == null) {
            return;
        }
        // Only the card id goes into the body; the credentials are added as parameters below.
        Map params = new HashMap();
        params.put("cardId", bean.getCardId() + "");

        ApiRequest<BaseResponse> request = new ApiRequest<>(activity, "https://api.ebike-service.example/v1.0/ebike/depositCard/depositCardConsume", new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                if (baseResponse != null) {
                    // Both 200 and 400 count as done: the message is shown, this screen closes,
                    // and any open card store screen is closed too. Other codes only show the
                    // message.
                    if (baseResponse.statusCode == 200 || baseResponse.statusCode == 400) {
                        ToastUtils.show(activity, baseResponse.message);
                        finish();
                        ActivityCollector.getInstance().finishActivity(CardStoreActivity_.class);
                    } else {
                        ToastUtils.show(activity, baseResponse.message);
                    }
                } else {
                    // A null body gets a generic toast and a log entry, and the screen stays open.
                    ToastUtils.show(activity, "onFail");
                    Logger.log("detail: data == null ");
                }
            }

            @Override
            public void onFailure(int error) {
                ToastUtils.show(activity, "onFail(" + error + ")");
            }
        }, BaseResponse.class, params, "POST", true);
        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * Refetches the user profile after a top-up. On a 200 with data it stores the profile in the
     * application and closes this screen through both finish and the activity collector. Without
     * loginInfo nothing is requested.
     */
    private void loadUserInfo(Context context) {
        if (application.loginInfo == null) {
            return;
        }
        String url = "https://api.ebike-service.example/v1.0/userInfo/getInfo";
        // The map stays empty; every parameter is added with addParam below.
        Map<String, String> params = new HashMap<>();
        ApiRequest<UserInfoResponse> request = new ApiRequest<>(context, url, new ResponseCallback<UserInfoResponse>() {
                    @Override
                    public void onSuccess(UserInfoResponse userInfoResponse) {
                        if (userInfoResponse != null && userInfoResponse.data != null && userInfoResponse.statusCode == 200) {
                            application.setUserInfo(userInfoResponse.data);
                            finish();
                            ActivityCollector.getInstance().finishActivity(DepositeActivity_.class);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode) {

                    }
                }, UserInfoResponse.class, params, "GET", true);
        request.addParam("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);

    }

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();

        setBarTitle(getString(R.string.deposit_eligibility));
        barHelper.setRightText(getString(R.string.buy_record));
        // The right bar button opens the card-and-coupon screen and passes position 1 as an int
        // extra.
        barHelper.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CardAndQuanActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
            }
        });

        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());

        // The adapter is set before any cards are loaded, so the list starts empty.
        listView.setAdapter(cardAdapter = new DepositeCardAdapter());
        // The deposit info block is visible only when user info and its config are present and
        // depositDisplay is true. Every other case hides it.
        if (application != null && application.userInfo != null) {
            UserInfo user = application.userInfo;
            if (user.config != null) {
                if (user.config.depositDisplay) {
                    depositInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    depositInfoLayout.setVisibility(View.GONE);
                }
            } else {
                depositInfoLayout.setVisibility(View.GONE);
            }
        } else {
            depositInfoLayout.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a card turns off direct payment, greys the deposit block and redraws
                // the list so only the tapped row is highlighted.
                payDirectly = false;
                depositLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));
                cardAdapter.setSelectedPosition(position);
                cardAdapter.notifyDataSetChanged();
            }
        });
        depositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDirectly = true;
                if(cardAdapter != null) {
                    // -1 matches no row in getView, so every card is drawn grey. It also makes the
                    // next list load keep direct payment.
                    cardAdapter.setSelectedPosition(-1);
                    cardAdapter.notifyDataSetChanged();
                }
                depositLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_select_color));
            }
        });
        // Example: a requireDeposit of 199 shows 199 followed by the unit string. Without a
        // config, the layout's own text is left.
        if(application.userInfo != null && application.userInfo.config != null) {
            priceText.setText(application.userInfo.config.requireDeposit + getString(R.string.price_unit1));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1999 is the request code used when a card purchase needs a top-up first. A successful
        // top-up refreshes user info; any other result shows a failure toast.
        if (requestCode == 1999) {
            if (resultCode == Activity.RESULT_OK) {
                loadUserInfo(activity);
            } else {
                ToastUtils.show(activity, getString(R.string.card_toast_fail));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(application != null && application.userInfo != null && application.userInfo.config != null) {
            // Cards load only when the config enables the card display and a user is logged in.
            // Otherwise the card section keeps its current visibility and payDirectly is
            // unchanged.
            if(application.userInfo.config.depositCardDisplay && !application.isNotLoggedIn()){
                loadDepositConfig();
            }
        }
    }

    @Click
    public void onDepositClick() {
        // Direct payment needs the config for the amount; without it the click does nothing.
        if (payDirectly) {
            if (application != null && application.userInfo != null && application.userInfo.config != null) {
                PayActivity_.createIntentBuilder(activity)
                        .setYajin(true)
                        .setMoney(application.userInfo.config.requireDeposit)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .start();
                // This screen closes as soon as the payment screen starts.
                finish();
            }
        } else {
            if (cardAdapter == null) {
                return;
            }
            // With the initial selection of 0, the first card is used when the user has not tapped
            // any row.
            FreeDepositBean bean = freeDeposits.get(cardAdapter.getSelectedPosition());
            if (bean == null) {
                return;
            }
            // The dialog shows the card title, the card price and the user info. Its finish
            // callback decides between paying from the balance and topping up first.
            final Dialog dialog = DialogUtil.showMonthPayDialog(activity, getString(R.string.desposit_card_title), bean.getActualPrice() + "", application.userInfo, new OrderCallback() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // top up the missing amount first when the balance is too low
                    if (bean.getActualPrice() > application.userInfo.balance) {
                        Intent intent = new Intent(activity, PayActivity_.class);
                        intent.putExtra("yajin", false);
                        intent.putExtra("chongZhi", true);
                        // The amount is MoneyUtil.subtract of the card price and the balance. The
                        // card id, the price and business type 6 are passed along with it.
                        intent.putExtra("money", MoneyUtil.subtract(bean.getActualPrice(), application.userInfo.balance));
                        intent.putExtra("depositCard", true);
                        intent.putExtra("depositCardId", bean.getCardId() + "");
                        intent.putExtra("price", bean.getActualPrice() + "");
                        intent.putExtra("businessType", 6);
                        // The result comes back to onActivityResult under request code 1999.
                        startActivityForResult(intent, 1999);
                    } else {
                        // A price equal to the balance also lands here, since the test above is
                        // strictly greater.
                        consumeDepositCard();
                    }
                }
            });
            // Skips showing the dialog if the activity is already finishing and has no window to
            // attach it to.
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Pull-to-refresh on the scroll view reloads the card list, and both callbacks in
     * loadDepositConfig end the refresh.
     */
    @Override
    public void onRefreshStart() {
        loadDepositConfig();
    }

    /**
     * Fetches the list of deposit cards, and from the outcome sets payDirectly and the visibility
     * of the card section.
     */
    public void loadDepositConfig() {
        //没有登录账号时，不执行此方法
        if(application.isNotLoggedIn()) {
            return;
        }
        String url = "https://api.ebike-service.example/v1.0/ebike/depositCard/depositCardConfigList";
        ApiRequest<FreeDepositeResponse> request = new ApiRequest<>(this, url, new ResponseCallback<FreeDepositeResponse>() {
            @Override
            public void onSuccess(FreeDepositeResponse freeDepositeResponse) {
                // Ending the refresh first closes the header on every response, including error
                // statuses.
                scrollView.finishRefresh();
                if (freeDepositeResponse != null && freeDepositeResponse.statusCode == 200) {
                    if (freeDepositeResponse.data != null && !freeDepositeResponse.data.isEmpty()) {
                        // A 200 with cards shows the card list and selects card payment unless the
                        // direct option was picked; no cards, another status or a network failure
                        // hides the list and falls back to direct payment.
                        payDirectly = cardAdapter.getSelectedPosition() < 0;
                        freeCardLayout.setVisibility(View.VISIBLE);
                        // The new list replaces the old one before the adapter is notified, so
                        // rows are drawn from the fresh data.
                        freeDeposits = freeDepositeResponse.data;
                        cardAdapter.notifyDataSetChanged();
                    } else {
                        payDirectly = true;
                        freeCardLayout.setVisibility(View.GONE);
                    }
                } else {
                    //直接支付
                    payDirectly = true;
                    freeCardLayout.setVisibility(View.GONE);
                    // A null response still hides the section but has no message to show.
                    if (freeDepositeResponse != null) showToast(freeDepositeResponse.message);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                //直接支付
                payDirectly = true;
                freeCardLayout.setVisibility(View.GONE);
                scrollView.finishRefresh();
            }
        }, FreeDepositeResponse.class, null, "GET", true);
        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    @Click
    public void onRuleClick(){
        // Picks the non-English or the English agreement page by app language, and opens it
        // without a share option.
        if(!application.isEnglish(activity)){
            WebViewActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .title(getResources().getString(R.string.titile_chong_zhi_xie_yi))
                    .showShare(false)
                    .url("http://www.ebike-service.example/protocol/recharge.html")
                    .start();
        }else{
            WebViewActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .title(getResources().getString(R.string.titile_chong_zhi_xie_yi))
                    .showShare(false)
                    .url("http://www.ebike-service.example/protocol/rechargeEn.html")
                    .start();
        }
    }

    /**
     * Holds one row's child views so a recycled row skips the view lookups. It is stored as the
     * row's tag.
     */
    class CardViewHolder {
        public TextView titleText;
        public TextView priceText;
        public TextView messageText;
        public TextView oldPriceText;
        public TextView giftText;
        public RelativeLayout cardLayout;
    }

    private class DepositeCardAdapter extends BaseAdapter {

        /**
         * Starts at 0, so the first card is highlighted on first display; -1 means no card is
         * selected.
         */
        private int selectedPosition = 0;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            // With no list yet the count is zero, so getView is never asked for rows before a
            // load.
            return freeDeposits == null ? 0 : freeDeposits.size();
        }

        @Override
        public Object getItem(int position) {
            return freeDeposits.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder holder;
            View cardView;
            // A null convertView means a new row is inflated and its holder attached. Otherwise
            // the recycled row's holder is reused.
            if (convertView == null) {
                holder = new CardViewHolder();
                cardView = View.inflate(DepositeActivity.this, R.layout.free_deposite_card_item_layout, null);
                holder.titleText = cardView.findViewById(R.id.tv_title);
                holder.priceText = cardView.findViewById(R.id.tv_price);
                holder.messageText = cardView.findViewById(R.id.tv_mess);
                holder.oldPriceText = cardView.findViewById(R.id.tv_old_price);
                holder.giftText = cardView.findViewById(R.id.tv_gift);
                holder.cardLayout = cardView.findViewById(R.id.layout);
                cardView.setTag(holder);
            } else {
                cardView = convertView;
                holder = (CardViewHolder) convertView.getTag();
            }
            FreeDepositBean bean = freeDeposits.get(position);
            holder.titleText.setText(bean.getTitle());
            // The gift line appears only when a coupon name exists. Example: 2 coupons of 5 give
            // the present text, 2, the sheet unit, 5, the price unit, then the name.
            if (TextUtils.isEmpty(bean.getCouponName())) {
                holder.giftText.setVisibility(View.GONE);
            } else {
                holder.giftText.setVisibility(View.VISIBLE);
                holder.giftText.setText(getString(R.string.present) + bean.getCouponNum() + getString(R.string.unit_zhang) + bean.getCouponAmount() + getString(R.string.price_unit1) + bean.getCouponName());
            }
            holder.priceText.setText(bean.getActualPrice() + getString(R.string.price_unit1));
            holder.messageText.setText(bean.getDays() + getString(R.string.day) + getString(R.string.deposit_next_half));
            holder.oldPriceText.setText(bean.getOriginPrice() + getString(R.string.price_unit1));
            // strike-through plus anti-alias
            holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // Every row's background is set on each call, so a recycled row never keeps the
            // previous highlight.
            if (position == selectedPosition) {
                holder.cardLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_select_color));
            } else {
                holder.cardLayout.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));
            }
            return cardView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
