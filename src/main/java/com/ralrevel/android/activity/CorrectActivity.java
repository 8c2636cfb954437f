/*
 * Screen that, once its views are bound, runs the inherited login check, sets the bar title and
 * shows the bike image turned 90 degrees; the picture row and the button share one click handler.
 */
package com.ralrevel.android.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_correct)
public class CorrectActivity extends BaseActivity {

    @ViewById(R.id.iv_correct_bike)
    ImageView bikeImage;
    @ViewById(R.id.tv_head_title)
    TextView titleView;
    @ViewById(R.id.tv_head_message)
    TextView messageView;
    @ViewById(R.id.tv_button)
    TextView buttonView;

    @AfterViews
    @Override
    public void checkLoginState() {
        super.checkLoginState();

        setBarTitle(getString(R.string.correct_title));
        // setRotation takes degrees, so 90 turns the image a quarter turn clockwise.
        bikeImage.setRotation(90);
    }

    @Click({R.id.ll_picture, R.id.tv_button})
    public void onViewClicked(View view){
        view.getId();
    }
}
