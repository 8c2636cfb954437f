/*
 * Lists the logged-in user's credit score events with pull-to-refresh. After the views are bound,
 * checkLoginState sets the title and initList attaches the refresh listener and CreditInfoAdapter,
 * then starts a refresh. onRefreshStart loads the history with a GET request through
 * RequestManager. A 200 response replaces creditList and notifies the adapter, which reads
 * creditList directly, so the loader and the adapter share that one field. Every path ends the
 * refresh, including the early return when not logged in and a failed request.
 */
package com.ralrevel.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.CreditHistoryRespense;
import com.ralrevel.android.entity.data.CreditInfo;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_credit_history)
public class CreditHistoryActivity extends BaseActivity implements RefreshListener {

    @ViewById(R.id.listView_credit_history)
    ListView listView;
    @ViewById(R.id.csv)
    CustomScrollView scrollView;

    /**
     * Null until the first successful load; each load replaces it whole and never appends to it.
     */
    List<CreditInfo> creditList;
    private CreditInfoAdapter adapter;

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();

        setBarTitle(getString(R.string.title_credit_history));
        initList();
    }

    @Override
    public void onRefreshStart() {
        loadCreditHistory();
    }

    private void loadCreditHistory() {
        // Without a login there are no credentials to send, so the refresh indicator is stopped
        // and nothing is requested.
        if (application.isNotLoggedIn()) {
            scrollView.finishRefresh();
            return;
        }

        ApiRequest<CreditHistoryRespense> request =
                new ApiRequest<>(this, "https://api.ebike.example/v1.0/ebike/credit/getCreditHistory",
                        new ResponseCallback<CreditHistoryRespense>() {
                            @Override
                            public void onFailure(int statusCode) {
                                scrollView.finishRefresh();
                            }

                            @Override
                            public void onSuccess(CreditHistoryRespense creditHistoryRespense) {
                                // The refresh ends before the status check, so the indicator also
                                // stops when the server answers with an error status.
                                scrollView.finishRefresh();
                                if (creditHistoryRespense.statusCode == 200) {
                                    List<CreditInfo> list = creditHistoryRespense.data;
                                    // A 200 response whose data is null leaves the current list on
                                    // screen.
                                    if (list != null) {
                                        creditList = list;
                                        adapter.notifyDataSetChanged();
                                    }
                                } else
                                    showToast(creditHistoryRespense.message);
                            }
                        }, CreditHistoryRespense.class, null, "GET", true);
        request.addParam("mobileNo", application.loginInfo.mobileNo);
        // The device id is "Android_" followed by the app version code; for example, version code
        // 12 gives "Android_12".
        request.addParam("mobiledeviceId", "Android" + '_' + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);

        RequestManager.getInstance().addRequest(request);
    }

    private void initList() {
        // 添加刷新监听器
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());
        listView.setAdapter(adapter = new CreditInfoAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Runs after the adapter is set, because a finished load calls
        // adapter.notifyDataSetChanged.
        scrollView.autoRefresh();
    }

    private class CreditInfoAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // A null creditList counts as empty, which keeps getItem and getView from being asked
            // for rows before the first load.
            return creditList == null ? 0 : creditList.size();
        }

        @Override
        public Object getItem(int position) {
            return creditList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated and its three TextViews are cached in a ViewHolder tag only for a
            // new view; recycled views reuse the cached holder.
            if (view == null) {
                holder = new ViewHolder();

                view = View.inflate(CreditHistoryActivity.this, R.layout.list_item_credit_history, null);

                holder.message = view.findViewById(R.id.ride_message);
                holder.time = view.findViewById(R.id.ride_data);
                holder.change = view.findViewById(R.id.feng_change);

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            CreditInfo credit = creditList.get(position);
            holder.message.setText(credit.event);
            holder.time.setText(credit.eventTime);
            // The change column is the text_credit string followed by scoreChange; for example, a
            // scoreChange of 5 appends "5".
            holder.change.setText(getString(R.string.text_credit) + credit.scoreChange);

            return view;
        }
    }


    static class ViewHolder {
        public TextView message;    // 事件描述
        public TextView time;       // 时间
        public TextView change;     // 分数变动
    }
}
