/*
 * Lists the signed-in user's payment records in a pull-to-refresh list. onCreateView looks up the
 * views, installs the adapter and starts a refresh. Each refresh start sends a GET request with
 * the mobile number, device id and access token, then hands the response to a callback. On a
 * successful non-empty response the callback replaces the shared charges list in reversed order
 * and notifies the adapter; in the other cases it shows the empty label. The adapter turns each
 * record's channel into a payment-method label and shows its time and amount.
 */
package com.ralrevel.android.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.net.http.RequestManager;
import com.ralrevel.android.net.http.ApiRequest;
import com.ralrevel.android.net.http.ResponseCallback;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.ralrevel.android.entity.data.ChongZhiBean;
import com.ralrevel.android.entity.net.responseBean.ChargeListResponse;
import com.widget.android.h.RefreshListener;
import com.widget.android.view.CustomScrollView;

import java.util.Collections;
import java.util.List;

public class ChongFragment extends Fragment implements RefreshListener{
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    CustomScrollView scrollView;
    ListView listView;
    /**
     * Null until a successful non-empty load; the adapter treats null as an empty list.
     */
    List<ChongZhiBean> charges;
    TextView emptyView;
    private ChongAdapter adapter;

    public ChongFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChongFragment.
     */
    public static ChongFragment newInstance(String param1, String param2) {
        ChongFragment fragment = new ChongFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments travel in a Bundle so the framework can restore them when it re-creates the
        // fragment.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Whether it returns early or waits for a callback, the refresh is always closed with
     * finishRefresh.
     */
    private void loadCharges(){
        // Nothing is requested while logged out, so neither callback below runs; the refresh is
        // ended here.
        if(MyApplication.getInstance().isNotLoggedIn()){
            scrollView.finishRefresh();
            return;
        }



        // The request is only built here; its parameters are added below and it is sent by
        // addRequest.
        ApiRequest request = new ApiRequest<>(getActivity(),
                "https://api.rental.example/v1.0/payment/getCharges",
                new ResponseCallback<ChargeListResponse>() {
                    @Override
                    public void onFailure(int errorCode) {
                        scrollView.finishRefresh();
                        // A failed request keeps any earlier records in the adapter and only makes
                        // the empty label visible.
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ChargeListResponse response) {

                        // The refresh header is closed first so that even a null response ends it.
                        scrollView.finishRefresh();
                        if(response==null) return;

                        if(response.statusCode==200){
                            List<ChongZhiBean> list = response.data;
                            // A null or empty list shows the empty label but does not clear the
                            // records already displayed.
                            if(list!=null && list.size()>0){
                                emptyView.setVisibility(View.GONE);
                                charges = response.data;
                                // The reversal works on the response list in place: records
                                // received as X, Y, Z are displayed Z, Y, X.
                                Collections.reverse(charges);
                                adapter.notifyDataSetChanged();
                            }else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // For any status other than 200, the server's message is shown as a
                            // toast.
                            ToastUtils.show(getActivity(),response.message);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, ChargeListResponse.class, null, "GET", true);

        request.addParam("mobileNo", MyApplication.getInstance().userInfo.mobileNo);
        // Example: a version code of 7 gives the device id "Android_7".
        String deviceId = "Android_"+ AppUtils.getVersionCode(MyApplication.getInstance());
        request.addParam("mobiledeviceId", deviceId);
        request.addParam("accesstoken", MyApplication.getInstance().loginInfo.accessToken);

        RequestManager.getInstance().addRequest(request);
    }

    private void initViews(){
        scrollView.setOnRefreshHeadListener(this);
        scrollView.setModelName(getClass().getName());

        // Assigned before the first request goes out, since onSuccess calls notifyDataSetChanged
        // on it.
        listView.setAdapter(adapter = new ChongAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Runs after the listener and adapter are set up, so any refresh it triggers can use them.
        scrollView.autoRefresh();

    }

    @Override
    public void onRefreshStart() {
        // A refresh always reloads the complete list from the server.
        loadCharges();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView =  inflater.inflate(R.layout.fragment_chong, container, false);

        // initViews depends on these fields, so the lookups must happen first.
        scrollView = fragmentView.findViewById(R.id.csv);
        listView = fragmentView.findViewById(R.id.listView);
        emptyView = fragmentView.findViewById(R.id.tv_empty);

        initViews();

        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the fragment's charges field on every call, so the list is redrawn by replacing that
     * field and notifying.
     */
    private class ChongAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return charges == null?0:charges.size();
        }

        @Override
        public Object getItem(int position) {
            return charges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChongViewHolder holder;
            // A holder is made once for each newly inflated row and kept as its tag; recycled rows
            // reuse it.
            if(convertView==null){
                holder = new ChongViewHolder();
                convertView = View.inflate(getActivity(), R.layout.list_item_credit_history, null);
                holder.messageView = convertView.findViewById(R.id.ride_message);
                holder.timeView = convertView.findViewById(R.id.ride_data);
                holder.changeView = convertView.findViewById(R.id.feng_change);
                convertView.setTag(holder);
            }else{
                holder = (ChongViewHolder) convertView.getTag();
            }

            ChongZhiBean bean = charges.get(position);
            String payType="";
            // The channel is compared with "wx" and then "alipay", ignoring case. Any other value,
            // including null (equalsIgnoreCase returns false for null), gets the pay_wx_mini
            // label.
            if("wx".equalsIgnoreCase(bean.channel)){
                payType =getString(R.string.pay_wx_app);
            }
            else if("alipay".equalsIgnoreCase(bean.channel)){
                payType =getString(R.string.pay_zfb);
            }
            else {
                payType =getString(R.string.pay_wx_mini);
            }

            holder.messageView.setText(payType);
            holder.timeView.setText(bean.time);
            // The amount goes in parentheses after the label, e.g. an amount of 30 shows as the
            // zhi_fu_jin_e text followed by "(30)".
            holder.changeView.setText(getString(R.string.zhi_fu_jin_e) + "(" + bean.amount + ")");
            return convertView;
        }
    }

    /**
     * Holds the three text views of a row so recycled rows can skip the lookups.
     */
    static  class  ChongViewHolder{
        public TextView messageView;
        public TextView timeView;
        public TextView changeView;
    }
}
