/*
 * Shows the logged-in user's consumption orders in a pull-to-refresh list. onCreateView binds the
 * views and caches the application instance, then initViews registers the fragment as the scroll
 * view's refresh listener, attaches the adapter and starts a refresh. A refresh start calls
 * loadOrders, which queues a GET request carrying the user's headers. Its callback ends the
 * refresh, replaces the shared orders list and notifies the adapter, which reads that same list
 * for row counts and contents. Tapping a row opens the order detail screen, and tapping a row's
 * path image opens the ride path screen.
 */
package com.ralrevel.android.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ralrevel.android.activity.OrderDetailActivity_;
import com.ralrevel.android.activity.RunPathActivity_;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.ConsumeOrder;
import com.ralrevel.android.entity.net.responseBean.ConsumeOrderResponse;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.util.HashMap;
import java.util.List;

public class HuaFragment extends Fragment implements RefreshListener {

    /**
     * These are filled only from the arguments bundle in onCreate, and no other code in this class
     * reads them.
     */
    private String param1;
    private String param2;

    public CustomScrollView scrollView;
    public ListView listView;
    public HuaOrderAdapter adapter;
    TextView emptyView;
    /**
     * This is shared between the request callback and the adapter. It is null until the first
     * successful load and is replaced as a whole, never merged.
     */
    List<ConsumeOrder> orders;

    /**
     * loadOrders reads the login state, mobile number and access token from this instance.
     */
    MyApplication app;

    private void initViews() {

        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());

        adapter = new HuaOrderAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list has no header rows, so the click position is the index into orders.
                ConsumeOrder order = (ConsumeOrder) adapter.getItem(position);
                // With CLEAR_TOP and NEW_TASK together, an existing detail activity in the task
                // has the activities above it closed instead of a second copy being stacked.
                OrderDetailActivity_.intent(getActivity()).setOrder(order).flags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            }
        });

        // This starts the first load as soon as the views are wired, with no pull from the user.
        scrollView.autoRefresh();

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HuaFragment.
     */
    public static HuaFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle so they survive fragment recreation;
        // onCreate reads them back under the same keys.
        HuaFragment fragment = new HuaFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRefreshStart() {
        loadOrders();
    }

    public void loadOrders() {

        // The headers below dereference userInfo and loginInfo, so no request is built without a
        // login.
        if (app.isNotLoggedIn()) {
            return;
        }

        // The map is empty, so the GET carries no query parameters.
        HashMap<String, String> params = new HashMap<>();
        ApiRequest<ConsumeOrderResponse> request = new ApiRequest<>(getActivity(),
                "https://api.bikeshare.example/v1.0/userInfo/getAccounts",
                new ResponseCallback<ConsumeOrderResponse>() {
                    @Override
                    public void onFailure(int errorId) {
                        scrollView.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ConsumeOrderResponse response) {
                        // A response whose status is not 200 shows the server message as a toast.
                        // A null response shows nothing. In both cases orders is left unchanged.
                        if (response == null || response.statusCode != 200) {
                            if (response != null) {
                                ToastUtils.show(getActivity(), response.message);
                            }
                            scrollView.finishRefresh();
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            scrollView.finishRefresh();
                            orders = response.data;
                            adapter.notifyDataSetChanged();
                            // For example, three orders give getCount 3 and hide the empty view.
                            // An empty or null list gives zero rows and shows it.
                            emptyView.setVisibility(orders == null || orders.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                },
                ConsumeOrderResponse.class, params, "GET", false);
        request.addHeader("mobileNo", app.userInfo.mobileNo);
        // For an app version code of 12 this header is "Android_12".
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(app));
        request.addHeader("accesstoken", app.loginInfo.accessToken);
        // The request is queued on the shared manager, and the callback above runs later when it
        // completes.
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor rather than
        // newInstance; both parameters then stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hua, container, false);
        scrollView = view.findViewById(R.id.sv);
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.tv_empty);

        // Set before initViews, whose automatic refresh reads it.
        app = MyApplication.getInstance();

        // initViews needs scrollView, listView, emptyView and app already assigned, so it runs
        // after all of them are set.
        initViews();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The adapter keeps no copy and reads the outer orders field directly, so assigning orders and
     * calling notifyDataSetChanged is enough to redraw.
     */
    private class HuaOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows before the first successful load.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            HuaOrderHolder holder = null;
            // A new row inflates its layout and stores its looked-up views in a holder as the tag.
            // A recycled row takes the holder back from the tag, which skips the lookups.
            if (view == null) {
                holder = new HuaOrderHolder();
                view = View.inflate(getActivity(), R.layout.order_item_layout, null);
                holder.priceText = view.findViewById(R.id.showMoenyTv);
                holder.statusText = view.findViewById(R.id.statusTv);
                holder.runTimeText = view.findViewById(R.id.runTime);
                holder.runDateText = view.findViewById(R.id.runDate);
                holder.pathImage = view.findViewById(R.id.pathImg);
                view.setTag(holder);
            } else {
                holder = (HuaOrderHolder) view.getTag();
            }
            final ConsumeOrder order = orders.get(position);
            // For example, a consume value of 2.5 shows as "2.5" followed by the price unit
            // string.
            holder.priceText.setText(order.consume + getString(R.string.price_unit));
            holder.runTimeText.setText(getString(R.string.ride_flag) + order.minutes + getString(R.string.minite_uni));
            holder.runDateText.setText(getString(R.string.ride_date) + order.endTime);

            // The listener is replaced on every bind, so a recycled row's image opens the path of
            // the order now shown in it.
            holder.pathImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RunPathActivity_.intentBuilder(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).
                            withOrder(order).start();
                }
            });
            return view;
        }
    }

    /**
     * Cached child views of one order row, kept as the row's tag.
     */
    class HuaOrderHolder {
        public TextView priceText;
        public TextView statusText;
        public TextView runTimeText;
        public TextView runDateText;
        public ImageView pathImage;
    }
}
