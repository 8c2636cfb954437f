/*
 * Shows the dialog_tip layout and forwards taps on its detail links and on its confirm button to
 * the host activity through TipDialogListener. onCreateView only inflates the layout.
 * onViewCreated then calls initData, which attaches one click handler to each view. The three
 * detail links call back and leave the dialog open, while btn_share calls confirm() and then
 * dismisses it. Every handler casts getActivity() to the listener, so the host activity must
 * implement TipDialogListener.
 */
package com.ralrevel.android.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevel.android.R;

public class TipDialog extends DialogFragment {
    public interface TipDialogListener {
        void moneyDetailClick();
        void rescueDetailClick();
        void parkDetailClick();
        void serviceDetailClick();
        void confirm();
    }

    private void initData(View contentView, Bundle savedInstanceState) {

        // Detail taps do not dismiss, so several details can be opened from the same dialog before
        // confirming.
        contentView.findViewById(R.id.tv_money_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TipDialogListener)getActivity()).moneyDetailClick();
            }
        });

        contentView.findViewById(R.id.tv_rescue_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TipDialogListener)getActivity()).rescueDetailClick();

            }
        });
        contentView.findViewById(R.id.tv_park_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TipDialogListener)getActivity()).parkDetailClick();

            }
        });
        // Despite its btn_share id, this button is the dialog's confirm action and is the only
        // handler here that closes the dialog.
        contentView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TipDialogListener)getActivity()).confirm();
                dismiss();
            }
        });



    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root element's layout attributes in dialog_tip are not applied
        // from a container.
        return inflater.inflate(R.layout.dialog_tip, null);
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
