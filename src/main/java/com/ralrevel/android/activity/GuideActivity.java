/*
 * Shows a three-page swipeable intro of full-screen images, with a row of dot indicators and a
 * start button, then sends the user to login or to the main screen. Once the views are bound,
 * checkLoginState builds the page views and dots, attaches GuidePagerAdapter and listens for page
 * changes. Each page change moves the selected dot and, on the last page, reveals the button.
 * Tapping the button refreshes user info and then either opens login or, for a known user, asks
 * for fine location before opening MainActivity. The location answer always ends in MainActivity;
 * a denial only adds a toast.
 */
package com.ralrevel.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.ralrevel.android.util.AppUtils;
import com.ralrevel.android.util.ToastUtils;
import com.widget.android.util.DensityUtil;
import com.widget.android.i.PrefsHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide_layout)
public class GuideActivity extends BaseActivity {

    /**
     * Request code that ties the request made in requestLocationPermission to its answer in
     * onRequestPermissionsResult; any other code is passed to the superclass.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 103;

    @ViewById
    ViewPager viewPager;
    @ViewById(R.id.startBtn)
    Button startButton;
    @ViewById
    LinearLayout pointLayout;
    @ViewById(R.id.guide_layout)
    View guideLayout;

    /**
     * Taken from the "ishowBtn" intent extra when present, otherwise true. When false, the start
     * button is disabled and page changes never touch its visibility.
     */
    @Extra("ishowBtn")
    public boolean showButton=true;

    /**
     * Marks the dot at index as selected and resets all the others, so exactly one dot is
     * highlighted for an in-range index; an out-of-range index leaves every dot normal. For
     * example, index 2 with three dots selects only the third.
     */
    private void updatePoints(int index) {
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            View view = pointLayout.getChildAt(i);
            if (index == i) {
                view.setBackgroundResource(R.drawable.shape_point_select);
            } else {
                view.setBackgroundResource(R.drawable.shape_point_normal);
            }
        }
    }

    /**
     * Drawables for the guide pages; the array length sets both the number of pages and the number
     * of dots.
     */
    int[] stepImages = {R.drawable.step_1, R.drawable.step_2, R.drawable.step_3};
    /**
     * One view per page, filled once by createStepViews and reused by the adapter for the life of
     * the activity.
     */
    View stepViews[] = new View[stepImages.length];

    private void createStepViews() {
        for (int i = 0; i < stepImages.length; i++) {
            ImageView imageView = new ImageView(this);
            // FIT_XY stretches each image to fill the page without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(stepImages[i]);
            stepViews[i] = imageView;
        }
    }

    private void createPointIndicators() {
        for (int i = 0; i < stepImages.length; i++) {
            View view = new View(this);
            // Indicator dots are 10dp wide with a 2dp gap between them
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 10), DensityUtil.dp2px(this, 10));
            // The first dot starts selected to match page 0, which the ViewPager shows before any
            // onPageSelected call.
            if (i == 0) {
                view.setBackgroundResource(R.drawable.shape_point_select);
            } else {
                view.setBackgroundResource(R.drawable.shape_point_normal);
            }
            // Only dots before the last get a right margin, so three dots take 10+2+10+2+10 = 34dp
            // with no trailing gap.
            if (i < stepImages.length - 1) {
                params.setMargins(0, 0, DensityUtil.dp2px(this, 2), 0);
            }
            view.setLayoutParams(params);
            pointLayout.addView(view);
        }
    }

    private void proceedOrRequestLocation() {
        // Below Android 6.0 there are no runtime permissions and install-time grants apply, so the
        // user goes straight to MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                navigateTo(MainActivity.class);
                // finish removes the guide from the back stack, so Back from MainActivity does not
                // return here.
                finish();
            }
        } else {
            navigateTo(MainActivity.class);
            finish();
        }
    }

    private void requestLocationPermission() {

        // True when the user has denied the permission before without choosing never ask again. In
        // that case a Snackbar explains why, and the system dialog appears only after the user
        // taps OK.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        if (shouldProvideRationale) {
            try {
                Snackbar.make(
                        findViewById(android.R.id.content),
                        activity.getResources().getString(R.string.permission_location_rationale),
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(activity.getResources().getString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ActivityCompat.requestPermissions(GuideActivity.this,
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                PERMISSION_REQUEST_LOCATION);
                                    }
                                })
                        .show();
            } catch (Exception ex) {
                // If building or showing the Snackbar throws, the permission is requested at once
                // so the flow still reaches onRequestPermissionsResult.
                ActivityCompat.requestPermissions(GuideActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_LOCATION);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_LOCATION);
        }
    }

    @AfterViews
    @Override
    public void checkLoginState() {
        // Disabled when showButton is false, which keeps the button inert even while it is
        // visible.
        startButton.setEnabled(showButton);
        // Stores true under the "guide" key as soon as the guide is displayed, before the user
        // reaches the last page or taps start.
        PrefsHelper.getInstance(application).putBoolean("guide", true);
        // The page views must exist before the adapter is set, because the adapter hands out
        // entries of stepViews.
        createStepViews();
        createPointIndicators();
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (showButton) {
                    // With three pages, position 2 shows the button and positions 0 and 1 hide it.
                    // INVISIBLE keeps the button's layout space, so the page content does not
                    // shift.
                    if (position == stepViews.length - 1) {
                        startButton.setVisibility(View.VISIBLE);
                    } else {
                        startButton.setVisibility(View.INVISIBLE);
                    }
                }
                updatePoints(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Check if this is the result of the location permission request.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // An interrupted request returns an empty grantResults array, which falls into the
            // denied branch.
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                navigateTo(MainActivity.class);
                finish();
            } else {
                // A denial does not block the user: after the toast the flow reaches MainActivity
                // just as it does on a grant.
                ToastUtils.show(activity, getResources().getString(R.string.permissions_not_granted));
                navigateTo(MainActivity.class);
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Click(R.id.startBtn)
    public void onStartClicked() {
        application.refreshUserInfo(activity);
        // A user step of 0 sends the user to LoginActivity_ without asking for location; any other
        // step goes through the location check first.
        if (AppUtils.getUserStep(activity, application) == 0) {
            navigateTo(LoginActivity_.class);
            finish();
        } else {
            proceedOrRequestLocation();
        }
    }

    /**
     * Serves the prebuilt stepViews instead of inflating pages, so the same View objects are added
     * and removed as the user swipes.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A View can have only one parent, so a page must be removed here before
            // instantiateItem can add the same instance again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return stepViews.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = stepViews[position];
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }
    }
}
