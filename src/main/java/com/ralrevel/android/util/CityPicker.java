/*
 * Loads the region list off the main thread and then, back on the main thread, shows the address
 * picker with it. execute(province, city, county) gives the names to preselect; doInBackground
 * copies them into selection and onPostExecute reads them back. setHideProvince, setHideCounty and
 * setCallback must be called before execute to take effect. An empty list is the only failure
 * signal and ends in onInitFailed instead of a picker.
 */
package com.ralrevel.android.util;

import android.app.Activity;
import android.os.AsyncTask;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, city and county: loads the region data (assets/city.json) off the main
 * thread, then shows the address picker starting on the names given to execute(province, city,
 * county). The callback gets the picked places, or onInitFailed when the data cannot be read.
 */
public class CityPicker extends AsyncTask<String, Void, List<Province>> {

    public interface OnAddressSelectedListener {
        void onInitFailed();

        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private boolean hideProvince;
    private boolean hideCounty;
    private OnAddressSelectedListener callback;
    /**
     * Up to three preselected names; slots not given stay null, so execute("A") leaves city and
     * county null.
     */
    private String[] selection = new String[3];

    public CityPicker(Activity activity) {
        this.activity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setCallback(OnAddressSelectedListener callback) {
        this.callback = callback;
    }

    @Override
    protected List<Province> doInBackground(String... params) {
        // Copies at most three names and accepts a null or shorter params array; names past the
        // third are ignored.
        for (int i = 0; i < selection.length && params != null && i < params.length; i++) {
            selection[i] = params[i];
        }
        // try-with-resources closes the asset stream on every path, and any failure, a bad JSON
        // shape included, lands in the catch as an empty list.
        try (Reader in = new InputStreamReader(activity.getAssets().open("city.json"), "UTF-8")) {
            List<Province> data = new Gson().fromJson(in, new TypeToken<List<Province>>() {
            }.getType());
            // Gson gives null for an empty document; turning that into an empty list lets
            // onPostExecute call isEmpty without a null check.
            return data == null ? new ArrayList<Province>() : data;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(List<Province> provinces) {
        if (provinces.isEmpty()) {
            if (callback != null) {
                callback.onInitFailed();
            }
            return;
        }
        AddressPicker picker = new AddressPicker(activity, provinces);
        picker.setHideProvince(hideProvince);
        picker.setHideCounty(hideCounty);
        picker.setSelectedItem(selection[0], selection[1], selection[2]);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                if (callback != null) {
                    callback.onAddressPicked(province, city, county);
                }
            }
        });
        picker.show();
    }
}
