/*
 * Lists stations within 10 km of the user and opens navigation to the one tapped. checkLoginState
 * runs after the views are bound. It sets the adapter, registers this activity as the scroll
 * view's refresh listener and starts a refresh. onRefreshStart calls loadParkStations, which posts
 * the current position and replaces chargeInfos with the result. ParkAdapter reads chargeInfos for
 * every row and starts a reverse-geocode lookup for each bound row to fill in its address.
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

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.ChrgInfo;
import com.ralrevel.android.entity.net.responseBean.ChrgResponse;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.MoneyUtil;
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
public class ParkListActivity extends BaseActivity implements ReleaseListener, RefreshListener {

    @ViewById
    public CustomScrollView scrollView;
    @ViewById
    public ListView listView;
    public ParkAdapter adapter;
    @ViewById
    public TextView emptyView;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }


    /**
     * Holds the search from the latest reverseGeocode call, and each call replaces it. Each result
     * is delivered through the listener created in that call.
     */
    GeocodeSearch geocodeSearch;

    /**
     * The address arrives later through the listener and is written into tv_address. The method
     * always returns null, and its only caller ignores the value. Because a new search starts
     * every time a row is bound, scrolling back over a row looks its address up again.
     */
    private String reverseGeocode(double latitude, double longitude, final TextView tv_address) {
        geocodeSearch = new GeocodeSearch(this);
        // The row's view carries the station it shows now; a recycled view's late answer for the
        // station it showed before is dropped.
        tv_address.setTag(new LatLonPoint(latitude, longitude));
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // A failed search (no network) brings no result.
                if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null
                        || !new LatLonPoint(latitude, longitude).equals(tv_address.getTag())) {
                    return;
                }
                String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                tv_address.setText(address);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        // Searches within a radius of 200 around the point and marks the coordinates as GPS
        // coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "gps");
        geocodeSearch.getFromLocationAsyn(query);
        return null;
    }


    @Override
    public void onPullRelease() {
    }

    /**
     * Each refresh that the scroll view reports reloads the station list.
     */
    @Override
    public void onRefreshStart() {
        loadParkStations();
    }

    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.near_park));
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());
        // The adapter is kept in a field because both the item click handler and the network
        // callback use it.
        listView.setAdapter(adapter = new ParkAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ChrgInfo of the tapped row goes to the navigation screen. Positions come
                // from rows on screen, so they always fall within chargeInfos.
                NaviActivity_.intentBuilder(activity).withChargeInfo((ChrgInfo) adapter.getItem(position)).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
            }
        });
        scrollView.autoRefresh();

    }

    /**
     * The list behind ParkAdapter. It is null before the first load and after an empty load, and
     * getCount treats null as zero rows.
     */
    List<ChrgInfo> chargeInfos;

    public void loadParkStations() {
        if (application.isNotLoggedIn()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("longitude", "" + MyApplication.longitude);
        params.put("latitude", "" + MyApplication.latitude);
        // The radius is sent as a float string: 10 * 1000F gives "10000.0".
        params.put("radius", "" + 10 * 1000F);

        ApiRequest<ChrgResponse> request = new ApiRequest<ChrgResponse>(activity, "https://api.bikes.example/v1.0/geo/getBikeStations", new ResponseCallback<ChrgResponse>() {
            @Override
            public void onSuccess(ChrgResponse result) {
                // Ends the refresh before checking the result, so the pull indicator stops
                // whatever the outcome.
                scrollView.finishRefresh();
                if (result.statusCode == 200) {
                    // An empty list is stored as null, so the adapter shows no rows and the empty
                    // text appears. A non-200 status keeps the previous rows but still shows the
                    // empty text and the server's message.
                    if (!result.data.isEmpty()) {
                        chargeInfos = result.data;
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                    } else {
                        chargeInfos = null;
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    showToast(result.message);
                }
            }

            @Override
            public void onFailure(int httpCode) {
                scrollView.finishRefresh();
                emptyView.setVisibility(View.VISIBLE);
            }
        }, ChrgResponse.class, params, "POST", true);
        // Missing user or login info sends empty header values instead of stopping the request.
        request.addHeader("mobileNo", application.userInfo == null ? "" : application.userInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo == null ? "" : application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }


    /**
     * Caches a row's views in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView nameView;
        public TextView distanceView;
        public TextView addressView;
        public ImageView picView;
    }


    private class ParkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chargeInfos == null ? 0 : chargeInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return chargeInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when convertView is null; otherwise it reuses the row along with its
         * holder. A null entry in chargeInfos leaves a recycled row showing its previous text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_park_layout, null);
                holder.nameView = convertView.findViewById(R.id.tv_pname);
                holder.distanceView = convertView.findViewById(R.id.tv_dis);
                holder.addressView = convertView.findViewById(R.id.tv_address);

                holder.picView = convertView.findViewById(R.id.iv_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ChrgInfo chrgInfo = chargeInfos.get(position);

            if (chrgInfo != null) {
                holder.nameView.setText(chrgInfo.stationName);

                // The distance is divided by 1000 for the label: 2500 gives 2.5Km, subject to
                // MoneyUtil.divide's rounding. Zero is written directly as "0Km".
                if (chrgInfo.distance != 0) {
                    holder.distanceView.setText(MoneyUtil.divide(chrgInfo.distance, 1000.0) + "Km");

                } else {
                    holder.distanceView.setText("0Km");
                }

                // Runs on every bind, so only rows that are actually shown trigger a lookup.
                reverseGeocode(chrgInfo.latitude, chrgInfo.longitude, holder.addressView);

            }

            return convertView;

        }
    }
}
