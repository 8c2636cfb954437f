/*
 * Shows the bikes at one station, identified by the "stationId" intent extra, in a pull-to-refresh
 * list. checkLoginState installs the adapter and starts an automatic refresh. Each refresh start
 * calls loadBikes, which posts the station id and, on success, replaces bikeInfos with the
 * server's list. BikeAdapter reads bikeInfos directly, so every change to that field is followed
 * by notifyDataSetChanged. emptyView is shown whenever no list arrives.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.BikeInfo;
import com.ralrevel.android.entity.net.responseBean.ChragDetailResponse;
import com.ralrevel.android.util.AppUtils;
import com.fu.baseframe.log.Logger;
import com.widget.android.h.ReleaseListener;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_park_list)
public class BikeListActivity extends BaseActivity implements ReleaseListener, RefreshListener {

    /**
     * Created in checkLoginState; it has no list of its own and reads the activity's bikeInfos.
     */
    public BikeAdapter adapter;
    @ViewById
    public CustomScrollView refreshView;
    @ViewById
    public ListView listView;
    @ViewById
    public TextView emptyView;
    /**
     * Null means no rows. loadBikes replaces this list as a whole and never edits it in place.
     */
    List<BikeInfo> bikeInfos;
    /**
     * Takes whatever the extra holds, which may be null; loadBikes treats null and empty the same
     * way.
     */
    String stationId = "";

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_bike_list));
        Intent intent = getIntent();
        if (intent != null) {
            stationId = intent.getStringExtra("stationId");
            Logger.debug(getClass().getSimpleName(), "stationID = " + stationId);
        }
        // Registering the listener first lets the refresh that autoRefresh starts reach
        // onRefreshStart, and from there loadBikes.
        refreshView.setOnRefreshHeadListener(this);
        refreshView.setModelName(getClass().getName());
        listView.setAdapter(adapter = new BikeAdapter());
        refreshView.autoRefresh();
    }

    @Override
    public void onRefreshStart() {
        loadBikes();
    }

    @Override
    public void onPullRelease() {

    }

    public void loadBikes() {
        // No request is made while the application is busy or while there is no station id; the
        // refresh then ends at once.
        if (application.isBusy()) {
            refreshView.finishRefresh();
            return;
        }
        if(TextUtils.isEmpty(stationId)){
            refreshView.finishRefresh();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("stationId", stationId);
        ApiRequest<ChragDetailResponse> request = new ApiRequest<>(activity, "https://api.bikeshare.example/v1.0/geo/getBikeStationInfo", new ResponseCallback<ChragDetailResponse>() {
            @Override
            public void onSuccess(ChragDetailResponse response) {
                refreshView.finishRefresh();
                // A non-200 reply shows the empty view and toasts the server message.
                if (response.statusCode == 200) {
                    if (response.data != null) {
                        // Only a non-empty list fills bikeInfos and hides the empty view. An empty
                        // or missing list clears the rows and shows the empty view.
                        if (response.data.bikeInfoList != null && !response.data.bikeInfoList.isEmpty()) {
                            bikeInfos = response.data.bikeInfoList;
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                            return;
                        }
                    }
                    bikeInfos = null;
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    showToast(response.message);
                }
            }

            @Override
            public void onFailure(int code) {
                refreshView.finishRefresh();
                emptyView.setVisibility(View.VISIBLE);
            }
        }, ChragDetailResponse.class, params, "POST", true);
        // Missing user or login info sends empty strings for mobileNo and accesstoken.
        request.addParam("mobileNo", application.userInfo == null ? "" : application.userInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo == null ? "" : application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    class ViewHolder {
        public TextView deviceId;
        public TextView mile;
        public TextView address;
        public TextView type;
        public TextView battery;
        public TextView rule;
    }

    /**
     * Positions index bikeInfos directly, and each item id is simply its position.
     */
    private class BikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bikeInfos == null ? 0 : bikeInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return bikeInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_bike_layout, null);
                holder.deviceId = convertView.findViewById(R.id.tv_deviceId);
                holder.mile = convertView.findViewById(R.id.tv_mile);
                holder.address = convertView.findViewById(R.id.tv_address);
                holder.type = convertView.findViewById(R.id.tv_type);
                holder.rule = convertView.findViewById(R.id.tv_rule);
                holder.battery = convertView.findViewById(R.id.tv_battery);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BikeInfo bikeInfo = bikeInfos.get(position);
            if (bikeInfo != null) {
                holder.deviceId.setText(bikeInfo.deviceId);
                // Example: battery 80, kilometer 12, price 1 and unitMinutes 30 display as "80%",
                // "12Km" and 1 + price_unit1 + "/" + 30 + minite_unit.
                holder.battery.setText(bikeInfo.battery + "%");
                holder.type.setText(bikeInfo.type.toUpperCase() + getString(R.string.type_bike_unit));
                holder.mile.setText(bikeInfo.kilometer + "Km");
                holder.rule.setText(bikeInfo.price + getString(R.string.price_unit1) + "/" + bikeInfo.unitMinutes + getString(R.string.minite_unit));
                holder.address.setText(bikeInfo.address);
            }
            return convertView;
        }
    }
}
