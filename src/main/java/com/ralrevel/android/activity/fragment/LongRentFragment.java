/*
 * Lists the logged-in user's long-term rental cards in a pull-to-refresh list. The flow matches
 * the order list: onCreateView binds the views, initViews wires the refresh listener and adapter
 * and then starts a refresh, and onRefreshStart calls loadRents. The request callback ends the
 * refresh and, only on status 200 with a non-empty list, replaces the shared rents list that the
 * adapter reads. Each row shows the card's date range and price, plus a title and day count chosen
 * by card type. It is also styled by whether the card is valid.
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
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.LongRentBean;
import com.ralrevel.android.entity.net.responseBean.LongRentResponse;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.util.List;

public class LongRentFragment extends Fragment implements RefreshListener {

    private String param1;
    private String param2;

    private LongRentAdapter adapter;
    CustomScrollView scrollView;
    ListView listView;
    TextView emptyView;

    /**
     * This is replaced only on a 200 response with a non-empty list. On an empty list, an error or
     * a failure, the rows already shown stay in place.
     */
    List<LongRentBean> rents;

    private void loadRents() {

         // Without a login no request is sent, because the headers need the stored mobile number
         // and access token; the refresh is ended here instead.
         if (MyApplication.getInstance().isNotLoggedIn()) {
           scrollView.finishRefresh();
           return;
         }

        // Unlike the order request, this one passes null parameters and true as its last argument.
        ApiRequest<LongRentResponse> request = new ApiRequest<>(getActivity(),
                "https://api.bikeshare.example/v1.0/ebike/longRent/userLongRentList",
                new ResponseCallback<LongRentResponse>() {
                    @Override
                    public void onFailure(int errorId) {
                        scrollView.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(LongRentResponse response) {
                        // The refresh ends first for every success outcome. A null response then
                        // returns with the list and empty view unchanged.
                        scrollView.finishRefresh();
                        if (response == null) return;
                        if (response.statusCode == 200) {
                            // An empty result shows the empty view but leaves rents as it was, so
                            // earlier rows can still be listed under it.
                            if (response.data == null || response.data.size() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                rents = response.data;
                                // rents is assigned before the notify, so the adapter's next
                                // getCount sees the new size.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // For a status other than 200, the server message is shown as a toast
                            // and the empty view is shown.
                            ToastUtils.show(getActivity(), response.message);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                },
                LongRentResponse.class, null, "GET", true);
        // These headers dereference the stored user and login info, which is why the login check
        // above comes first.
        request.addHeader("mobileNo", MyApplication.getInstance().userInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(MyApplication.getInstance()));
        request.addHeader("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);

    }

    private void initViews() {

        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());

        adapter = new LongRentAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });

        // This starts the first load right after the adapter and listener are in place.
        scrollView.autoRefresh();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LongRentFragment.
     */
    public static LongRentFragment newInstance(String param1, String param2) {
        // The parameters are stored in the arguments bundle under the keys that onCreate reads
        // back.
        LongRentFragment fragment = new LongRentFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onRefreshStart() {
        loadRents();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor, and both parameters
        // then stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_list, container, false);
        // This layout's refreshing scroll view uses the id csv.
        scrollView = view.findViewById(R.id.csv);
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.tv_empty);

        // initViews needs the three views above already bound.
        initViews();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The adapter reads the outer rents field directly, so a new list plus notifyDataSetChanged
     * redraws it.
     */
    private class LongRentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows before the first successful load.
            return rents == null ? 0 : rents.size();
        }

        @Override
        public Object getItem(int position) {
            return rents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LongRentHolder holder = null;
            // A new row stores its child views in a holder as the tag, and a recycled row reuses
            // that holder.
            if (view == null) {
                holder = new LongRentHolder();
                view = View.inflate(getActivity(), R.layout.item_member_card_layout, null);
                holder.titleText = view.findViewById(R.id.showMoenyTv);
                holder.priceText = view.findViewById(R.id.tv_money);
                holder.messageText = view.findViewById(R.id.msgTv);
                holder.dateText = view.findViewById(R.id.dateTv);
                holder.tipImage = view.findViewById(R.id.iv_tip);
                view.setTag(holder);
            } else {
                holder = (LongRentHolder) view.getTag();
            }
            LongRentBean rent = rents.get(position);
            // A null entry leaves the row showing whatever a recycled view last held.
            if (rent != null) {
                // The two times are joined as "start - end".
                holder.dateText.setText(rent.getStartTime() + " - " + rent.getEndTime());
                holder.priceText.setText(rent.getPrice() + getString(R.string.price_unit1));
                // The type is matched ignoring case, so "Day" or "DAY" selects the day card. Any
                // other type leaves the title and message text unchanged.
                if (rent.getLongRentType().equalsIgnoreCase("day")) {
                    holder.titleText.setText(getString(R.string.day_card));
                    // The day count is a prefix: "1" for day, "7" for week and "30" for month,
                    // each placed before the month_tip string.
                    holder.messageText.setText("1" + getString(R.string.month_tip));
                } else if (rent.getLongRentType().equalsIgnoreCase("week")) {
                    holder.titleText.setText(getString(R.string.week_card));
                    holder.messageText.setText("7" + getString(R.string.month_tip));
                } else if (rent.getLongRentType().equalsIgnoreCase("month")) {
                    holder.titleText.setText(getString(R.string.month_card));
                    holder.messageText.setText("30" + getString(R.string.month_tip));
                }
                // Both branches set visibility, image and price colour, so a recycled row never
                // keeps the styling of the card it showed before.
                if (rent.isValid()) {
                    holder.tipImage.setVisibility(View.GONE);
                    holder.tipImage.setBackgroundResource(R.drawable.used);
                    holder.priceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                } else {
                    holder.tipImage.setVisibility(View.VISIBLE);
                    holder.tipImage.setBackgroundResource(R.drawable.invalid);
                    holder.priceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gary));
                }
            }
            return view;
        }
    }

    /**
     * Cached child views of one card row; it is static, so it holds no reference to the fragment.
     */
    static class LongRentHolder {
        public TextView priceText;
        public TextView messageText;
        public TextView titleText;
        public TextView dateText;
        public ImageView tipImage;
    }
}
