/*
 * Lets the user pick an address in two ways. afterViews binds the addresses list to the ListView,
 * sends every edit of addressEt to searchTips and starts a single location fix. searchTips fires
 * an asynchronous tips query. Its answer, onGetInputtips, rewrites addresses in place and
 * refreshes the list. onLocationChanged fills city and myAddress, which later queries and the
 * myLocationTv tap read. Every pick ends in returnAddress, and onDestroy releases the location
 * client.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description:地址搜索. Typing an address lists AMap's input tips (in the city of the current
 * location once a fix has come); picking a tip, or the current location shown in myLocationTv,
 * returns it to the caller: result RESULT_ADDRESS with the address in the "addr" extra.
 */
@EActivity(R.layout.activity_serich_layout)
public class SerichActivity extends BaseActivity implements Inputtips.InputtipsListener,
        AMapLocationListener {

    /** The result code the callers read (AplayParkActivity, OneKeyActivity). */
    public static final int RESULT_ADDRESS = 55;

    @ViewById
    AutoCompleteTextView addressEt;

    @ViewById
    ListView listView;

    @ViewById
    TextView myLocationTv;

    /**
     * The adapter's own backing list: it is changed in place and never replaced, and each change
     * must be followed by notifyDataSetChanged so the ListView matches it.
     */
    final List<String> addresses = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /** City of the current location; null until a fix arrives (the tips then come from anywhere). */
    String city;
    /** Address of the current location; null until a fix arrives. */
    String myAddress;
    AMapLocationClient locationClient;

    @AfterViews
    void afterViews() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addresses);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes addresses directly, which holds because the adapter shows
                // exactly that list.
                returnAddress(addresses.get(position));
            }
        });
        addressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit comes here, including the clear from cancelTvClicked. Trimming makes
                // text of only spaces count as empty.
                searchTips(s.toString().trim());
            }
        });
        myLocationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a successful fix myAddress is null, so a tap does nothing.
                if (!TextUtils.isEmpty(myAddress)) {
                    returnAddress(myAddress);
                }
            }
        });
        // Started only after the views are bound, because onLocationChanged writes into
        // myLocationTv.
        startLocation();
    }

    /** Cancel: back to the caller without an address. */
    @Click(R.id.tvCancel)
    void tvCancelClicked() {
        finish();
    }

    /** Clears the typed address and its tips. */
    @Click(R.id.cancel_tv)
    void cancelTvClicked() {
        addressEt.setText("");
    }

    void searchTips(String keyword) {
        // An empty keyword sends no request and empties the list at once, for example after
        // setText("").
        if (TextUtils.isEmpty(keyword)) {
            addresses.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // A new query is built on each keystroke, carrying whatever city is known at that moment;
        // the answer comes back on onGetInputtips.
        Inputtips inputtips = new Inputtips(this, new InputtipsQuery(keyword, city));
        inputtips.setInputtipsListener(this);
        inputtips.requestInputtipsAsyn();
    }

    /** AMap's answer to searchTips: a failed search leaves the list as it was. */
    @Override
    public void onGetInputtips(List<Tip> tips, int rCode) {
        if (rCode != AMapException.CODE_AMAP_SUCCESS || tips == null) {
            return;
        }
        // The list is rebuilt from scratch and tips with an empty name are dropped. District and
        // name are joined with no separator, and a null district adds nothing: district "Chaoyang"
        // with name "Park" shows "ChaoyangPark".
        addresses.clear();
        for (Tip tip : tips) {
            if (TextUtils.isEmpty(tip.getName())) {
                continue;
            }
            addresses.add((tip.getDistrict() == null ? "" : tip.getDistrict()) + tip.getName());
        }
        adapter.notifyDataSetChanged();
    }

    void returnAddress(String address) {
        Intent data = new Intent();
        data.putExtra("addr", address);
        // Callers compare the result code with RESULT_ADDRESS (55), not with RESULT_OK.
        setResult(RESULT_ADDRESS, data);
        finish();
    }

    /** One high-accuracy fix for myLocationTv and the city of the tips. */
    void startLocation() {
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // One fix only, so onLocationChanged runs once, whether the fix succeeded or failed.
        option.setOnceLocation(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // An error code of 0 means success; a failed fix leaves city, myAddress and myLocationTv
        // as they were.
        if (location != null && location.getErrorCode() == 0) {
            city = location.getCity();
            myAddress = location.getAddress();
            myLocationTv.setText(myAddress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the client exists only once afterViews has run; it is nulled after
        // release so nothing touches a destroyed client.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
