/*
 * Shows the ride-count card offers that a logged-in user can buy, lets the user pick one, and runs
 * the purchase. On resume it asks the server for a card already in use, applies the feature switch
 * from the user config, and starts a pull refresh that loads the offer list into the adapter.
 * Tapping an item moves selectedIndex and the selected flags, then redraws the price text and the
 * list. Pay opens a confirmation dialog. On confirm the card is bought from the balance through
 * consumeCard, or a top-up payment screen is started for the shortfall. That screen's result under
 * request code 507 reloads user info and closes the host activities.
 */
package com.ralrevel.android.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.activity.MonthCardActivity;
import com.ralrevel.android.activity.PayActivity_;
import com.ralrevel.android.activity.WebViewActivity_;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.entity.data.ConfigBean;
import com.ralrevel.android.entity.data.RideNumBean;
import com.ralrevel.android.entity.data.RideNumRecord;
import com.ralrevel.android.entity.data.UserInfo;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.RideNumCardListResponse;
import com.ralrevel.android.entity.net.responseBean.RideNumUseResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.MoneyUtil;
import com.ralrevel.android.util.ToastUtils;
import com.fu.baseframe.log.Logger;
import com.widget.android.h.RefreshListener;
import com.widget.android.h.ReleaseListener;
import com.widget.android.view.CustomScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass. Use the {@link RideNumCardFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class RideNumCardFragment extends Fragment implements ReleaseListener, RefreshListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    public CustomScrollView scrollView;
    public ListView listView;
    public TextView goView;
    public TextView tipView;
    public TextView oldPriceView;
    public TextView priceView;

    /**
     * Assigned in onCreateView, so it stays null until the view exists; it holds the login and
     * user info that every request and the pay check read.
     */
    MyApplication app;

    public CardAdapter cardAdapter;
    /**
     * Replaced as a whole by each successful list load and read directly by CardAdapter; it is
     * null until the first load succeeds.
     */
    List<RideNumBean> cards;
    /**
     * Index into cards, reset to 0 on every list load; the pay click and updatePriceView both
     * index cards with it.
     */
    int selectedIndex = 0;

    /**
     * Set only by applyConfig from the user config; while false, the tip shows "not supported" and
     * the pay click refuses.
     */
    boolean limitCardEnabled = false; //是否开放该功能

    /**
     * Set by updateTipView from the in-use card response; while true, the pay click only shows an
     * already-bought toast.
     */
    boolean alreadyBought = false;

    public RideNumCardFragment() {
        // Required empty public constructor
    }

    /**
     * 加载正在使用的骑行卡信息
     */
    private void loadUsingCard() {
        // A response with data and status 200 means a card is in use and passes its end time to
        // the tip. Every other outcome, including network failure, counts as no card, which also
        // clears alreadyBought.
        if (app != null && app.loginInfo != null) {
            ApiRequest<RideNumUseResponse> usingRequest = new ApiRequest<RideNumUseResponse>(
                    getActivity(), "https://api.ebike-app.example/v1.0/ebike/limitCard/getUsingLimitCardInfo",
                    new ResponseCallback<RideNumUseResponse>() {
                        @Override
                        public void onSuccess(RideNumUseResponse data) {
                            if (data != null && data.data != null) {
                                if (data.statusCode == 200) {
                                    RideNumRecord card = data.data;
                                    updateTipView(true, card.getEndTime());
                                } else updateTipView(false, "");
                            } else {
                                updateTipView(false, "");
                                Logger.log("detail: data == null ");
                            }
                        }

                        @Override
                        public void onFailure(int error) {
                            updateTipView(false, "");
                        }
                    }, RideNumUseResponse.class, null, "POST", false);
            // Identity parameters are added after construction; the body map passed to the
            // constructor is null here.
            usingRequest.addParam("mobileNo", app.loginInfo.mobileNo);
            // The device id is "Android_" followed by the app version code, e.g. version code 42
            // gives "Android_42".
            usingRequest.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
            usingRequest.addParam("accessToken", app.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(usingRequest);
        } else
            ToastUtils.show(getActivity(), getResources().getString(R.string.toast_need_login));
    }

    /**
     * 消费骑行卡
     *
     * @param card
     */
    private void consumeCard(RideNumBean card) {
        // Requires a login; a null card returns without a request or toast.
        if (app != null && app.loginInfo != null) {
            if (card == null) return;
            Map<String, String> params = new HashMap<>();
            // The numeric card id is turned into a string by concatenation so it fits the String
            // map.
            params.put("cardId", card.getCardId() + "");

            ApiRequest<BaseResponse> request = new ApiRequest<BaseResponse>(getActivity()
                    , "https://api.ebike-app.example/v1.0/ebike/limitCard/limitCardConsume", new ResponseCallback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse data) {
                    if (data != null) {
                        // Status 200 or 400 both end the flow: the server message is toasted, the
                        // host activity finishes, and any open MonthCardActivity is closed through
                        // ActivityCollector. Other codes only toast the message and leave the
                        // screen open.
                        if (data.statusCode == 200 || data.statusCode == 400) {
                            ToastUtils.show(getActivity(), data.message);
                            getActivity().finish();
                            ActivityCollector.getInstance().finishActivity(MonthCardActivity.class);
                        }else {
                            ToastUtils.show(getActivity(), data.message);
                        }
                    } else {
                        // A null parsed response is reported with a plain failure toast.
                        ToastUtils.show(getActivity(), "onFail");
                        Logger.log("detail: data == null ");
                    }
                }

                @Override
                public void onFailure(int error) {
                    ToastUtils.show(getActivity(), "onFail(" + error + ")");
                }
            }, BaseResponse.class, params, "POST", true);
            request.addParam("mobileNo", app.loginInfo.mobileNo);
            request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
            request.addParam("accesstoken", app.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(request);

        } else {
            ToastUtils.show(getActivity(), getString(R.string.toast_need_login));
            return;
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RideNumCardFragment.
     */
    public static RideNumCardFragment newInstance(String param1, String param2) {
        // Arguments go through setArguments so they survive the fragment being recreated by the
        // system.
        RideNumCardFragment fragment = new RideNumCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is created with the public constructor instead of
        // newInstance.
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_month_card_layout, container, false);

        // These view references are used later by async callbacks, so those callbacks assume the
        // view was created.
        scrollView = view.findViewById(R.id.sv);
        goView = view.findViewById(R.id.tv_go);
        listView = view.findViewById(R.id.listView);
        tipView = view.findViewById(R.id.tv_tip);
        oldPriceView = view.findViewById(R.id.price_old);
        priceView = view.findViewById(R.id.price);

        // Fetched here rather than in onCreate; onResume and all listeners rely on it being set.
        app = MyApplication.getInstance();
        view.findViewById(R.id.pay_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without loaded user config the tap does nothing. Otherwise it passes the
                // selected card, or null for an empty list, which showBuyDialog ignores.
                if (app != null && app.userInfo != null && app.userInfo.config != null) {
                    if (limitCardEnabled) {
                        if (alreadyBought) {
                            ToastUtils.show(getActivity(), getString(R.string.already_buy_ride_num_card));
                        } else
                            showBuyDialog(cards == null || cards.isEmpty() ? null : cards.get(selectedIndex));
                    } else {
                        ToastUtils.show(getActivity(), getResources().getString(R.string.not_support) + getString(R.string.ride_num_card));
                    }

                }
            }
        });

        // The rules page is chosen by the app language.
        view.findViewById(R.id.rule_Check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isEnglish(getActivity())) {
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.user_guide))
                            .showShare(false)
                            .url("http://www.ebike-app.example/protocol/carduse.html").start();
                } else {
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.user_guide))
                            .showShare(false)
                            .url("http://www.ebike-app.example/protocol/carduseEn.html").start();
                }
            }
        });

        // Refresh events come back to onRefreshStart and onPullRelease, which both call
        // loadCardList.
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());
        listView.setAdapter(cardAdapter = new CardAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order matters: the index must change before selectCard, and the flags must
                // change before the adapter redraws the row backgrounds.
                selectedIndex = position;
                selectCard(position);
                updatePriceView();
                if (cardAdapter != null) cardAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Only the parameter's null check uses it; the switch itself is read from app.userInfo.config.
     * With the module off, the tip text replaces anything updateTipView showed.
     */
    private void applyConfig(ConfigBean config) {
        if (config != null) {

            if (!app.userInfo.config.limitCardDisplay){ //不开放骑行卡模块
                limitCardEnabled = false;
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getString(R.string.not_support)+getString(R.string.ride_num_card));
            }else {
                limitCardEnabled = true;
                tipView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // The in-use card query runs on every resume, so a purchase made elsewhere updates
        // alreadyBought.
        super.onResume();
        loadUsingCard();

        if (app != null && app.userInfo != null && app.userInfo.config != null) {
            applyConfig(app.userInfo.config);
        }
        // autoRefresh runs only when logged in; it ends in loadCardList through the refresh
        // listener.
        if (!app.isNotLoggedIn()) scrollView.autoRefresh();

    }

    /**
     * Needs selectedIndex to be within cards. The text becomes the buy label plus the card title
     * and a comma, and the actual price plus the unit string.
     */
    private void updatePriceView() {

        if (cards != null && cards.size() > 0) {
            RideNumBean selectedBean = cards.get(selectedIndex);
            if (selectedBean != null) {
                oldPriceView.setText(getString(R.string.buy) + selectedBean.getTitle() + ",");
                priceView.setText(selectedBean.getActualPrice() + getString(R.string.price_unit1));
            }
        }

    }

    /**
     * Both refresh gestures run the same list load.
     */
    @Override
    public void onRefreshStart() {
        loadCardList();
    }

    @Override
    public void onPullRelease() {
        loadCardList();
    }

    /**
     * Returns before any request when not logged in.
     */
    public void loadCardList() {
        if (app.isNotLoggedIn()) return;
        ApiRequest<RideNumCardListResponse> request = new ApiRequest<RideNumCardListResponse>(
                getActivity(), "https://api.ebike-app.example/v1.0/ebike/limitCard/getLimitCardConfigList",
                new ResponseCallback<RideNumCardListResponse>() {
                    @Override
                    public void onSuccess(RideNumCardListResponse data) {
                        // finishRefresh runs before the null check so the refresh indicator stops
                        // even on an empty response.
                        scrollView.finishRefresh();
                        if (data == null) return;

                        // With status 200 and a list, the list is replaced and the first card is
                        // reselected, so an earlier selection is lost on every refresh. Other
                        // codes toast the message and keep the old list.
                        if (data.statusCode == 200) {
                            if (data.data != null) {
                                cards = data.data;
                                selectedIndex = 0;
                                selectCard(0);
                                updatePriceView();
                                cardAdapter.notifyDataSetChanged();
                            }

                        } else ToastUtils.show(getActivity(), data.message);
                    }

                    @Override
                    public void onFailure(int error) {
                        scrollView.finishRefresh();
                    }
                }, RideNumCardListResponse.class, null, "POST", true);

        request.addParam("mobileNo", app.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
        request.addParam("accesstoken", app.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);

    }

    /**
     * Reads the fragment's cards field directly, so every replacement of that field must be
     * followed by notifyDataSetChanged.
     */
    private class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards == null ? 0 : cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder holder = null;
            View view = convertView;
            // Standard holder reuse: a new row is inflated only when there is no view to recycle.
            if (view == null) {
                holder = new CardViewHolder();
                view = View.inflate(getActivity(), R.layout.month_card_item_layout, null);
                holder.titleView = view.findViewById(R.id.right_title);
                holder.messageView = view.findViewById(R.id.right_message);
                holder.moneyView = view.findViewById(R.id.right_money);
                holder.oldMoneyView = view.findViewById(R.id.right_money_old);
                holder.discountView = view.findViewById(R.id.tv_discount);
                holder.containerView = view.findViewById(R.id.linearLayout);
                view.setTag(holder);
            } else holder = (CardViewHolder) view.getTag();
            RideNumBean card = cards.get(position);
            // Every row sets its background, so a recycled row never keeps the previous card's
            // selection look.
            if (card.isSelected()) {
                holder.containerView.setBackgroundResource(R.drawable.card_choose_shape);
            } else
                holder.containerView.setBackgroundResource(R.drawable.card_unchoose_shape);

            holder.titleView.setText(card.getTitle());
            // Builds two lines: the ride count with the per-ride minute limit, then the validity
            // in days.
            holder.messageView.setText(getString(R.string.text_access_use) + card.getCount() + getString(R.string.ci)
                    + "(" + getString(R.string.every_limit) + card.getTime() + getString(R.string.minite_unit)
                    + ")" + "\n" + getString(R.string.ci_and_valid_time) + card.getDays() + getString(R.string.day));
            // A zero original price hides the old-price view with INVISIBLE, so the row keeps its
            // space. Otherwise the old price is shown struck through.
            if (card.getOriginPrice() == 0) holder.oldMoneyView.setVisibility(View.INVISIBLE);
            else {
                holder.oldMoneyView.setVisibility(View.VISIBLE);
                holder.oldMoneyView.setText("￥" + card.getOriginPrice());
                // setFlags replaces all paint flags, so only strikethrough and anti-alias are set.
                holder.oldMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
            holder.moneyView.setText("￥" + card.getActualPrice());
            // The discount badge is hidden for every card.
            holder.discountView.setVisibility(View.INVISIBLE);

            return view;
        }

    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    class CardViewHolder {
        public TextView titleView, messageView, moneyView, oldMoneyView, discountView;
        public LinearLayout containerView;

    }

    /**
     * Sets the flag on the given position and clears it on all others. With 3 cards and position 1
     * the flags become false, true, false. With zero or one card it returns and leaves the flags
     * as they are.
     */
    public void selectCard(int position) {
        if (cards == null || cards.size() <= 1) return;
        for (int i = 0; i < cards.size(); i++) {
            if (position == i) cards.get(i).setSelected(true);
            else cards.get(i).setSelected(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 507 matches the request code used when the top-up screen is started in showBuyDialog;
        // other request codes are ignored.
        if (requestCode == 507) {
            if (resultCode == Activity.RESULT_OK) {
                refreshUserInfo(getActivity());
            } else {
                ToastUtils.show(getActivity(), getString(R.string.card_toast_fail));
            }
        }

    }

    /**
     * An empty body map is sent, and the identity fields are added as parameters. Only status 200
     * with data stores the new user info and closes the host activities; failures are ignored.
     */
    public void refreshUserInfo(Context context) {
        if (app.loginInfo == null) return;
        Map<String, String> map = new HashMap<>();
        ApiRequest<UserInfoResponse> request = new ApiRequest<UserInfoResponse>(
                context, "https://api.ebike-app.example/v1.0/userInfo/getInfo",
                new ResponseCallback<UserInfoResponse>() {
                    @Override
                    public void onSuccess(UserInfoResponse data) {
                        if (data != null) {
                            if (data.data != null) {
                                if (data.statusCode == 200) {
                                    UserInfo info = data.data;
                                    app.setUserInfo(info);
                                    getActivity().finish();
                                    ActivityCollector
                                            .getInstance()
                                            .finishActivity(MonthCardActivity.class);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int error) {

                    }
                }, UserInfoResponse.class, map, "GET", true);
        request.addParam("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
        request.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * 显示购买骑行卡对话框
     */
    public void showBuyDialog(final RideNumBean bean) {
        // A null card means nothing to buy, so no dialog appears.
        if (bean == null) return;
        if (app != null && app.userInfo != null) {
            Dialog dialog = DialogUtil.showMonthPayDialog(getActivity(), bean.getTitle()
                    , bean.getActualPrice() + "", app.userInfo, new OrderCallback() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The price is parsed from the string form of getActualPrice so it can
                            // be compared with the balance as a double.
                            double price = Double.parseDouble(bean.getActualPrice() + "");
                            // 余额不足时先跳转充值支付
                            if (price > app.userInfo.balance) {
                                Intent intent = new Intent(getActivity(), PayActivity_.class);
                                intent.putExtra("yajin", false);
                                intent.putExtra("chongZhi", true);
                                intent.putExtra("money", MoneyUtil.subtract(price, app.userInfo.balance));
                                //是否是骑行次数卡支付
                                intent.putExtra("cardNumPay", true);
                                intent.putExtra("id", bean.getCardId());
                                intent.putExtra("price", String.valueOf(bean.getActualPrice()));
                                intent.putExtra("businessType", 7); //业务类型
                                // The result comes back to onActivityResult under 507, which
                                // reloads user info on success.
                                startActivityForResult(intent, 507);
                            } else {
                                //余额足够，直接消费购买骑行卡
                                consumeCard(bean);
                            }
                        }
                    });

            // The dialog is shown only while the fragment is attached to its activity.
            if (isAdded()) dialog.show();

        }

    }


    /**
     * 更新底部的提示文字
     * @param alreadyBuy 是否已经购买了骑行卡
     * @param date 骑行卡到期时间
     */
    public void updateTipView(boolean alreadyBuy, String date) {
        // The flag is stored before the visibility logic, so the pay click sees it even when the
        // feature is off. With the feature on, a bought card shows its expiry text and no card
        // hides the tip. With the feature off, the tip always shows "not supported".
        alreadyBought = alreadyBuy;
        if (limitCardEnabled) { //如果骑行卡功能是打开的
            if (alreadyBuy) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(getResources().getString(R.string.mont_card_tip_dao_qi) + date);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {//如果骑行卡功能已关闭，提示用户
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(getResources().getString(R.string.not_support) + getString(R.string.ride_num_card));
        }
    }


}
