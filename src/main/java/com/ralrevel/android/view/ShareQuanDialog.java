/*
 * Shows a share result panel whose content comes from fragment arguments, and whose two controls
 * report back to the host activity through ShareQuanDialogListener. onCreateView inflates
 * dialog_share_quan and copies the "share" and "money" arguments into fields. onViewCreated then
 * passes the view to initData, which picks the success or failure panel and wires the buttons.
 * That order matters because initData reads the fields set in onCreateView. Both handlers cast
 * getActivity() to the listener, so the host activity must implement it, and both dismiss the
 * dialog after calling back.
 */
package com.ralrevel.android.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.R;

public class ShareQuanDialog extends DialogFragment {

    public interface ShareQuanDialogListener {
        void btnClick(boolean share);
        void cancel();
    }

    /**
     * Stays false when no arguments are given, which selects the failure panel and the share_imme
     * button text.
     */
    boolean share = false;
    String message = "";
    int money;

    private void initData(View contentView, Bundle savedInstanceState) {

        Button btnShare = contentView.findViewById(R.id.btn_share);
        RelativeLayout llShare_faile = contentView.findViewById(R.id.ll_share_faile);
        RelativeLayout llShare_success = contentView.findViewById(R.id.ll_share_success);
        if (share) {
            llShare_faile.setVisibility(View.GONE);
            llShare_success.setVisibility(View.VISIBLE);
            ((TextView)contentView.findViewById(R.id.tv_money)).setText(money+"");
            btnShare.setText(getString(R.string.share_again));
        } else {
            llShare_faile.setVisibility(View.VISIBLE);
            llShare_success.setVisibility(View.GONE);
            btnShare.setText(getString(R.string.share_imme));
        }
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShareQuanDialogListener)getActivity()).btnClick(share);
                dismiss();
            }
        });

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShareQuanDialogListener)getActivity()).cancel();
                dismiss();
            }
        });



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_share_quan, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys fall back to false and 0, which match the field defaults.
            share = bundle.getBoolean("share", false);
            money =bundle.getInt("money",0);
        }

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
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


}
