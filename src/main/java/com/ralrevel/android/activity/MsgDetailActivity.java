/*
 * Shows one message's text and date, received as intent extras, under the message detail title.
 */
package com.ralrevel.android.activity;

import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_msg_detail_layout)
public class MsgDetailActivity extends BaseActivity {


    @Override
    public boolean shouldCheckLogin() {
        return true;
    }

    /**
     * Runs once the views are bound, which is after the extras have been read, so record and date
     * already hold the intent's values.
     */
    @Override
    @AfterViews
    public void checkLoginState() {
        super.checkLoginState();
        setBarTitle(getString(R.string.title_message_detail));
        messageTv.setText(record);
        dateTv.setText(date);
    }

    /** The message's text and date, as the message list hands them on. */
    @Extra
    String record;

    @Extra
    String date;

    @ViewById
    TextView messageTv;

    @ViewById
    TextView dateTv;

}
