/*
 * Builds an alert dialog shown when the user is not at a return point. It offers three actions and
 * hands each one to the hosting activity through FindDialogListener. Each button casts
 * getActivity() to that listener, calls one method and dismisses the dialog, while iv_cancel in
 * the custom layout only dismisses. The host activity must implement FindDialogListener, or the
 * cast throws ClassCastException when a button is clicked.
 */
package com.ralrevel.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralrevel.android.R;

public class FindParkingDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setIcon(R.drawable.app_icon_logo);

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView, so layout params on the XML root are not applied.
        View dialogLayout = inflater.inflate(R.layout.dialog_find_park, null);
        ImageView iv_cancel=dialogLayout.findViewById(R.id.iv_cancel);

        builder.setView(dialogLayout)
                .setPositiveButton(R.string.find_park, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The listener is looked up on each click rather than cached, so it always
                        // refers to the activity that hosts the fragment at that moment.
                        FindParkingDialog.FindDialogListener listener = (FindParkingDialog.FindDialogListener) getActivity();
                        listener.sucessF();
                        dialogInterface.dismiss();
                    }
                }).setNeutralButton(R.string.rescue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FindParkingDialog.FindDialogListener listener = (FindParkingDialog.FindDialogListener) getActivity();
                listener.rescue();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.force_huanche, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FindParkingDialog.FindDialogListener listener = (FindParkingDialog.FindDialogListener) getActivity();
                listener.forceHuan();
                dialogInterface.dismiss();
            }
        }).setTitle(R.string.not_at_return_point);

        // The dialog is created before the iv_cancel handler is set so that handler can close this
        // exact instance; it is final so the anonymous class can capture it.
        final AlertDialog alertDialog=builder.create();

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // With both set, neither the back key nor a touch outside closes the dialog; only the
        // three buttons and iv_cancel do. The fragment's own flag is set too, as the fragment
        // applies it to the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        setCancelable(false);
        // The animation style is applied to the window of the dialog that is returned, so it
        // affects how this dialog is shown and hidden.
        alertDialog.getWindow().setWindowAnimations(R.style.AnimDialog);  //添加动画
        return alertDialog;
    }

    /**
     * The host activity must implement this: the positive button calls sucessF, the neutral button
     * calls rescue and the negative button calls forceHuan.
     */
    public interface FindDialogListener {
        void sucessF();
        void forceHuan();
        void rescue();
    }
}
