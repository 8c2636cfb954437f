/*
 * Shows the current user's coupons in a paged pull-to-refresh list and lets the user redeem a
 * typed code. onCreateView inflates the layout and wires the help and redeem buttons, then
 * initRecycler attaches the adapter and a loading listener whose refresh and load-more callbacks
 * call loadPage, and starts a refresh straight away. loadPage and requestCoupons each send a
 * request through RequestManager with the user's mobile number, app version and access token as
 * headers. On success they replace or extend the shared coupons list and pass it to the inner
 * adapter. Both return without sending anything while the application reports busy or has no user
 * info.
 */
package com.ralrevel.android.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.activity.WebViewActivity_;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.QuanBean;
import com.ralrevel.android.entity.data.QuanData;
import com.ralrevel.android.entity.net.responseBean.QuanListResponse;
import com.fu.baseframe.log.Logger;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 券码兑换
 */
public class QuanFragment extends Fragment {

    /**
     * Filled from the arguments bundle in onCreate, under the keys written by newInstance.
     */
    private String mParam1;
    private String mParam2;
    XRecyclerView recyclerView;

    EditText codeEdit;
    TextView helpView;

    QuanAdapter adapter;

    /**
     * List shown by the adapter; loadPage and requestCoupons may swap it for the list in a
     * response, so the reference can change after each successful request.
     */
    List<QuanBean> coupons = new ArrayList<>();
    /**
     * Zero-based page index of the most recent list load, reset by onRefresh and advanced by
     * onLoadMore.
     */
    int page = 0;
    int pageSize = 10;
    /**
     * Set from the server on a first-page load or a code exchange, and compared with page to
     * decide whether load-more may fetch another page.
     */
    int totalPages;
    MyApplication app;
    LinearLayoutManager layoutManager;


