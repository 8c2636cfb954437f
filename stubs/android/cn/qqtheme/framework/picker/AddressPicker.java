/*
 * Stand-in for AndroidPicker's province/city/county picker (cn.qqtheme.framework.picker
 * .AddressPicker), which no registry serves: a small working replacement with the members the app
 * calls. A dialog shows one list per level; picking a province fills its cities, picking a city
 * its counties, each starting on its first entry. OK hands the three picked places to the
 * listener (county null when counties are hidden). A hidden province column keeps the province
 * set by setSelectedItem.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * A list-based replacement for the library's picker: each level is a ListView in a column of an
 * AlertDialog, where AndroidPicker scrolls linked wheels, so layout, sizes and look differ from
 * the real picker, while the listener gets the picked places as the library hands them.
 */
public class AddressPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private final List<Province> provinces;
    private boolean hideProvince;
    private boolean hideCounty;
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;
    private OnAddressPickListener listener;
    private ListView provinceList;
    private ListView cityList;
    private ListView countyList;

    public AddressPicker(Activity activity, List<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /** Starts on the places with these names; a name not found leaves that level on its first entry. */
    public void setSelectedItem(String province, String city, String county) {
        provinceIndex = Math.max(0, indexOf(provinces, province));
        cityIndex = Math.max(0, indexOf(cities(), city));
        countyIndex = Math.max(0, indexOf(counties(), county));
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout columns = new LinearLayout(activity);
        provinceList = column(columns, hideProvince);
        cityList = column(columns, false);
        countyList = column(columns, hideCounty);
        fill(provinceList, provinces, provinceIndex);
        fill(cityList, cities(), cityIndex);
        fill(countyList, counties(), countyIndex);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceIndex = position;
                cityIndex = 0;
                countyIndex = 0;
                fill(cityList, cities(), 0);
                fill(countyList, counties(), 0);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityIndex = position;
                countyIndex = 0;
                fill(countyList, counties(), 0);
            }
        });
        countyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countyIndex = position;
            }
        });
        new AlertDialog.Builder(activity)
                .setView(columns)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onAddressPicked(pick(provinces, provinceIndex), pick(cities(), cityIndex),
                                    hideCounty ? null : pick(counties(), countyIndex));
                        }
                    }
                })
                .show();
    }

    private List<City> cities() {
        Province province = pick(provinces, provinceIndex);
        return province == null ? new ArrayList<City>() : province.getCities();
    }

    private List<County> counties() {
        City city = pick(cities(), cityIndex);
        return city == null ? new ArrayList<County>() : city.getCounties();
    }

    private ListView column(LinearLayout columns, boolean hidden) {
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setVisibility(hidden ? View.GONE : View.VISIBLE);
        columns.addView(list, new LinearLayout.LayoutParams(0, 600, 1));
        return list;
    }

    private <T> void fill(ListView list, List<T> items, int selected) {
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        if (!items.isEmpty()) {
            list.setItemChecked(selected, true);
        }
    }

    private static <T> T pick(List<T> items, int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    private static int indexOf(List<?> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (String.valueOf(items.get(i)).equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
