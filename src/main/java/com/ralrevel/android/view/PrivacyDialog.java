/*
 * Presents privacy terms with three underlined links and two decision buttons. onViewCreated calls
 * initData, which underlines the link text views. It gives each link a handler that opens
 * WebViewActivity_ with a localized title, sharing turned off, and a page chosen by
 * MyApplication.isEnglish. The btn_share and btn_not_agree buttons report to the host activity
 * through PrivacyListener and then dismiss. The other lifecycle overrides only call super.
 */
package com.ralrevel.android.view;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.activity.WebViewActivity_;

public class PrivacyDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not applied to the
        // dialog.
        return inflater.inflate(R.layout.dialog_privacy,null);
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

        initData(view, savedInstanceState);
    }

    private void initData(View view, Bundle savedInstanceState) {
        TextView tv_ride_rule= view.findViewById(R.id.tv_ride_rule);
        TextView tv_privacy=view.findViewById(R.id.tv_privacy);
        TextView tv_user_rule=view.findViewById(R.id.tv_user_rule);
        // setFlags replaces every paint flag with UNDERLINE_TEXT_FLAG, which also clears
        // anti-aliasing, so setAntiAlias(true) right after it turns smoothing back on.
        tv_ride_rule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_ride_rule.getPaint().setAntiAlias(true);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.getPaint().setAntiAlias(true);
        tv_user_rule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_user_rule.getPaint().setAntiAlias(true);
        // Each link has a non-English page and an English page. isEnglish picks the URL, and the
        // title and the other builder options are the same in both branches.
        view.findViewById(R.id.tv_ride_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (!MyApplication.getInstance().isEnglish(  getActivity())) {
                    // The generated builder sets the title, showShare and url extras plus the flag
                    // on the intent, and start() launches the activity.
                    WebViewActivity_.intent( getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.traffic_rule)).showShare(false)
                            .url("http://www.rideapp.example/protocol/security.html").start();
                } else {
                    WebViewActivity_.intent( getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.traffic_rule)).showShare(false)
                            .url("http://www.rideapp.example/protocol/securityEn.html").start();
                }
            }
        });
        view.findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApplication.getInstance().isEnglish(  getActivity())) {
                    // Same pattern for the privacy policy, with the private_protool title.
                    WebViewActivity_.intent( getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.private_protool)).showShare(false).url("http://www.rideapp.example/protocol/law/user.html").start();
                } else {
                    WebViewActivity_.intent( getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.private_protool)).showShare(false).url("http://www.rideapp.example/protocol/law/userEn.html").start();
                }
            }
        });
        view.findViewById(R.id.tv_user_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!MyApplication.getInstance().isEnglish(  getActivity())) {
                // Same pattern for the user rules, with the title_user_rule title.
                WebViewActivity_.intent( getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.title_user_rule)).showShare(false).url("https://www.rideapp.example/protocol/userTips.html").start();
            } else {
                    WebViewActivity_.intent( getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.title_user_rule)).showShare(false).url("https://www.rideapp.example/protocol/userTipsEn.html").start();
                }
            }
        });

        // btn_share reports confirm and btn_not_agree reports cancel; both close the dialog after
        // the callback.
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity must implement PrivacyListener, or this cast throws
                // ClassCastException on click.
                PrivacyListener listener = (PrivacyListener) getActivity();
                listener.confirm();
                dismiss();
            }
        });
        view.findViewById(R.id.btn_not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyListener listener = (PrivacyListener) getActivity();
                listener.cancel();
                dismiss();
            }
        });


    }
    /**
     * Contract for the host activity: confirm for btn_share and cancel for btn_not_agree.
     */
    public interface PrivacyListener {
        void confirm();
        void cancel();
    }
}
