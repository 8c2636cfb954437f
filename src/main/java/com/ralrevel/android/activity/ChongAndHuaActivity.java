/*
 * Hosts two fragment pages under a shared title bar, switched by a two-tab TabLayout. onCreate
 * registers the activity with ActivityCollector, makes the back image call finish(), builds both
 * tabs by hand and binds a NoPreloadViewPager to SectionsPagerAdapter. Tab selection is the only
 * code path here that moves the pager. onDestroy removes the activity from ActivityCollector
 * again, so the add and the remove stay paired across the lifecycle.
 */
package com.ralrevel.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.R;
import com.ralrevel.android.activity.fragment.ChongFragment;
import com.ralrevel.android.activity.fragment.HuaFragment;
import com.ralrevel.android.util.LocaleHelper;
import com.ralrevel.android.view.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

public class ChongAndHuaActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The activity's base context becomes whatever LocaleHelper.wrap returns, so the getString
        // lookups in onCreate resolve against that wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    private SectionsPagerAdapter sectionsPagerAdapter;
    private NoPreloadViewPager viewPager;
    TabLayout tabLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chong_and_hua);
        // Must stay paired with the removeActivity call in onDestroy.
        ActivityCollector.getInstance().addActivity(this);

        ((TextView) findViewById(R.id.titlelayout).findViewById(R.id.titleTv)).setText(
                getString(R.string.mine_order));
        findViewById(R.id.titlelayout).findViewById(R.id.backimg)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.tl_tab);
        // The tab texts come from this list, not from SectionsPagerAdapter.getPageTitle, because
        // the tabs are created by hand rather than linked to the pager.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.chong_zhi_title));
        titles.add(getString(R.string.hua_fei_title));
        // Tab 0 is added already selected, and the selection listener is attached only after both
        // tabs exist, so this initial selection never reaches onTabSelected and does not move the
        // pager.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)), true);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)), false);


        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setNoScroll(true);


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions 0 and 1 map straight onto the adapter's pages 0 and 1, so the
                // order of the tabs must match the switch in getItem.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Supplies the two pages; getCount must stay equal to the number of tabs added in onCreate, or
     * a tab would select a page that does not exist.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment with two empty arguments; FragmentPagerAdapter asks
            // for an item only when the FragmentManager does not already hold a fragment for that
            // position.
            switch (position) {
                case 0:
                    return ChongFragment.newInstance("", "");
                case 1:
                    return HuaFragment.newInstance("", "");
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are not shown anywhere, because the tabs built in onCreate carry their
            // own text.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
            }
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);
    }
}