    public QuanFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments bundle so that onCreate can read them back, including
     * when the system recreates the fragment.
     */
    public static QuanFragment newInstance(String param1, String param2)
    {
        QuanFragment fragment = new QuanFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_dui_quan, container, false);
        recyclerView = view.findViewById(R.id.recycleView);
        codeEdit = view.findViewById(R.id.edit_ma);
        helpView = view.findViewById(R.id.tv_help);
        helpView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showGuide();
            }
        });
        view.findViewById(R.id.btn_dui).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onExchangeClick();
            }
        });
        // Must be set before initRecycler, because the refresh started there reaches loadPage,
        // which reads app at once.
        app = MyApplication.getInstance();
        initRecycler();
        return view;
    }

    /**
     * Posts the typed code together with the current page and page size; a successful reply
     * replaces the whole list, while the page field is left as it was.
     */
    private void requestCoupons(String coupon)
    {
        if(app.isBusy()){
            return;
        }

        // As in loadPage, this returns before the headers below dereference app.userInfo.
        if(app.userInfo==null){
            return;
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("size", pageSize+"");
        params.put("page", page+"");
        params.put("code", coupon);

        ApiRequest<QuanListResponse> request = new ApiRequest<>(getActivity(), "https://api.ebike.example/v1.0/ebike/coupon/exchangeCoupon", new ResponseCallback<QuanListResponse>()
        {
            @Override
            public void onSuccess(QuanListResponse response) {
                // A 200 status with content replaces the list and totalPages; any other status
                // shows the server's message as a toast.
                if(response==null) return;
                if(response.statusCode==200){
                    QuanData data = response.data;
                    if(data!=null) {
                        List<QuanBean> list = data.content;
                        if(list!=null) {
                            coupons = list;
                            totalPages = data.totalPages;
                            adapter.updateItems(coupons);
                        }
                    }
                }else{
                    ToastUtils.show(getActivity(), response.message);
                }
            }

            @Override
            public void onFailure(int errorCode) {
            }
        }, QuanListResponse.class, params, "POST", true);

        // The same three headers are added in loadPage, with the device id built as "Android_"
        // plus the app's version code.
        request.addHeader("mobileNo", app.userInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
        request.addHeader("accesstoken", app.loginInfo.accessToken);

        RequestManager.getInstance().addRequest(request);
    }

    private void initRecycler()
    {
        // The adapter wraps the same list object as the coupons field, so it starts out showing
        // that list.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QuanAdapter(coupons);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(25);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh always reloads from the first page, and loadPage treats page 0 as a
                // refresh when it stops the indicator.
                page = 0;
                Logger.log("headRefresh ----- " + page + "\ntotalPage =" + totalPages);
                loadPage(page, pageSize);

            }

            @Override
            public void onLoadMore()
            {
                Logger.log("refreshFooter ----- " + page + "\ntotalPage =" + totalPages);
                // With totalPages 3, a load-more from page 2 gives 3 > 3, false, so page 3 is
                // fetched; from page 3 it gives 4 > 3, so the footer is stopped and a no-more-data
                // toast is shown.
                if (page + 1 > totalPages)
                {
                    recyclerView.loadMoreComplete();
                    ToastUtils.show(getActivity(), getString(R.string.toast_no_more_data));
                } else
                {
                    page++;
                    loadPage(page, pageSize);
                }

            }
        });
        // Starts a pull-refresh in code, which calls onRefresh, so the first page loads as soon as
        // the view is created.
        recyclerView.refresh();
    }


    public void onExchangeClick()
    {
        // The text is trimmed first, so a code made only of spaces counts as empty and shows the
        // error toast without sending a request.
        String code = codeEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(code))
        {
            requestCoupons(code);
        } else
        {
            ToastUtils.show(getActivity(), getString(R.string.text_num_error));
        }
    }


    /**
     * The page and pageSize parameters hide the fields of the same names, so the callbacks below
     * use the values from when the request was made, not the fields as they are when the reply
     * arrives.
     */
    public void loadPage(final int page, final int pageSize)
    {
        if (app.isBusy())
        {
            return;
        }

        if(app.userInfo==null){
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("size", pageSize+"");
        params.put("page", page+"");

        Logger.log("size = "+pageSize+"page ="+page);

        // The page and size are sent both in the URL query and in the params map.
        ApiRequest<QuanListResponse> request = new ApiRequest<>(getActivity(), "https://api.ebike.example/v1.0/ebike/coupon/couponList?page=" + page + "&size=" + pageSize, new ResponseCallback<QuanListResponse>()
        {
            @Override
            public void onSuccess(QuanListResponse response)
            {
                // Page 0 comes from onRefresh and later pages from onLoadMore, so the matching
                // indicator is stopped; this happens before the null check, so the spinner also
                // stops when the response is null.
                if(page==0){
                    recyclerView.refreshComplete();
                }else{
                    recyclerView.loadMoreComplete();
                }
                if (response == null) return;
                if (response.statusCode == 200)
                {
                    QuanData data = response.data;
                    if (data != null)
                    {
                        List<QuanBean> list = data.content;
                        if (list != null) {
                            // Only a first page updates totalPages, and it replaces the list with
                            // the response content; later pages are appended to the list held now.
                            if (page == 0) {
                                totalPages = data.totalPages;
                                coupons.clear();
                                coupons = response.data.content;
                            } else {
                                coupons.addAll(list);
                            }

                            // With totalPages 3, pages 0 to 3 keep load-more enabled, and only a
                            // page index above totalPages turns it off.
                            if (page <= totalPages) {
                                recyclerView.setLoadingMoreEnabled(true);
                            } else {
                                recyclerView.setLoadingMoreEnabled(false);
                            }

                            if (adapter != null) {
                                adapter.updateItems(coupons);
                            }
                        }
                    }
                } else
                {
                    ToastUtils.show(getActivity(), response.message);
                }
            }

            @Override
            public void onFailure(int errorCode)
            {
                // A failed request must still stop its indicator, or the header or footer would
                // keep spinning.
                if(page==0){
                    recyclerView.refreshComplete();
                }else{
                    recyclerView.loadMoreComplete();
                }
            }
        }, QuanListResponse.class, params, "GET", false);

        request.addHeader("mobileNo", app.userInfo.mobileNo);
        request.addHeader("mobiledeviceId", "Android_" + AppUtils.getVersionCode(getActivity()));
        request.addHeader("accesstoken", app.loginInfo.accessToken);
        RequestManager.getInstance().addRequest(request);
    }

    public void showGuide()
    {
        // The guide page opens in a web view with sharing turned off; the English setting picks
        // between two guide pages, and the new-task flag is set on the launch intent.
        if (!app.isEnglish(getActivity()))
        {
            WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .title(getString(R.string.ride_quan_guide))
                    .showShare(false)
                    .url("http://www.ebike.example/protocol/coupon/coupon.html")
                    .start();
        }else{
            WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .title(getString(R.string.ride_quan_guide))
                    .showShare(false)
                    .url("http://www.ebike.example/protocol/coupon/couponEn.html")
                    .start();
        }


    }

    /**
     * Shows one row for each coupon: its name, destination, end time, amount with a price unit,
     * and a status image.
     */
    class QuanAdapter extends RecyclerView.Adapter<QuanAdapter.QuanViewHolder>
    {


        private List<QuanBean> items;
        /**
         * Holds the list reference passed in; every call in this file passes the fragment's
         * coupons field, both here and in updateItems.
         */
        public QuanAdapter(List<QuanBean> data) {
            items = data;
        }

        @Override
        public void onBindViewHolder(QuanViewHolder holder, int position)
        {
            // Rows are read from the fragment's coupons field, while the row count comes from
            // items.
            QuanBean bean = coupons.get(position);
            if (bean != null)
            {
                holder.destView.setText(bean.dst);
                holder.endTimeView.setText(bean.endTime);
                holder.amountView.setText(bean.amountOff + getString(R.string.price_unit1));
                holder.nameView.setText(bean.name);
                // Redeemed is checked before valid, so a coupon that is both shows the used image
                // and a grey amount; a coupon that is neither shows the invalid image.
                if (bean.redeemed)
                {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setBackgroundResource(R.drawable.used);
                    holder.amountView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gary));
                } else if (bean.valid)
                {
                    holder.statusView.setVisibility(View.GONE);
                    holder.amountView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                } else
                {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setBackgroundResource(R.drawable.invalid);
                    holder.amountView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gary));
                }
            }
        }

        @Override
        public QuanViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {

            return new QuanViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_quan_layout, parent, false));
        }

        /**
         * Swaps the list reference and redraws every row, since nothing here tracks which items
         * changed.
         */
        public void updateItems(List<QuanBean> newItems){
            items = newItems;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        class QuanViewHolder extends RecyclerView.ViewHolder
        {
            public TextView destView;
            public TextView endTimeView;
            public TextView nameView;
            public TextView amountView;
            public ImageView statusView;

            /**
             * Looks up the five row views once per holder, so binding does not have to search the
             * layout again.
             */
            public QuanViewHolder(View itemView)
            {
                super(itemView);
                nameView = itemView.findViewById(R.id.showMoenyTv);
                amountView = itemView.findViewById(R.id.tv_money);
                destView = itemView.findViewById(R.id.msgTv);
                endTimeView = itemView.findViewById(R.id.dateTv);
                statusView = itemView.findViewById(R.id.iv_tip);

            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

}
