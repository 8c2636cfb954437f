/*
 * Shows the logged-in user's rescue orders in a pull-to-refresh list and opens the detail screen
 * for a tapped row. After the views are bound, checkLoginState attaches the scroll view's refresh
 * listener and a new adapter. onResume starts an automatic refresh for logged-in users. Both
 * refresh callbacks call loadRescues, which posts the request with the login headers. A successful
 * reply replaces the shared rescues list and tells the adapter to redraw, and the adapter reads
 * that same field for its count and rows.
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
import com.ralrevel.android.entity.data.Rescue;
import com.ralrevel.android.entity.data.RescueListResponse;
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

@EActivity(R.layout.activity_rescue_list)
public class RescueListActivity extends BaseActivity implements ReleaseListener, RefreshListener {
    /**
     * These views are filled in by id once the content view is set, and they stay null until then.
     */
    @ViewById
    public CustomScrollView refreshScrollView;
    @ViewById
    public ListView rescueListView;
    @ViewById
    public TextView emptyView;
    /**
     * Written only by the success callback and read by the adapter. It is null until the first
     * good reply, and each success replaces the whole list.
     */
    List<Rescue> rescues;
    /**
     * A new adapter is created every time checkLoginState runs, and it replaces the one on the
     * list view.
     */
    public RescueAdapter rescueAdapter;

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    public void onRefreshStart() {
        loadRescues();
    }

    @Override
    public void onPullRelease() {
        loadRescues();
    }

    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        this.setBarTitle(getString(R.string.drawer_update));
        //设置下拉的监听事件
        refreshScrollView.setOnRefreshHeadListener(this);
        refreshScrollView.setModelName(getClass().getName());
        rescueAdapter = new RescueAdapter();
        rescueListView.setAdapter(rescueAdapter);
        rescueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes into rescues through getItem. The Rescue must fit one of
                // Intent's putExtra overloads, such as Parcelable or Serializable, to travel under
                // the "rescue_detail" key.
                Rescue rescue = (Rescue) rescueAdapter.getItem(position);
                Intent intent = new Intent(activity, RescueDetailActivity_.class);
                intent.putExtra("rescue_detail", rescue);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume while logged in, including after returning from the
        // detail screen.
        if (!application.isNotLoggedIn()) {
            refreshScrollView.autoRefresh();
        }
    }

    public void loadRescues() {
        // With no login, no request is sent and the empty view is shown, but any rows already in
        // rescues stay in the adapter.
        if (application.isNotLoggedIn()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // The body stays empty, so the user is identified only by the headers added below.
        Map<String, String> params = new HashMap<>();
        ApiRequest<RescueListResponse> request = new ApiRequest<>(this, "https://api.example:9002/backManage/getUserAidOrder", new ResponseCallback<RescueListResponse>() {
            @Override
            public void onFailure(int errorCode) {
                // A failed request stops the refresh indicator and shows the empty view without
                // clearing rescues.
                refreshScrollView.finishRefresh();
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(RescueListResponse response) {
                // A null reply or any status other than 200 counts as failure. The server message
                // is shown only when a reply exists, and the refresh is finished in both branches.
                if (null == response || (response.statusCode != 200)) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (response != null) showToast(response.message);
                    refreshScrollView.finishRefresh();
                    return;
                }
                refreshScrollView.finishRefresh();
                rescues = response.data;
                // For example, 3 returned orders hide the empty view, while an empty or null data
                // list shows it. The adapter is told to redraw in either case.
                if (null != rescues && rescues.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                rescueAdapter.notifyDataSetChanged();
            }
        }, RescueListResponse.class, params, "POST", true);
        request.addHeader("mobileNo", application.loginInfo.mobileNo);
        // The device id is "Android_" followed by the app's version code, so version code 12 gives
        // "Android_12".
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addHeader("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Caches the row's child views so that findViewById runs once per inflated row and not on
     * every scroll.
     */
    class RescueItemHolder {
        public TextView showMoneyText;
        public TextView statusText;
        public TextView runTimeText;
        public TextView runDateText;
        public TextView rescueIdText;
        public ImageView pathImage;
    }

    private class RescueAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter is safe before the first load.
            return rescues==null?0:rescues.size();
        }

        @Override
        public Object getItem(int position) {
            return rescues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RescueItemHolder holder = null;
            // Only a fresh row is inflated and tagged. A recycled row reuses the holder stored in
            // its tag.
            if (convertView == null) {
                holder = new RescueItemHolder();
                convertView = View.inflate(activity, R.layout.rescue_item_layout, null);
                holder.showMoneyText = convertView.findViewById(R.id.showMoenyTv);
                holder.statusText = convertView.findViewById(R.id.statusTv);
                holder.runTimeText = convertView.findViewById(R.id.runTime);
                holder.runDateText = convertView.findViewById(R.id.runDate);
                holder.pathImage = convertView.findViewById(R.id.pathImg);
                holder.rescueIdText = convertView.findViewById(R.id.rescue_id);
                convertView.setTag(holder);
            } else {
                holder = (RescueItemHolder) convertView.getTag();
            }
            Rescue rescue = rescues.get(position);
            holder.showMoneyText.setText(rescue.consume + getString(R.string.price_unit));
            // Types 0 to 3 each pick a status drawable. Any other type leaves whatever image the
            // recycled row showed before.
            if (rescue.type == 0) {
                holder.pathImage.setImageResource(R.drawable.dai_jiedan);
            } else if (rescue.type == 1) {
                holder.pathImage.setImageResource(R.drawable.dai_zhifu);
            } else if (rescue.type == 2) {
                holder.pathImage.setImageResource(R.drawable.jiedan_finish);
            } else if (rescue.type == 3) {
                holder.pathImage.setImageResource(R.drawable.jiedan_cancel);
            }
            // Each label is a string resource prefix followed by the value. For example,
            // rescue_num is followed by rescueNo, and the distance uses AppUtils.round(kilometer,
            // 2).
            holder.showMoneyText.setText(AppUtils.round(rescue.consume,2) + getString(R.string.price_unit));
            holder.rescueIdText.setText(getString(R.string.rescue_num)+rescue.rescueNo);
            holder.runDateText.setText(getString(R.string.rescue_dis)+AppUtils.round(rescue.kilometer,2));
            holder.runTimeText.setText(getString(R.string.rescue_time)+rescue.applyTime);
            return convertView;
        }
    }
}
