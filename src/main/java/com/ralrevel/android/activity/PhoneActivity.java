/*
 * Shows a list of help numbers and opens the dialer for the one tapped. After the views are bound,
 * initViews sets the title, attaches a PhoneAdapter backed by phoneBeans, and calls
 * fetchPhoneNumbers. fetchPhoneNumbers queues a GET request carrying the login credentials, and a
 * successful response replaces phoneBeans and refreshes the adapter. List taps and the hotline
 * view both end in dial. The adapter reads the phoneBeans field on every call, so swapping the
 * list reference and calling notifyDataSetChanged is enough to redraw.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.ralrevel.android.entity.data.PhoneBean;
import com.ralrevel.android.entity.net.responseBean.PhoneResponse;
import com.ralrevel.android.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_phone_layout)
public class PhoneActivity extends BaseActivity {

    /**
     * Bound by the subclass in onViewChanged, and null before that.
     */
    @ViewById
    ListView listView;
    PhoneAdapter adapter;

    /**
     * Shared by the adapter and the item click listener; it starts empty, so the list shows no
     * rows until a response arrives.
     */
    List<PhoneBean> phoneBeans = new ArrayList<>();

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    private void fetchPhoneNumbers() {
        // Without a login no request is made, which also avoids reading loginInfo below; the list
        // then stays empty.
        if (application.isNotLoggedIn())
            return;
        HashMap<String, String> map = new HashMap<>();
        ApiRequest<PhoneResponse> request = new ApiRequest<PhoneResponse>(this, "https://api.rescue.example/v1.0/agent/rescue/getPhoneNum", new ResponseCallback<PhoneResponse>() {

            @Override
            public void onSuccess(PhoneResponse phoneResponse) {
                // A null or non-200 response leaves the current list untouched, and a toast
                // appears only when a response object exists.
                if (phoneResponse == null || phoneResponse.statusCode != 200) {
                    if (phoneResponse != null) {
                        PhoneActivity.this.showToast(phoneResponse.message);
                    }
                } else {
                    // The whole list is replaced instead of being merged.
                    phoneBeans = phoneResponse.data;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode) {
            }
        }, PhoneResponse.class, map, "GET", true);
        // Parameters are added after construction and before the request is queued; for version
        // code 12 the device id becomes "Android_12".
        request.addParam("mobileNo", application.loginInfo.mobileNo);
        request.addParam("mobiledeviceId", "Android_" + AppUtils.getVersionCode(this));
        request.addParam("accesstoken", application.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    @Click(R.id.ll_pt_phone)
    public void callHotline() {
        dial("4001234567");
    }

    public void dial(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        startActivity(new Intent("android.intent.action.DIAL",
                Uri.parse("tel:" + phoneNum)));
    }

    @AfterViews
    public void initViews() {
        // The login check runs before the list is built and the fetch starts.
        super.checkLoginState();
        setBarTitle(getString(R.string.phone_help));
        adapter = new PhoneAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes phoneBeans directly, the same list the adapter draws
                // from.
                dial(phoneBeans.get(position).phoneNum);
            }
        });
        // Fetching after the adapter is set means the success callback always has an adapter to
        // notify.
        fetchPhoneNumbers();
    }

    /**
     * Cached in each row's tag, so a recycled row skips its findViewById lookups.
     */
    class ViewHolder {
        public TextView nameText;
        public TextView phoneText;
    }

    private class PhoneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return phoneBeans == null ? 0 : phoneBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return phoneBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows are inflated; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_phone_layout, null);
                holder.nameText = convertView.findViewById(R.id.nameTv);
                holder.phoneText = convertView.findViewById(R.id.phoneTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row text is refreshed on every call because recycled rows still hold the
            // previous item's values.
            PhoneBean bean = phoneBeans.get(position);
            holder.nameText.setText(bean.name);
            holder.phoneText.setText(bean.phoneNum);

            return convertView;
        }
    }
}
