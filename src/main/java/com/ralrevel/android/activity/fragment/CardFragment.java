/*
 * Shows the signed-in user's member cards in a pull-to-refresh list. Creating the view finds the
 * scroll view, list and empty-state label, attaches the adapter and starts a refresh. Each refresh
 * start issues one GET request carrying the user's mobile number, a device id and the access
 * token. The callback ends the refresh and then either replaces the shared cards list and notifies
 * the adapter, or shows the empty label. The adapter reads that same field on every draw and marks
 * each card as current or expired against the device clock.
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
import com.ralrevel.android.entity.data.MemberCardBean;
import com.ralrevel.android.entity.net.responseBean.MemberCardResponse;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.util.Collections;
import java.util.List;

public class CardFragment extends Fragment implements RefreshListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private CardAdapter adapter;

    private String mParam1;
    private String mParam2;

    CustomScrollView scrollView;
    ListView listView;
    /**
     * Null until the first non-empty successful response, then replaced as a whole on each one;
     * the adapter counts a null list as zero rows.
     */
    List<MemberCardBean> cards;
    TextView emptyView;

    public CardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CardFragment.
     */
    public static CardFragment newInstance(String param1, String param2) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Values kept in the arguments Bundle are what the framework hands back when it re-creates
        // the fragment, which is why they are not passed through a constructor.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every path through here or its callbacks calls finishRefresh, so the refresh header never
     * stays open after a load.
     */
    private void loadMemberCards(){
        // Nothing is requested while logged out, so neither callback below runs for this refresh;
        // it is ended here.
        if(MyApplication.getInstance().isNotLoggedIn()){
            scrollView.finishRefresh();
            return;
        }



        // The callback runs later, after the request is queued; the parameters below must be added
        // before addRequest.
        ApiRequest request = new ApiRequest<>(getActivity(),
                "https://api.rental.example/v1.0/ebike/userMemberCard/getUserMemberCardList",
                new ResponseCallback<MemberCardResponse>() {
                    @Override
                    public void onFailure(int errorCode) {
                        scrollView.finishRefresh();
                        // Any cards already loaded stay in the adapter; only the empty label is
                        // made visible.
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(MemberCardResponse response) {

                        // Called before the null check so a null response still closes the refresh
                        // header.
                        scrollView.finishRefresh();
                        if(response==null) return;

                        if(response.statusCode==200){
                            List<MemberCardBean> list = response.data;
                            // A null or empty list leaves the previously loaded cards in place and
                            // just shows the empty label.
                            if(list!=null && list.size()>0){
                                emptyView.setVisibility(View.GONE);
                                cards = response.data;
                                // Reverses the response list in place, so the rows come out in the
                                // opposite order to the server's: A, B, C is shown as C, B, A.
                                Collections.reverse(cards);
                                adapter.notifyDataSetChanged();
                            }else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // A non-200 status shows the server's message as a toast.
                            ToastUtils.show(getActivity(),response.message);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, MemberCardResponse.class, null, "GET", true);

        request.addParam("mobileNo", MyApplication.getInstance().userInfo.mobileNo);
        // The device id is "Android_" followed by the value from AppUtils.getVersionCode; if that
        // is 12 the parameter is "Android_12".
        String deviceId = "Android_"+ AppUtils.getVersionCode(MyApplication.getInstance());
        request.addParam("mobiledeviceId", deviceId);
        request.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);

        RequestManager.getInstance().addRequest(request);


    }

    /**
     * Needs the three view fields assigned, so it is called from onCreateView after the lookups.
     */
    private void initViews(){
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());

        // The adapter is set before any request can be sent, because the success callback calls
        // notifyDataSetChanged on it.
        listView.setAdapter(adapter = new CardAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Called last, so the refresh listener and adapter are already in place for any refresh it
        // starts.
        scrollView.autoRefresh();

    }

    /**
     * Each refresh reloads the whole list from the server; nothing is paged or merged.
     */
    @Override
    public void onRefreshStart() {
        loadMemberCards();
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

        // These lookups have to come before initViews, which uses all three fields.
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

    /**
     * Reads the fragment's cards field directly, so swapping that field and calling
     * notifyDataSetChanged is all that is needed to redraw.
     */
    private class CardAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return cards == null?0:cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder holder;
            // Standard row recycling: a holder is created once for each inflated row and stored as
            // its tag, so later binds skip findViewById.
            if(convertView==null){
                holder = new CardViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_member_card_layout, null);
                holder.showMoneyView = convertView.findViewById(R.id.showMoenyTv);
                holder.priceView =convertView.findViewById(R.id.tv_money);
                holder.messageView = convertView.findViewById(R.id.msgTv);
                holder.dateView = convertView.findViewById(R.id.dateTv);
                holder.tipView = convertView.findViewById(R.id.iv_tip);
                convertView.setTag(holder);
            }else{
                holder = (CardViewHolder) convertView.getTag();
            }

            MemberCardBean bean = cards.get(position);
            if(bean!=null){
                // The discount is multiplied by 10.0 before it is shown, so a discount of 0.5 is
                // displayed as 5.0.
                holder.messageView.setText(getString(R.string.member_privilage)+ getString(R.string.member_card_tip_1)+bean.getDiscount()*10.0 + getString(R.string.discount));
                holder.dateView.setText(bean.getStartTime()+" - " + bean.getEndTime());
                holder.priceView.setText(bean.getPrice()+getString(R.string.price_unit1));
                holder.showMoneyView.setText(getString(R.string.title_card));

                // Both ends are turned into epoch milliseconds so they can be compared with the
                // current time below.
                long startTimeMillis = DateUtils.parseDateToMillis(bean.getStartTime(),"");
                long endTimeMillis = DateUtils.parseDateToMillis(bean.getEndTime(),"");

                long nowMillis = System.currentTimeMillis();

                // The window is half-open: a card is current from its start time inclusive up to
                // but not including its end time. If now equals the end time, the card falls to
                // the expired branch.
                if(nowMillis>=startTimeMillis && nowMillis<endTimeMillis){
                    holder.priceView.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorAccent));
                    holder.tipView.setVisibility(View.GONE);
                    holder.tipView.setBackgroundResource(R.drawable.used);
                }else {
                    // Expired or not-yet-started cards show the tip image and get the grey price
                    // color. Both colors are set on every bind, so a recycled row never keeps the
                    // previous card's color.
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
    static  class  CardViewHolder{
        public TextView priceView;
        public TextView messageView;
        public TextView showMoneyView;
        public TextView dateView;

        public ImageView tipView;
    }
}
