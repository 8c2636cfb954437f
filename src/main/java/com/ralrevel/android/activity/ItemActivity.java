/*
 * Help menu with four entries, each opening WebViewActivity_ in a new task with sharing turned
 * off. Every entry has a fixed title and chooses between two help pages. The English page is used
 * when application.isEnglish reports true, and the default page otherwise. The title is set in
 * checkLoginState after the views are bound.
 */
package com.ralrevel.android.activity;

import android.content.Intent;
import android.view.View;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_item)
public class ItemActivity extends BaseActivity {

    /**
     * Runs after view binding; calls the base login check first and then sets the bar title.
     */
    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.huan_che_prob));
    }

    /**
     * These four IDs are also wired by hand in the generated subclass, and both paths route to
     * this method.
     */
    @Click({R.id.ll_huanche_problem, R.id.ll_huanche_way,R.id.ll_huanche_area,R.id.ll_onekey_problem})
    public void onViewClicked(View view) {

        // Dispatches on the clicked view's ID; an ID outside the four cases does nothing.
        switch (view.getId()) {

            case R.id.ll_huanche_problem:

                // The English variant differs only in the "En" suffix of the page name; title,
                // flags and share setting are the same in both branches.
                if (!application.isEnglish(activity))
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.huan_che_prob))
                            .showShare(false)
                            .url("http://www.bikehelp.example/protocol/returnCar/noReturn.html")
                            .start();
                else
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.huan_che_prob))
                            .showShare(false)
                            .url("http://www.bikehelp.example/protocol/returnCar/noReturnEn.html")
                            .start();


                break;

            // Region entry, with the same English/default choice as above.
            case R.id.ll_huanche_area:

                if (!application.isEnglish(activity))
                WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .title(getString(R.string.huanche_area))
                        .showShare(false)
                        .url("http://www.bikehelp.example/protocol/returnCar/returnRegion.html")
                        .start();
                else
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.huanche_area))
                            .showShare(false)
                            .url("http://www.bikehelp.example/protocol/returnCar/returnRegionEn.html")
                            .start();

                break;

            // Return-method entry; its title comes from title_hc_rule rather than the entry's own
            // label.
            case R.id.ll_huanche_way:

                if(!application.isEnglish(activity))
                WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .title(getString(R.string.title_hc_rule))
                        .showShare(false)
                        .url("http://www.bikehelp.example/protocol/returnCar/returnType.html")
                        .start();
                else
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.title_hc_rule))
                            .showShare(false)
                            .url("http://www.bikehelp.example/protocol/returnCar/returnTypeEn.html")
                            .start();

                break;
            // One-key help entry, following the same pattern.
            case R.id.ll_onekey_problem:

                if(!application.isEnglish(activity))
                WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .title(getString(R.string.help_one_key))
                        .showShare(false)
                        .url("http://www.bikehelp.example/protocol/returnCar/roadReacue.html")
                        .start();
                else
                    WebViewActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .title(getString(R.string.help_one_key))
                            .showShare(false)
                            .url("http://www.bikehelp.example/protocol/returnCar/roadReacueEn.html")
                            .start();

                break;

        }
    }
}
