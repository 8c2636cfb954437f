/*
 * Lists the user's ride-count card records and marks each as active or invalid. onCreateView looks
 * up the views and calls setupList, which installs the adapter and refresh listener and then
 * starts an automatic refresh. The refresh calls loadRecords, which replaces the records list in
 * reverse of the server's order and notifies RecordAdapter. The adapter builds each row from the
 * record's remaining count, per-ride limit, validity dates and amount paid. It colors the row by
 * whether rides remain and whether the current time falls inside that validity window.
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
import com.ralrevel.android.entity.data.RideNumRecord;
import com.ralrevel.android.entity.net.responseBean.RideNumRecordResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.DateUtils;
import com.ralrevel.android.util.ToastUtils;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass. Use the {@link RideNumCardRecordFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class RideNumCardRecordFragment extends Fragment implements
        RefreshListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    /**
     * Created in setupList; loadRecords notifies it after replacing records.
     */
    private RecordAdapter recordAdapter;

    /**
     * Null until the first non-empty load; the adapter reports 0 rows while it is null.
     */
    List<RideNumRecord> records;

    TextView emptyView;
    CustomScrollView scrollView;
    ListView recordList;

    public RideNumCardRecordFragment() {
        // Required empty public constructor
    }

    /**
     * 加载骑行卡记录列表
     */
    private void loadRecords() {
        // When logged out, the refresh indicator is stopped here because no callback will run to
        // stop it.
        if (MyApplication.getInstance().isNotLoggedIn()) {
            scrollView.finishRefresh();
            return;
        }
        ApiRequest<RideNumRecordResponse> request = new ApiRequest<RideNumRecordResponse>(
                getActivity(), "https://api.ebike-app.example/v1.0/ebike/limitCard/getUserLimitCardList",
                new ResponseCallback<RideNumRecordResponse>() {
                    @Override
                    public void onSuccess(RideNumRecordResponse data) {
                        // Each outcome stops the refresh first, including a null response.
                        scrollView.finishRefresh();
                        if (data == null) return;
                        if (data.statusCode == 200) {
                            List<RideNumRecord> list = data.data;
                            // An empty or missing list shows the empty view and leaves records
                            // unchanged.
                            if (list == null || list.size() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                records = data.data;
                                // Reverses the received list in place before the adapter reads it.
                                Collections.reverse(records);
                                recordAdapter.notifyDataSetChanged();
                            }
                        } else {

                            // A non-200 status toasts the server message and shows the empty view.
                            ToastUtils.show(getActivity(), data.message);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFailure(int error) {
                        scrollView.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }, RideNumRecordResponse.class, null, "POST", true);
        request.addParam("mobileNo", MyApplication.getInstance().loginInfo.mobileNo);
        // The version code here comes from the application context, so this line does not need the
        // fragment attached.
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(MyApplication
                .getInstance()));
        request.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * The refresh listener and adapter are set before autoRefresh, so the load it starts has a
     * target to notify.
     */
    private void setupList() {
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());
        recordList.setAdapter(recordAdapter = new RecordAdapter());

        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        scrollView.autoRefresh();
    }

    /**
     * Reads the fragment's records field directly; count is 0 while it is null.
     */
    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            RecordViewHolder holder = null;
            View coverView = view;
            // A new row is inflated only when there is no recycled view, and its holder is stored
            // in the tag.
            if (coverView == null) {
                holder = new RecordViewHolder();
                coverView = View.inflate(getActivity(), R.layout.item_member_card_layout, null);
                holder.countView = coverView.findViewById(R.id.showMoenyTv);
                holder.consumeView = coverView.findViewById(R.id.tv_money);
                holder.detailView = coverView.findViewById(R.id.msgTv);
                holder.dateView = coverView.findViewById(R.id.dateTv);
                holder.tipImage = coverView.findViewById(R.id.iv_tip);
                coverView.setTag(holder);
            } else holder = (RecordViewHolder) coverView.getTag();

            RideNumRecord recordItem = records.get(position);
            if (recordItem != null) {
                // The detail text shows the remaining ride count and the per-ride minute limit.
                holder.detailView.setText(getString(R.string.last_time) + recordItem.getCount() +
                        getString(R.string.ci) + "(" + getString(R.string.every_limit) +
                        recordItem.getTime() + getString(R.string.minite_unit) + ")");
                holder.dateView.setText(recordItem.getStartTime() + " - " + recordItem.getEndTime());
                holder.consumeView.setText(recordItem.getConsume() + getString(R.string.price_unit1));
                holder.countView.setText(getString(R.string.ride_num_card));
                // Start and end come from DateUtils and are compared with the current time in
                // milliseconds.
                long start = DateUtils.parseDateToMillis(recordItem.getStartTime(), "");
                long end = DateUtils.parseDateToMillis(recordItem.getEndTime(), "");
                long now = System.currentTimeMillis();
                // Each branch sets the badge visibility, badge image and amount color, so a
                // recycled row never keeps the previous record's state. No rides left means
                // invalid. Rides left with the current time in the half-open window [start, end)
                // means active, with the badge hidden. Otherwise it is invalid; e.g. 3 rides left
                // with an end time in the past shows as invalid.
                if (recordItem.getCount() <= 0) {
                    holder.tipImage.setVisibility(View.VISIBLE);
                    holder.tipImage.setBackgroundResource(R.drawable.invalid);
                    holder.consumeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gary));
                } else {
                    if (now >= start && now < end) {
                        holder.consumeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                        holder.tipImage.setVisibility(View.GONE);
                        holder.tipImage.setBackgroundResource(R.drawable.used);
                    } else {
                        holder.tipImage.setVisibility(View.VISIBLE);
                        holder.tipImage.setBackgroundResource(R.drawable.invalid);
                        holder.consumeView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gary));

                    }
                }


            }

            return coverView;
        }

    }

    /**
     * Static holder that caches the row's views in the view tag.
     */
    static class RecordViewHolder {
        public TextView countView, consumeView, detailView, dateView;
        public ImageView tipImage;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RideNumCardRecordFragment.
     */
    public static RideNumCardRecordFragment newInstance(String param1, String param2) {
        // Arguments go through setArguments so they survive the fragment being recreated by the
        // system.
        RideNumCardRecordFragment fragment = new RideNumCardRecordFragment();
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
        // Arguments are absent when the fragment is created with the public constructor.
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_list, container, false);
        // setupList needs these three views, so it runs only after they are looked up.
        scrollView = view.findViewById(R.id.csv);
        recordList = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.tv_empty);
        setupList();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Every refresh gesture reloads the whole record list.
     */
    @Override
    public void onRefreshStart() {
        loadRecords();
    }
}
