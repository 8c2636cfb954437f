/*
 * Shows five fragment pages behind a scrollable TabLayout. TITLES fixes the tab order, and the
 * adapter builds the fragment for the same index, so tab i and page i always match. Selecting a
 * tab moves the pager. The base context is wrapped by LocaleHelper so the texts follow the
 * language chosen in the settings.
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

import com.ralrevel.android.R;
import com.ralrevel.android.activity.fragment.CardFragment;
import com.ralrevel.android.activity.fragment.DepositCardFragment;
import com.ralrevel.android.activity.fragment.LongRentFragment;
import com.ralrevel.android.activity.fragment.QuanFragment;
import com.ralrevel.android.activity.fragment.RideNumCardRecordFragment;
import com.ralrevel.android.util.LocaleHelper;
import com.ralrevel.android.view.NoPreloadViewPager;

/**
 * The user's cards and coupons, one tab each: member cards, deposit-free cards, coupons, long-rent
 * cards and ride-count cards. The extra "position" picks the tab it opens on (1 the deposit-free
 * cards, 2 the coupons; 0 when absent).
 */
public class CardAndQuanActivity extends AppCompatActivity {

    /**
     * Order matters: index i here names the page the adapter builds for position i, and the
     * array's length is the page count.
     */
    private static final int[] TITLES = {R.string.title_card, R.string.desposit_card_title,
            R.string.title_you_hui_quan, R.string.long_rent_card, R.string.ride_num_card};

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping at attach time makes every resource this screen reads use the chosen language.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chong_and_hua);
        ((TextView) findViewById(R.id.titleTv)).setText(R.string.card_and_ticket);
        findViewById(R.id.backimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A value outside 0 to 4 leaves every tab unselected.
        int position = getIntent().getIntExtra("position", 0);
        TabLayout tabLayout = findViewById(R.id.tl_tab);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < TITLES.length; i++) {
            // Only the tab whose index equals position is added as selected.
            tabLayout.addTab(tabLayout.newTab().setText(TITLES[i]), i == position);
        }
        final NoPreloadViewPager viewPager = findViewById(R.id.container);
        // Only the page asked for is built.
        viewPager.setCurrentItem(position);
        // This activity's fragment manager owns the pages.
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(0);
        viewPager.setNoScroll(true);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs drive the pager in one direction only; the tab's position is the page
                // index.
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

    /** Page i is the list of tab i. */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Index 4 and anything beyond fall to the ride-count card page; getCount keeps
            // positions at 0 to 4.
            switch (position) {
                case 0:
                    return CardFragment.newInstance("", "");
                case 1:
                    return DepositCardFragment.newInstance("", "");
                case 2:
                    return QuanFragment.newInstance("", "");
                case 3:
                    return LongRentFragment.newInstance("", "");
                default:
                    return RideNumCardRecordFragment.newInstance("", "");
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }
}
