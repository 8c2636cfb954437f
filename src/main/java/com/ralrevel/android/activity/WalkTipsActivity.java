/*
 * Shows a walking route passed in through the Intent: a summary line with its duration and
 * distance, and a list of its steps. checkLoginState runs after the views are bound; it loads the
 * path and, only if one is found, fills the summary and attaches a BusSegmentAdapter over the
 * steps.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.route.WalkPath;
import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.util.ActionIconMapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_route_detail)
public class WalkTipsActivity extends BaseActivity {

    @ViewById(R.id.firstline)
    TextView summaryView;
    @ViewById(R.id.bus_segment_list)
    ListView segmentList;

    private WalkPath walkPath;
    private BusSegmentAdapter stepAdapter;

    /**
     * Leaves walkPath null when there is no Intent or no "walk_path" extra, and checkLoginState
     * then skips the summary and the list.
     */
    private void loadWalkPath(){
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        walkPath = intent.getParcelableExtra("walk_path");

    }

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_ride_detail));
        loadWalkPath();
        summaryView = findViewById(R.id.firstline);
        if (walkPath != null) {
            // Duration and distance are cast to int, which drops fractions; e.g. a distance of
            // 1234.7 becomes 1234 before formatting.
            String dur = ActionIconMapper.formatTime(activity, (int) walkPath.getDuration());
            String dis = ActionIconMapper.formatDistance((int) walkPath.getDistance());
            summaryView.setText(dur + "(" + dis + ")");
            segmentList = findViewById(R.id.bus_segment_list);
            stepAdapter = new BusSegmentAdapter(getApplicationContext(),
                    walkPath.getSteps());
            segmentList.setAdapter(stepAdapter);

        }

    }

    public void onBackClick(View v) {
        finish();
    }
}
