/*
 * Shows a day, a week and a month riding card built from prices the server returns, tracks which
 * one the user has picked, and buys it either straight from the account balance or after a
 * recharge for the shortfall. onCreateView binds the views, the list adapter and the click
 * handlers and sets the shared `app` reference. onResume then checks the long-rent status, applies
 * the long-rent display flag from the user config and, when logged in, asks the scroll view to
 * refresh. The refresh callbacks reload the cards, which replaces `cards`, `selectedCard` and
 * `selectedIndex`. A purchase goes from the pay button to showPayDialog, then to consumeCard or to
 * a recharge screen whose result (request 505) leads to refreshUserInfo.
 */
package com.ralrevel.android.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.ralrevel.android.activity.MonthCardDetailActivity_;
import com.ralrevel.android.activity.PayActivity_;
import com.ralrevel.android.activity.WebViewActivity_;
import com.ralrevel.android.callback.OrderCallback;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DialogUtil;
import com.ralrevel.android.util.MoneyUtil;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.ConfigBean;
import com.ralrevel.android.entity.data.MonthCardBean;
import com.ralrevel.android.entity.data.MonthUsefulBean;
import com.ralrevel.android.entity.net.responseBean.BaseResponse;
import com.ralrevel.android.entity.net.responseBean.MonthListResponse;
import com.ralrevel.android.entity.net.responseBean.MonthUsefulBeanResponse;
import com.ralrevel.android.entity.net.responseBean.UserInfoResponse;
import com.fu.baseframe.log.Logger;
import com.widget.android.h.ReleaseListener;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the day, week and month riding cards and lets the user buy one.
 * Use the {@link MothCardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MothCardFragment extends Fragment implements ReleaseListener, RefreshListener {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Bound in onCreateView, so these views are null before the view exists, and any callback
     * touching them assumes it does.
     */
    public CustomScrollView scrollView;
    public TextView goButton;
    public ListView listView;
    public TextView tipText;
    public TextView oldPriceView;
    public TextView priceView;
    /**
     * Assigned in onCreateView. checkLongRent, consumeCard, showPayDialog and the pay click check
     * it for null, but loadCards, refreshUserInfo and onResume use it directly.
     */
    MyApplication app;

    /**
     * Position in `cards` that refreshPriceViews shows. loadCards resets it to 0 and a list click
     * sets it to the clicked row.
     */
    int selectedIndex = 0;
    /**
     * The card that would be bought. It stays null until the first successful load, and
     * showPayDialog does nothing while it is null.
     */
    MonthCardBean selectedCard;
    /**
     * Replaced as a whole list by loadCards and read directly by the adapter. It is null until the
     * first successful load, and the adapter then reports zero rows.
     */
    List<MonthCardBean> cards;
    public MonthCardAdapter adapter;
    /**
     * Last expiry state passed to updateTip.
     */
    boolean isExpired = false;
    /**
     * Set only by applyConfig from the config's longRentDisplay flag. updateTip reads it to choose
     * between the "not supported" tip and the expiry tip.
     */
    boolean longRentEnabled = false;

    public MothCardFragment() {
        // Required empty public constructor
    }

    /**
     * Asks the server whether the user has an active long-rent card. Status 200 hides the expiry
     * tip, and status 400 shows it with bean.endTime. Any other status with non-null data leaves
     * the tip as it is. A failure or a null body also calls updateTip(false, ""). When nobody is
     * logged in, only a toast is shown and no request is sent.
     */
    private void checkLongRent() {
        if (app != null && app.loginInfo != null) {
            ApiRequest<MonthUsefulBeanResponse> req = new ApiRequest<>(getActivity(), "https://api.ebike.example/v1.0/ebike/longRent/hasLongRent", new ResponseCallback<MonthUsefulBeanResponse>() {

                @Override
                public void onFailure(int errorCode) {
                    updateTip(false, "");
                }

                @Override
                public void onSuccess(MonthUsefulBeanResponse data) {
                    if (data != null && data.data != null) {
                        MonthUsefulBean bean = data.data;
                        // Status 400 here means expired, not a failed call, so it is the only
                        // branch that passes true.
                        if (data.statusCode == 200) {
                            updateTip(false, "");
                        } else if (data.statusCode == 400) {
                            updateTip(true, bean.endTime);
                        }
                    } else {
                        updateTip(false, "");
                        Logger.log("detail: data == null ");
                    }
                }
            }, MonthUsefulBeanResponse.class, null, "GET", false);

            // The same three headers (mobile number, version tag, access token) are attached to
            // every request in this class.
            req.addHeader("mobileNo", app.loginInfo.mobileNo);
            // Built from the app version code; for example, version code 12 gives "Android_12".
            req.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
            req.addHeader("accesstoken", app.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(req);
        } else {
            ToastUtils.show(getActivity(), getResources().getString(R.string.toast_need_login));
        }
    }


    /**
     * Posts the selected card's type ("day", "week" or "month", as set in loadCards) to the
     * consume endpoint. It dereferences selectedCard without a check and is only called from the
     * showPayDialog callback, which starts only after selectedCard was found non-null.
     */
    private void consumeCard() {
        if (app != null && app.loginInfo != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("longRentType", selectedCard.type);

            ApiRequest<BaseResponse> req = new ApiRequest<>(getActivity(), "https://api.ebike.example/v1.0/ebike/longRent/longRentConsume", new ResponseCallback<BaseResponse>() {
                @Override
                public void onFailure(int errorCode) {
                    ToastUtils.show(getActivity(), "onFail(" + errorCode + ")");
                }

                @Override
                public void onSuccess(BaseResponse data) {
                    if (data != null) {
                        // Both 200 and 400 show the server message and close the screens. Any
                        // other status shows the message and keeps the user here to try again.
                        if (data.statusCode == 200 || data.statusCode == 400) {
                            ToastUtils.show(getActivity(), data.message);
                            // Closes the hosting activity, then, through ActivityCollector, the
                            // tracked MonthCardActivity, so the user does not land back on the
                            // card list after buying.
                            getActivity().finish();
                            ActivityCollector.getInstance().finishActivity(MonthCardActivity.class);
                        } else {
                            ToastUtils.show(getActivity(), data.message);
                        }
                    } else {
                        ToastUtils.show(getActivity(), "onFail");
                        Logger.log("detail: data == null ");
                    }
                }
            }, BaseResponse.class, params, "POST", true);

            req.addHeader("mobileNo", app.loginInfo.mobileNo);
            req.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
            req.addHeader("accesstoken", app.loginInfo.accessToken);
            RequestManager.getInstance().addRequest(req);
        } else {
            showToast(getString(R.string.toast_need_login));
        }
    }

    /**
     * Caches one row's subviews. It is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        public TextView rightTitle;
        public TextView rightMessage;
        public TextView moneyView;
        public TextView discountView;
        public TextView oldMoneyView;
        public LinearLayout container;
    }

    /**
     * Reads the fragment's `cards` field directly, so any code that replaces or changes that list
     * must call notifyDataSetChanged for the rows to update.
     */
    private class MonthCardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against null because the adapter is set before the first load finishes.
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
            ViewHolder vh;
            // A new row is inflated only when the list has no recycled view to offer. Otherwise
            // the holder is taken from the view's tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.month_card_item_layout, null);
                vh.rightTitle = convertView.findViewById(R.id.right_title);
                vh.rightMessage = convertView.findViewById(R.id.right_message);
                vh.moneyView = convertView.findViewById(R.id.right_money);
                vh.oldMoneyView = convertView.findViewById(R.id.right_money_old);
                vh.discountView = convertView.findViewById(R.id.tv_discount);
                vh.container = convertView.findViewById(R.id.linearLayout);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            MonthCardBean cardBean = cards.get(position);
            // The border reflects the `selected` flag, which loadCards and setSelectedCard keep so
            // that at most one card has it.
            if (cardBean.selected) {
                vh.container.setBackgroundResource(R.drawable.card_choose_shape);
            } else {
                vh.container.setBackgroundResource(R.drawable.card_unchoose_shape);
            }
            vh.rightTitle.setText(cardBean.rightTile);
            vh.rightMessage.setText(cardBean.rightMessage);
            // price is already a string, so the yuan sign is simply prepended.
            vh.moneyView.setText("￥" + cardBean.price);

            // INVISIBLE rather than GONE keeps the row's layout the same whether or not an old
            // price exists.
            if (TextUtils.isEmpty(cardBean.priceOld)) {
                vh.oldMoneyView.setVisibility(View.INVISIBLE);
            } else {
                vh.oldMoneyView.setVisibility(View.VISIBLE);
                vh.oldMoneyView.setText(cardBean.priceOld);
                // setFlags replaces every paint flag, so only strike-through and anti-aliasing
                // remain on the old-price text.
                vh.oldMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

            // The discount label is hidden for every row.
            vh.discountView.setVisibility(View.INVISIBLE);
            return convertView;
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MothCardFragment.
     */
    public static MothCardFragment newInstance(String param1, String param2) {
        // The arguments go in a Bundle so that they survive the fragment being recreated.
        MothCardFragment fragment = new MothCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns when the passed config is null, but then reads the flag from app.userInfo.config.
     * onResume passes exactly that object and checks the userInfo chain first, so the read is
     * covered there.
     */
    private void applyConfig(ConfigBean config) {
        if (config == null) return;

        if (!app.userInfo.config.longRentDisplay) {
            longRentEnabled = false;
            tipText.setVisibility(View.VISIBLE);
            // The tip text joins two strings, the "not supported" text followed by the long-rent
            // card name.
            tipText.setText(getString(R.string.not_support) + getString(R.string.long_rent_card));
        } else {
            longRentEnabled = true;
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * Writes "buy" plus the card title and a comma into oldPriceView, and the price plus its unit
     * into priceView. With no cards it returns and leaves both views unchanged.
     */
    private void refreshPriceViews() {
        if (cards == null || cards.size() <= 0) {
            return;
        }
        // selectedIndex must be a valid position. Both of its writers keep it within the three
        // cards.
        MonthCardBean monthCardBean = cards.get(selectedIndex);
        if (monthCardBean != null) {
            oldPriceView.setText(getString(R.string.buy) + monthCardBean.rightTile + ",");
            priceView.setText(monthCardBean.price + getString(R.string.price_unit1));
        }

    }

    /**
     * Pull-release and refresh-start both reload the card list.
     */
    @Override
    public void onPullRelease() {
        loadCards();
    }

    @Override
    public void onRefreshStart() {
        loadCards();
    }

    /**
     * Returns at once when nobody is logged in. Otherwise it sends a GET for the prices, and a 200
     * reply with data rebuilds all three cards.
     */
    public void loadCards() {
        if (app.isNotLoggedIn()) return;
        ApiRequest<MonthListResponse> req = new ApiRequest<>(getActivity(), "https://api.ebike.example/v1.0/ebike/longRent/longRentList", new ResponseCallback<MonthListResponse>() {
            @Override
            public void onFailure(int errorCode) {
                // finishRefresh runs on every reply path, so the refresh header always closes,
                // even when the body is null.
                scrollView.finishRefresh();
            }

            @Override
            public void onSuccess(MonthListResponse data) {
                scrollView.finishRefresh();
                if (data == null) return;
                if (data.statusCode == 200) {
                    if (data.data != null) {
                        // The order day, week, month fixes positions 0, 1 and 2. Item clicks and
                        // the "index" extra sent to the detail screen rely on these positions.
                        ArrayList<MonthCardBean> list = new ArrayList();
                        MonthCardBean card = new MonthCardBean();
                        card.imageRes = R.drawable.ridingcard_day;
                        // The number is turned into text by concatenation. showPayDialog later
                        // parses that text back with Float.parseFloat.
                        card.price = data.data.dayPrice + "";
                        card.rightTile = getString(R.string.day_card);
                        card.type = "day";
                        card.rightMessage = getString(R.string.day_card_message);
                        card.monthDetail = getString(R.string.day_card_detail);
                        // Each reload makes the day card the selection again and drops any earlier
                        // choice. For example, picking the month card and then pulling to refresh
                        // selects the day card.
                        card.selected = true;
                        list.add(card);
                        selectedCard = card;
                        selectedIndex = 0;

                        card = new MonthCardBean();
                        card.imageRes = R.drawable.ridingcard_week;
                        card.price = data.data.weekPrice + "";
                        card.rightTile = getString(R.string.week_card);
                        card.type = "week";
                        card.rightMessage = getString(R.string.week_card_message);
                        card.monthDetail = getString(R.string.week_card_detail);
                        card.selected = false;
                        list.add(card);

                        card = new MonthCardBean();
                        card.imageRes = R.drawable.ridingcard_month;
                        card.price = data.data.monthPrice + "";
                        card.rightTile = getString(R.string.month_card);
                        card.type = "month";
                        card.rightMessage = getString(R.string.month_card_message);
                        card.monthDetail = getString(R.string.month_card_detail);
                        card.selected = false;
                        list.add(card);

                        cards = list;
                        // The adapter is notified before the price line is redrawn, so the list
                        // and the price views match the new selection.
                        adapter.notifyDataSetChanged();
                        refreshPriceViews();
                    }
                } else {
                    // A non-200 status shows the server message and keeps the old cards.
                    ToastUtils.show(getActivity(), data.message);
                }
            }
        }, MonthListResponse.class, null, "GET", true);

        req.addHeader("mobileNo", app.loginInfo.mobileNo);
        req.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
        req.addHeader("accesstoken", app.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(req);
    }


    /**
     * Called after a successful recharge. A 200 reply with data stores the new user info through
     * app.setUserInfo and closes this screen and MonthCardActivity. Failure is ignored. The
     * headers come from MyApplication.getInstance() rather than the `app` field.
     */
    public void refreshUserInfo(Context context) {
        if (app.loginInfo == null) return;
        // An empty parameter map; the request carries only the headers.
        HashMap params = new HashMap();
        ApiRequest<UserInfoResponse> req = new ApiRequest<>(context, "https://api.ebike.example/v1.0/userInfo/getInfo", new ResponseCallback<UserInfoResponse>() {
            @Override
            public void onFailure(int errorCode) {
            }

            @Override
            public void onSuccess(UserInfoResponse data) {
                if (data != null && data.data != null) {
                    if (data.statusCode == 200) {
                        app.setUserInfo(data.data);
                        getActivity().finish();
                        ActivityCollector.getInstance().finishActivity(MonthCardActivity.class);
                    }
                }
            }
        }, UserInfoResponse.class, params, "GET", true);

        req.addHeader("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        req.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
        req.addHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        RequestManager.getInstance().addRequest(req);
    }

    /**
     * Needs both a selected card and loaded user info, and otherwise does nothing. The dialog
     * shows the card title, the price and the user info, and its onFinish callback decides how to
     * pay.
     */
    public void showPayDialog() {
        if (selectedCard == null) return;
        if (app != null && app.userInfo != null) {
            Dialog dialog = DialogUtil.showMonthPayDialog(getActivity(), selectedCard.rightTile, selectedCard.price, app.userInfo, new OrderCallback() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    int retCode = 0;
                    // The price text is parsed on each confirmation; text that is not numeric
                    // makes Float.parseFloat throw NumberFormatException.
                    double notPayFloat = Float.parseFloat(selectedCard.price);
                    double notPay = (int) notPayFloat;
                    if (notPayFloat < notPay) {
                        retCode = -1;
                    } else if (notPayFloat == notPay) {
                        retCode = 0;
                    } else {
                        retCode = 1;
                    }
                    // Only a price strictly above the balance sends the user to recharge. For
                    // example, price 30 with balance 12.5 opens PayActivity_ with
                    // MoneyUtil.subtract(30, 12.5) as the amount. Price 30 with balance 30
                    // consumes the card directly.
                    if (notPayFloat > app.userInfo.balance) {
                        // Balance is not enough: recharge the missing amount first
                        Intent intent = new Intent(getActivity(), PayActivity_.class);
                        intent.putExtra("yajin", false);
                        intent.putExtra("chongZhi", true);
                        intent.putExtra("money", MoneyUtil.subtract(notPayFloat, app.userInfo.balance));
                        intent.putExtra("cardPay", true);
                        intent.putExtra("longRentType", selectedCard.type);
                        intent.putExtra("price", selectedCard.price);
                        intent.putExtra("businessType", 5);
                        // Request code 505 connects this screen's result to onActivityResult.
                        startActivityForResult(intent, 505);
                    } else {
                        consumeCard();
                    }
                }
            });
            // Showing a dialog on an activity that is already finishing can throw, so the dialog
            // is created but not shown in that case.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Sets `selected` on exactly the given position and clears it on the others. It returns
     * without changes when there are fewer than two cards. An index outside the list clears every
     * flag.
     */
    public void setSelectedCard(int index) {
        if (cards == null || cards.size() <= 1) return;
        for (int i = 0; i < cards.size(); i++) {
            if (index == i) {
                cards.get(i).selected = true;
            } else {
                cards.get(i).selected = false;
            }
        }
    }

    /**
     * Three outcomes: long rent disabled shows the "not supported" tip, whatever isExpired is.
     * Enabled and expired shows the expiry text followed by `time`. Enabled and not expired hides
     * the tip.
     */
    public void updateTip(boolean isExpired, String time) {
        // The parameter has the same name as the field, so `this.` is needed to store it.
        this.isExpired = isExpired;
        if (!longRentEnabled) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getResources().getString(R.string.toast_not_support_ride_card));
        } else {
            if (isExpired && longRentEnabled) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getResources().getString(R.string.mont_card_tip_dao_qi) + time);
            } else {
                tipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toast helper bound to the hosting activity.
     */
    public void showToast(String msg) {
        ToastUtils.show(getActivity(), msg);
    }

    /**
     * Reacts only to request 505 from the recharge screen. RESULT_OK reloads the user info, which
     * then closes the screens. Any other result shows a failure toast. Other request codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 505) {
            if (resultCode == Activity.RESULT_OK) {
                refreshUserInfo(getActivity());
            } else {
                ToastUtils.show(getActivity(), getString(R.string.card_toast_fail));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Restores the factory arguments, if any were set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_month_card_layout, container, false);
        // Bound first so that the listeners and adapter below can refer to these fields.
        scrollView = view.findViewById(R.id.sv);
        goButton = view.findViewById(R.id.tv_go);
        listView = view.findViewById(R.id.listView);
        tipText = view.findViewById(R.id.tv_tip);
        oldPriceView = view.findViewById(R.id.price_old);
        priceView = view.findViewById(R.id.price);

        // The pay button needs a loaded config. When longRentDisplay is off it only shows the "not
        // supported" toast. When userInfo or config is missing, a click does nothing.
        view.findViewById(R.id.pay_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app != null && app.userInfo != null && app.userInfo.config != null) {
                    if (app.userInfo.config.longRentDisplay) {
                        showPayDialog();
                    } else {
                        ToastUtils.show(getActivity(), getString(R.string.not_support) + getString(R.string.long_rent_card));
                    }
                }
            }
        });

        view.findViewById(R.id.rule_Check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language decides whether the rules page is the Chinese or the English
                // version.
                if (!app.isEnglish(getActivity())) {
                    WebViewActivity_.intent(getActivity())
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.user_guide))
                            .option(false)
                            .url("http://www.ebike.example/protocol/carduse.html")
                            .start();
                } else {
                    WebViewActivity_.intent(getActivity())
                            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.user_guide))
                            .option(false)
                            .url("http://www.ebike.example/protocol/carduseEn.html")
                            .start();

                }
            }
        });

        // Set here, after the click listeners are created, but those listeners read `app` only
        // when clicked. onResume runs after this and relies on it being set.
        app = MyApplication.getInstance();
        // Registers the fragment as the scroll view's refresh listener, which connects
        // onRefreshStart and onPullRelease to loadCards.
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());
        // The adapter is kept in a field so that loadCards and item clicks can notify it.
        listView.setAdapter(adapter = new MonthCardAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only when `cards` is filled, so the position is a valid index here.
                selectedCard = cards.get(position);
                selectedIndex = position;
                // Flags are updated before the redraw so that the clicked card gets the chosen
                // border.
                setSelectedCard(position);
                refreshPriceViews();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The picked card's own page, where it can be bought too.
                Intent detail = new Intent(getActivity(), MonthCardDetailActivity_.class);
                // The position and the card are passed to the detail screen.
                detail.putExtra("index", position);
                detail.putExtra("bean", selectedCard);
                startActivity(detail);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on every return to the fragment. The long-rent check is queued first, then the display
     * flag is applied, then a refresh of the card list is requested if the user is logged in. The
     * check's reply reads longRentEnabled, so the flag set by applyConfig here decides which tip
     * appears.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkLongRent();
        if (app != null && app.userInfo != null && app.userInfo.config != null){
            applyConfig(app.userInfo.config);
        }
        if (!app.isNotLoggedIn()) {
            scrollView.autoRefresh();
        }
    }
}
