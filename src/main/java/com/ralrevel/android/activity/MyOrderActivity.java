/*
 * Lists the logged-in user's past rides in a pull-to-refresh list, and opens an order's detail or
 * its route from each row. checkLoginState only sets up the title, the scroll-view listener and
 * the adapter. Loading starts from onResume, and both scroll-view callbacks call loadOrders again.
 * loadOrders sends an authenticated GET and, on a 200 response, replaces orders and refreshes the
 * adapter, which reads that shared field for every row.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.ConsumeOrder;
import com.ralrevel.android.entity.net.responseBean.ConsumeOrderResponse;
import com.ralrevel.android.util.AppUtils;
import com.widget.android.h.RefreshListener;
import com.widget.android.h.ReleaseListener;
import com.widget.android.view.CustomScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_layout)
public class MyOrderActivity extends BaseActivity implements ReleaseListener, RefreshListener {

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.history_ride));
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());
        listView.setAdapter(adapter = new OrderAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The item comes from the adapter, which reads orders at the same position. It
                // goes to the detail screen with flags that start it in a new task and clear
                // activities above an existing instance.
                ConsumeOrder orderInfo = (ConsumeOrder) adapter.getItem(pos);
                OrderDetailActivity_.intent(MyOrderActivity.this).setOrder(orderInfo)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .start();
            }
        });
    }

    @ViewById
    public CustomScrollView scrollView;

    @ViewById
    public ListView listView;

    @ViewById(R.id.tv_empty)
    TextView emptyView;

    public OrderAdapter adapter;

    List<ConsumeOrder> orders;

    /**
     * Both scroll-view callbacks reload the whole list.
     */
    @Override
    public void onPullRelease() {
        loadOrders();
    }

    @Override
    public void onRefreshStart() {
        loadOrders();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the detail or route
        // screens. Without a login nothing is requested, and the list keeps its previous state.
        if (!application.isNotLoggedIn())
            scrollView.autoRefresh();
    }


    /**
     * 加载全部订单
     */
    @SuppressWarnings("Convert2Diamond")
    public void loadOrders() {

        // Without a login the method returns silently, leaving the refresh state and the empty
        // view untouched.
        if (application.isNotLoggedIn()) return;

        boolean isRefreshList = false;
        // An empty parameter map is passed with the GET request.
        Map<String, Object> postParam = new HashMap<String, Object>();
        final ApiRequest<ConsumeOrderResponse> request = new ApiRequest<ConsumeOrderResponse>(
                this,
                "https://api.bikeshare.example/v1.0/userInfo/getAccounts",
                new ResponseCallback<ConsumeOrderResponse>() {
                    @Override
                    public void onSuccess(ConsumeOrderResponse response) {
                        if (response != null && response.statusCode == 200) {
                            scrollView.finishRefresh();
                            // The new data replaces orders even when it is null. An empty or null
                            // list gives zero rows and shows the empty view; two orders give two
                            // rows and hide it.
                            orders = response.data;
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(orders == null || orders.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            // Any non-200 status keeps the previous orders, toasts the server
                            // message when a response exists, and shows the empty view.
                            if (response != null) showToast(response.message);
                            scrollView.finishRefresh();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        scrollView.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }, ConsumeOrderResponse.class,
                postParam, "GET", isRefreshList);
        request.addHeader("mobileNo", application.userInfo.mobileNo);
        // The device id has the form Android_ plus the version code, for example Android_12.
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(MyOrderActivity.this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }


    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows while orders is null, so getItem and getView are never reached before the
            // first load.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderViewHolder holder;
            View view;
            // Inflated rows cache their views in an OrderViewHolder stored as the tag; recycled
            // rows reuse it without new lookups.
            if (convertView == null) {
                holder = new OrderViewHolder();
                view = View.inflate(MyOrderActivity.this, R.layout.order_item_layout, null);
                holder.moneyTv = view.findViewById(R.id.showMoenyTv);
                holder.statusTv = view.findViewById(R.id.statusTv);
                holder.runTimeTv = view.findViewById(R.id.runTime);
                holder.runDateTv = view.findViewById(R.id.runDate);
                holder.pathImg = view.findViewById(R.id.pathImg);
                view.setTag(holder);
            } else {
                holder = (OrderViewHolder) convertView.getTag();
                view = convertView;
            }
            final ConsumeOrder order = orders.get(position);
            // The money line is the consume value followed by the price unit string. The ride time
            // is the ride label, the minutes and the minute unit, and the date line uses endTime.
            holder.moneyTv.setText(order.consume + getString(R.string.price_unit));
            holder.runTimeTv.setText(getString(R.string.ride_flag) + order.minutes + getString(R.string.minite_uni));
            holder.runDateTv.setText(getString(R.string.ride_date) + order.endTime);
            // The listener is replaced on every bind and captures this position's order. A
            // recycled row therefore opens the route of the order it currently shows.
            holder.pathImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RunPathActivity_.intentBuilder(MyOrderActivity.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).withOrder(order).start();
                }
            });
            return view;
        }
    }

    class OrderViewHolder {
        public TextView moneyTv;
        public TextView statusTv;
        public TextView runTimeTv;
        public TextView runDateTv;
        public ImageView pathImg;
    }

}
