/*
 * Shows the signed-in user's deposit cards in a pull-to-refresh list built like the member card
 * list. onCreateView finds the views, sets up the adapter and starts a refresh. Each refresh start
 * sends one GET request with the mobile number, device id and access token. The callback closes
 * the refresh, then either stores the returned list reversed in the shared deposits field and
 * notifies the adapter, or shows the empty label. The adapter formats each card's start and end
 * timestamps with formatTime and compares them with the device clock to mark the card as current
 * or expired.
 */
package com.ralrevel.android.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DateUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.DepositCardInfo;
import com.ralrevel.android.entity.net.responseBean.DepositHistoryResponse;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DepositCardFragment extends Fragment implements RefreshListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private DepositCardAdapter adapter;

    private String mParam1;
    private String mParam2;

    CustomScrollView scrollView;
    ListView listView;
    /**
     * Null before the first successful non-empty response; the adapter reports zero rows until it
     * is set.
     */
    List<DepositCardInfo> deposits;
    TextView emptyView;

    public DepositCardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DepositCardFragment.
     */
    public static DepositCardFragment newInstance(String param1, String param2) {
        DepositCardFragment fragment = new DepositCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Keeping the values in the arguments Bundle lets them come back when the framework
        // re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On every path, early return or either callback, finishRefresh is called, so the refresh
     * header closes.
     */
    private void loadDeposits(){
        // Nothing is requested while logged out, so neither callback below runs; the refresh is
        // ended here.
        if(MyApplication.getInstance().isNotLoggedIn()){
            scrollView.finishRefresh();
            return;
        }



        // The callback runs after the request is queued at the end of this method; the parameters
        // below have to be added first.
        ApiRequest request = new ApiRequest<>(getActivity(),
                 "https://api.rental.example/v1.0/ebike/depositCard/getUserDepositCardList",
                new ResponseCallback<DepositHistoryResponse>() {
                    @Override
                    public void onFailure(int errorCode) {
                        scrollView.finishRefresh();
                        // Cards loaded earlier stay in the adapter; the failure only shows the
                        // empty label.
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(DepositHistoryResponse response) {

                        // Closing the refresh header comes before the null check, so a null
                        // response still ends it.
                        scrollView.finishRefresh();
                        if(response==null) return;

                        if(response.statusCode==200){
                            List<DepositCardInfo> list = response.data;
                            // A null or empty list shows the empty label and leaves any earlier
                            // cards on screen.
                            if(list!=null && list.size()>0){
                                emptyView.setVisibility(View.GONE);
                                deposits = response.data;
                                // The list is reversed in place, so the last card the server sends
                                // becomes the first row.
                                Collections.reverse(deposits);
                                adapter.notifyDataSetChanged();
                            }else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // A non-200 status shows the server's message in a toast.
                            ToastUtils.show(getActivity(),response.message);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, DepositHistoryResponse.class, null, "GET", true);

        request.addParam("mobileNo", MyApplication.getInstance().userInfo.mobileNo);
        // The device id is "Android_" plus the value from AppUtils.getVersionCode, e.g.
        // "Android_12" for 12.
        String deviceId = "Android_"+ AppUtils.getVersionCode(MyApplication.getInstance());
        request.addParam("mobiledeviceId", deviceId);
        request.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);

        RequestManager.getInstance().addRequest(request);


    }

    private void initViews(){
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());

        // The adapter must exist before any response comes back, because onSuccess notifies it.
        listView.setAdapter(adapter = new DepositCardAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Called last, with the listener and adapter already set up.
        scrollView.autoRefresh();

    }

    @Override
    public void onRefreshStart() {
        // Each refresh fetches the full list again from the server.
        loadDeposits();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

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
        View fragmentView =  inflater.inflate(R.layout.fragment_card_list, container, false);

        // These lookups must come before initViews, which uses all three fields.
        scrollView = fragmentView.findViewById(R.id.csv);
        listView = fragmentView.findViewById(R.id.listView);
        emptyView = fragmentView.findViewById(R.id.tv_empty);

        initViews();

        return fragmentView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Converts a UTC timestamp to "yyyy-MM-dd HH:mm:ss"; returns an empty string if it can't be parsed.
    public String formatTime(String time){

        // Stays empty unless both the parse and the format succeed.
        String result="";


        // The "SSS" part requires three fraction digits, and "ZZZ" expects a numeric offset such
        // as +0000 at the end of the text. New instances are made on each call, so no format
        // object is shared between rows.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");
        // No time zone is set on the output format, so the result is in the device's default zone:
        // an input of 10:00 with offset +0000 prints as 18:00 on a device set to UTC+8.
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = inputFormat.parse(time);
            result = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Reads the fragment's deposits field directly, so replacing that field and notifying the
     * adapter is enough to redraw.
     */
    private class DepositCardAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return deposits == null?0:deposits.size();
        }

        @Override
        public Object getItem(int position) {
            return deposits.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DepositCardViewHolder holder;
            // A holder is created only for newly inflated rows and stored as the tag; recycled
            // rows read it back.
            if(convertView==null){
                holder = new DepositCardViewHolder();
                // Uses the same row layout and view ids as the member card list.
                convertView = View.inflate(getActivity(), R.layout.item_member_card_layout, null);
                holder.showMoneyView = convertView.findViewById(R.id.showMoenyTv);
                holder.priceView =convertView.findViewById(R.id.tv_money);
                holder.messageView = convertView.findViewById(R.id.msgTv);
                holder.dateView = convertView.findViewById(R.id.dateTv);
                holder.tipView = convertView.findViewById(R.id.iv_tip);
                convertView.setTag(holder);
            }else{
                holder = (DepositCardViewHolder) convertView.getTag();
            }

            DepositCardInfo bean = deposits.get(position);
            if(bean!=null){
                holder.messageView.setText(R.string.deposit_service);
                // Each end goes through formatTime, so a timestamp that cannot be parsed shows as
                // an empty string; if both fail, the row reads " - ".
                holder.dateView.setText(formatTime(bean.getStartTime())+" - " + formatTime(bean.getEndTime()));
                // The price shown is getConsume followed by the price unit string.
                holder.priceView.setText(bean.getConsume()+getString(R.string.price_unit1));
                holder.showMoneyView.setText(getString(R.string.desposit_card_title));

                // The start and end are converted to milliseconds from the formatted text, so the
                // validity check uses the same local times the row displays.
                long startTimeMillis = DateUtils.parseDateToMillis(formatTime(bean.getStartTime()),"");
                long endTimeMillis = DateUtils.parseDateToMillis(formatTime(bean.getEndTime()),"");

                long nowMillis = System.currentTimeMillis();

                // The window is half-open: current from the start time inclusive until just before
                // the end time, so a card whose end time equals now counts as expired.
                if(nowMillis>=startTimeMillis && nowMillis<endTimeMillis){
                    holder.priceView.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorAccent));
                    holder.tipView.setVisibility(View.GONE);
                    holder.tipView.setBackgroundResource(R.drawable.used);
                }else {
                    // Expired or not-yet-started cards show the tip image and get the grey price
                    // color. The price color is set in both branches, so a recycled row does not
                    // keep the last card's color.
                    holder.tipView.setVisibility(View.VISIBLE);
                    holder.tipView.setBackgroundResource(R.drawable.invalid);
                    holder.priceView.setTextColor(ContextCompat.getColor(getActivity(),R.color.gary));
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the five row views found when a row is first inflated.
     */
    static  class  DepositCardViewHolder{
        public TextView priceView;
        public TextView messageView;
        public TextView showMoneyView;
        public TextView dateView;

        public ImageView tipView;
    }
}
