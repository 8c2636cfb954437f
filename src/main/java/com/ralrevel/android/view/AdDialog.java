/*
 * Shows a promotional dialog with an activity card, a member card and a close button, set up from
 * the fragment's arguments. onCreateView copies the activity list, the qiangMoney amount and an
 * optional MemberCardNotPay into fields. onViewCreated then runs initBanner, whose click handlers
 * read those fields to decide which screen to start. Closing tells the host activity through
 * AdDialogDismissListener before the dialog is dismissed.
 */
package com.ralrevel.android.view;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevel.android.R;
import com.ralrevel.android.activity.MemberCardActivity_;
import com.ralrevel.android.activity.QiangCardActivity_;
import com.ralrevel.android.activity.ShareQuanActivity_;
import com.ralrevel.android.entity.data.ActivityBean;
import com.ralrevel.android.entity.data.MemberCardNotPay;

import java.util.ArrayList;
import java.util.List;

public class AdDialog extends DialogFragment {
    List<ActivityBean> activities ;

    MemberCardNotPay memberCardNotPay;
    int qiangMoney=1;
    View view;

    /**
     * The host activity must implement this, because the close button casts getActivity() to it.
     */
    public interface AdDialogDismissListener{
        void adDialogCancel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ad, null);
        Bundle data = getArguments();
        if (data != null) {
            ArrayList<ActivityBean> activityList =
                    data.getParcelableArrayList("activityList");

            // The field's value of 1 survives only when there are no arguments at all; a bundle
            // without "qiangMoney" makes Bundle.getInt set it to 0.
            qiangMoney = data.getInt("qiangMoney");


            // A missing list leaves activities null for a fresh fragment, which the first card's
            // handler checks.
            if (activityList!=null){
                activities = activityList;
            }

            Parcelable memberCardParcelable = data.getParcelable("memberCardNotPay");
            if (memberCardParcelable!=null){//非支付会员卡
                // A parcelable of any other type under this key is ignored, so the second card
                // falls back to the grab-card screen.
                if (memberCardParcelable instanceof MemberCardNotPay){
                    memberCardNotPay = (MemberCardNotPay) memberCardParcelable;
                }
            }
        }
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView has filled the fields, so the label and the handlers see
        // the argument values.
        initBanner(view,savedInstanceState);

    }
    /**
     * 初始化活动卡、会员卡和关闭按钮
     */
    private void initBanner(View view, Bundle savedInstanceState) {

        TextView tvPrice = view.findViewById(R.id.tv_price);
        // A value of 1 shows a fixed description; any other value is put in front of the tip text,
        // so qiangMoney 5 shows 5 followed by qiang_title_tip.
        if (qiangMoney==1){
            tvPrice.setText(getString(R.string.xin_chun_activity2_des1));
        }else{
            tvPrice.setText(qiangMoney+getString(R.string.qiang_title_tip));
        }

        //活动卡
        view.findViewById(R.id.activity_card_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first activity's id is passed on; with a null or empty list a tap does
                // nothing.
                if (activities!=null&&activities.size()>0){
                    Intent intent = new Intent(getActivity(), ShareQuanActivity_.class);
                    intent.putExtra("activityId",activities.get(0).getActivityId());
                    startActivity(intent);
                }
            }
        });

        //会员卡
        view.findViewById(R.id.activity_card_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card object is passed on as an extra; without it the grab-card screen opens
                // with no extras.
                if (memberCardNotPay!=null){//非支付会员卡
                    Intent intent = new Intent(getActivity(), MemberCardActivity_.class);
                    intent.putExtra("memberCardNotPay",memberCardNotPay);
                    startActivity(intent);
                }else{//支付会员卡 会员抢卡
                    openActivity(QiangCardActivity_.class);
                }
            }
        });

        // The listener is called before dismiss(); a host that does not implement
        // AdDialogDismissListener throws ClassCastException here.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdDialogDismissListener)getActivity()).adDialogCancel();
                dismiss();
            }
        });
    }

    /**
     * Starts the given activity from the host, with no extras.
     */
    protected void openActivity(Class<?> pClass) {
        Intent intent = new Intent(getActivity(), pClass);
        startActivity(intent);
    }
}
