package com.ralrevel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.android.ActivityCollector;
import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.activity.fragment.MothCardFragment;
import com.ralrevel.android.activity.fragment.RideNumCardFragment;
import com.ralrevel.android.util.LocaleHelper;
import com.ralrevel.android.view.NoPreloadViewPager;

import java.util.ArrayList;
import java.util.List;

public class MonthCardActivity extends AppCompatActivity {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter pagerAdapter;

    private MyApplication app;
    /**
     * The {@link NoPreloadViewPager} that will host the section contents.
     */
    private NoPreloadViewPager viewPager;

    TabLayout tabLayout;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity come from the context that LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chong_and_hua);
        // Pairs with removeActivity in onDestroy. MonthCardDetailActivity closes this screen
        // through ActivityCollector.finishActivity after a purchase.
        ActivityCollector.getInstance().addActivity(this);
        app = MyApplication.getInstance();

        TextView rightTv = findViewById(R.id.rightTv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(getString(R.string.user_guide));
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-English users get carduse.html and English users get carduseEn.html.
                if(!app.isEnglish(MonthCardActivity.this)) {
                    WebViewActivity_.intent(MonthCardActivity.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.user_guide)).showShare(false).url("http://www.ebike-app.example/protocol/carduse.html").start();
                }else{
                    WebViewActivity_.intent(MonthCardActivity.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.user_guide)).showShare(false).url("http://www.ebike-app.example/protocol/carduseEn.html").start();
                }

            }
        });

        TextView titleTv = findViewById(R.id.titlelayout).findViewById(R.id.titleTv);
        titleTv.setText(getString(R.string.riding_card_title));
        ImageView backImg = findViewById(R.id.titlelayout).findViewById(R.id.backimg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        tabLayout = findViewById(R.id.tl_tab);

        // Tab order must match SectionsPagerAdapter.getItem: position 0 is the long-rent card and
        // 1 is the ride-count card.
        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.long_rent_card));
        titles.add(getString(R.string.ride_num_card));

        //Adding the tabs using addTab() method
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)), true);
        // The first tab is selected before the listener is attached, so no onTabSelected fires for
        // it. The pager starts on item 0 anyway.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)), false);

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setNoScroll(true);

        // Paging follows tab selection only; nothing feeds pager changes back to the tabs.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.getInstance().removeActivity(this);
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are requested while getCount returns 2. Any other position
            // yields null.
            switch (position) {
                case 0:
                    // Both fragments get empty strings for their two arguments.
                    return MothCardFragment.newInstance("", "");
                case 1:
                    return RideNumCardFragment.newInstance("", "");
            }
            return null;
        }

        /**
         * Must stay equal to the number of tabs added in onCreate.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles never reach the tab labels, which take the strings set in onCreate
            // since the tabs are not tied to the pager.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
            }
            return null;
        }
    }
}
