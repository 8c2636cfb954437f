/*
 * Shows a list of activity entries for a logged-in user: a pull-to-refresh scroll view triggers a
 * GET request, the response list is stored in a shared field, and an adapter draws one image per
 * entry. Setup runs in checkLoginState once the views are bound. It attaches the refresh listener
 * and the adapter, then starts an automatic refresh, so the first load goes through onRefreshStart
 * and loadActivities. Tapping a row or its image opens a web view with that entry's title and
 * content URL, with sharing turned off. The adapter reads only the activities field, so replacing
 * that field and calling notifyDataSetChanged is how the list updates.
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
import com.ralrevel.android.entity.data.ActivityBean;
import com.ralrevel.android.entity.net.responseBean.ActivityListResponse;
import com.ralrevel.android.util.AppUtils;
import com.fu.baseframe.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.widget.android.h.RefreshListener;
import com.widget.android.h.ReleaseListener;
import com.widget.android.view.CustomScrollView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 活动页面
 *
 */
@EActivity(R.layout.activity_msg_layout)
public class ActivitysActivity extends BaseActivity implements RefreshListener, ReleaseListener {

    @ViewById
    public CustomScrollView scrollView;
    @ViewById
    public ListView listView;
    @ViewById
    public TextView emptyView;
    public ActivityAdapter adapter;
    /**
     * Null until the first successful response, and the adapter reports zero rows while it is
     * null. Each successful response replaces the whole list rather than merging into it.
     */
    List<ActivityBean> activities;


    /**
     * Called by the scroll view when a pull-to-refresh starts, including the one started by
     * autoRefresh at the end of setup.
     */
    @Override
    public void onRefreshStart() {
        loadActivities();
    }

    @Override
    public void onPullRelease() {

    }

    /**
     * Runs after the views are bound, so scrollView, listView and emptyView are set here. The base
     * login check runs first. autoRefresh comes last so the adapter and listeners are in place
     * before any response arrives.
     */
    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.activity_center));
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());
        listView.setAdapter(adapter = new ActivityAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("onItemClick , positon = "+position);
                // Only a missing list or a null entry blocks opening the page; the position comes
                // from the list view's own rows.
                if(activities!=null&&activities.get(position)!=null){
                    WebViewActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(activities.get(position).getTitle())
                            .showShare(false).url(activities.get(position).getContentUrl()).start();
                }
            }
        });
        scrollView.autoRefresh();
    }

    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * 加载活动列表
     */
    public void  loadActivities(){
        // Without user info no request is sent and only a toast is shown.
        if(application!=null&&application.userInfo!=null){
            ApiRequest<ActivityListResponse> request = new ApiRequest<ActivityListResponse>(activity,
                    "https://api.bikeshare.example/v1.0/ebike/activity/getAgentActivities", new ResponseCallback<ActivityListResponse>() {
                @Override
                public void onFailure(int code) {
                    // Both callbacks call finishRefresh first, so the pull-to-refresh header
                    // closes whatever the outcome.
                    scrollView.finishRefresh();
                    emptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(ActivityListResponse activityListResponse) {
                    scrollView.finishRefresh();
                    if(activityListResponse!=null&&activityListResponse.data!=null){
                        // A response with data but a status other than 200 leaves the previous
                        // list and the empty view as they were, and is only logged.
                        if(activityListResponse.statusCode==200){
                            activities = activityListResponse.data;
                            // Both branches notify the adapter so old rows disappear even when the
                            // new list is empty; only the empty-view visibility differs.
                            if(activities.size()>0){
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.GONE);
                            }else{
                                adapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                            }

                        }else {
                            Logger.log("detail: data == null ");
                        }
                    }else{
                        // A null response or null data shows the empty view but keeps the old list
                        // in the adapter.
                        emptyView.setVisibility(View.VISIBLE);
                    }

                }
            }, ActivityListResponse.class, null,"GET",true);
            // The headers carry the user's phone number, an app tag built from the version code
            // (version code 12 gives "Android_12"), and the access token from the login info.
            request.addHeader("mobileNo",application.userInfo.mobileNo);
            request.addHeader("mobiledeviceId","Android_"+AppUtils.getVersionCode(this));
            request.addHeader("accesstoken",application.loginInfo.accessToken);
            // Queued with the shared request manager; the callbacks arrive later, so the scroll
            // view stays in its refreshing state until one of them runs.
            RequestManager.getInstance().addRequest(request);

        }else{
            showToast(getResources().getString(R.string.toast_need_login));
        }
    }

    /**
     * 活动列表的 item view holder
     */
    class ViewHolder {
        /**
         * Keeps the row's only image view so a recycled row skips the findViewById lookup.
         */
        public ImageView imageView;
    }

    /**
     * 活动列表的数据适配器
     */
    private class ActivityAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // getCount is null-safe, but getItem and getView index the list directly, so they rely
            // on the list view asking only for positions below this count.
            return activities==null?0:activities.size();
        }

        @Override
        public Object getItem(int position) {
            return activities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A null view means a new row must be inflated; otherwise the holder stored in the tag
            // at inflation is reused.
            if(view==null){
                viewHolder = new ViewHolder();
                view = View.inflate(ActivitysActivity.this, R.layout.item_activity_layout,null);
                viewHolder.imageView = view.findViewById(R.id.iv);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            ActivityBean bean = activities.get(position);
            // A null entry skips the image load, so a recycled row keeps whatever image it showed
            // before.
            if(bean!=null){
                ImageLoader.getInstance().displayImage(bean.getEntryUrl(), viewHolder.imageView);
            }
            // A new click listener is set on every bind, so the captured position matches the row
            // now shown rather than the row the view was first built for.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(activities!=null&&activities.get(position)!=null){
                        WebViewActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .title(activities.get(position).getTitle())
                                .showShare(false).url(activities.get(position).getContentUrl()).start();
                    }
                }
            });
            return view;
        }
    }
}
