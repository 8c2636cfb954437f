/*
 * Builds a modal alert dialog from the dialog_reject layout, with three actions that each report
 * to the host activity through RejectDialogListener and then close the dialog. Tapping the
 * underlined tv_private text calls review(), the positive button calls in() and the negative
 * button calls out(). Every handler casts getActivity() to the listener, so the host activity must
 * implement RejectDialogListener.
 */
package com.ralrevel.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrevel.android.R;

public class RejectDialog extends DialogFragment {
    public interface RejectDialogListener {
        void in();

        void out();

        void review();
    }

    /**
     * Holds the tv_private view so its paint can be styled, and is set in onCreateDialog.
     */
    TextView read1;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_reject, null);
        read1 = view.findViewById(R.id.tv_private);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched on again afterwards.
        read1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
        read1.getPaint().setAntiAlias(true);//抗锯齿
        view.findViewById(R.id.tv_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RejectDialogListener)getActivity()).review();
                dismiss();
            }
        });
        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.agree_and_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((RejectDialogListener)getActivity()).in();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.out_app, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((RejectDialogListener)getActivity()).out();
                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = builder.create();
        // Both are turned off so that neither an outside touch nor the back key closes the dialog
        // without one of the three callbacks.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        return alertDialog;

    }


}
