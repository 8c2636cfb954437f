/*
 * Shows the logged-in user's messages in a pull-to-refresh list and opens a message's detail on
 * tap. Once the views are bound, checkLoginState sets the title, makes this activity the scroll
 * view's listener, attaches the adapter and starts a refresh. onRefreshStart calls loadMessages,
 * which sends an authenticated GET; its callback replaces messages, notifies the adapter and shows
 * or hides the empty view. MsgAdapter reads the shared messages field directly, so every change to
 * that field must be followed by notifyDataSetChanged.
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
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.entity.data.MsgInfo;
import com.ralrevel.android.entity.net.responseBean.MsgResponse;
import com.ralrevel.android.util.AppUtils;
import com.widget.android.h.RefreshListener;
import com.widget.android.h.ReleaseListener;
import com.widget.android.view.CustomScrollView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_msg_layout)
public class MsgActivity extends BaseActivity implements ReleaseListener, RefreshListener {


    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_my_message));
        // The scroll view reports its pull and refresh events to this activity through
        // onPullRelease and onRefreshStart.
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());
        // The adapter is created only after the views exist. It is stored in the field that the
        // network callback uses for notifyDataSetChanged.
        listView.setAdapter(adapter = new MsgAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes messages directly, which matches because getCount and getView use
                // the same list. The message's record and date travel to the detail screen as
                // extras.
                MsgInfo msg = messages.get(pos);
                MsgDetailActivity_.intent(MsgActivity.this).record(msg.record).date(msg.date).start();
            }
        });
        // Starts the initial refresh on the scroll view; the callbacks in loadMessages end it with
        // finishRefresh.
        scrollView.autoRefresh();
    }

    @ViewById
    public CustomScrollView scrollView;

    @ViewById
    public ListView listView;

    public MsgAdapter adapter;

    /**
     * Stays null until the first 200 response, and the adapter counts null as zero rows.
     */
    List<MsgInfo> messages;

    @ViewById
    public TextView emptyView;


    @Override
    public void onPullRelease() {
    }

    @Override
    public void onRefreshStart() {
        loadMessages();
    }


    /**
     * 加载全部信息
     */
    public void loadMessages() {

        // Without a login there are no credentials for the headers, so no request is sent and the
        // empty view is shown instead.
        if (application.isNotLoggedIn()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        final boolean isRefreshList = true;
        ApiRequest<MsgResponse> request = new ApiRequest<MsgResponse>(
                this,
                "https://api.bikeshare.example/v1.0/userInfo/getMessage",
                new ResponseCallback<MsgResponse>() {
                    @Override
                    public void onSuccess(MsgResponse response) {
                        // finishRefresh comes first on every callback path, success or failure, so
                        // the refresh state always ends once an answer arrives.
                        scrollView.finishRefresh();
                        // Only status 200 replaces the list. For example, three messages set
                        // messages to that list, the adapter reports three rows and the empty view
                        // is hidden; an empty list gives zero rows and shows the empty view. Any
                        // other status keeps the previous list, shows the empty view and toasts
                        // the server message.
                        if (response != null && response.statusCode == 200) {
                            if (!response.data.isEmpty()) {
                                messages = response.data;
                                adapter.notifyDataSetChanged();
                                if (messages != null && messages.size()>0)
                                    emptyView.setVisibility(View.GONE);
                                else
                                    emptyView.setVisibility(View.VISIBLE);
                            } else {
                                messages = response.data;
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            if (response != null) showToast(response.message);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        scrollView.finishRefresh();
                        // A failed request keeps whatever list was shown before and reveals the
                        // empty view over it.
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }, MsgResponse.class,
                null, "GET", isRefreshList);
        request.addHeader("mobileNo",
                application.loginInfo.mobileNo);
        // The device id is the literal prefix followed by the app's version code; a version code
        // of 12 gives Android_12.
        request.addHeader("mobiledeviceId", "Android_"
                + AppUtils.getVersionCode(MsgActivity.this));
        request.addHeader("accesstoken",
                application.loginInfo.accessToken);
        // Queued on the shared RequestManager; the callbacks above run when the response or the
        // failure is delivered.
        RequestManager.getInstance().addRequest(request);
    }


    private class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView never asks getItem or getView for a
            // position before the first load.
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MsgViewHolder holder;
            View view;
            // A new row is inflated and its two TextViews are looked up once, then the holder is
            // stored in the row's tag. Recycled rows recover the holder from the tag and skip the
            // lookups.
            if (convertView == null) {
                holder = new MsgViewHolder();
                view = View.inflate(MsgActivity.this, R.layout.item_msg_layout, null);
                holder.msgTv = view.findViewById(R.id.msgTv);
                holder.dateTv = view.findViewById(R.id.dateTv);
                view.setTag(holder);
            } else {
                holder = (MsgViewHolder) convertView.getTag();
                view = convertView;
            }
            // Both texts are set on every call, including for recycled rows, so a reused row never
            // keeps the previous message.
            MsgInfo data = messages.get(position);
            holder.msgTv.setText(data.record);
            holder.dateTv.setText(data.date);
            return view;

        }
    }

    class MsgViewHolder {
        public TextView msgTv;
        public TextView dateTv;
    }

}
