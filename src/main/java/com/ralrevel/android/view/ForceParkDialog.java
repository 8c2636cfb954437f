/*
 * Shows the fee for a forced return, read from a ForceFee parcel passed in the fragment arguments
 * under "forcebean", and reports confirmation to the host activity through
 * ForceParkDialogListener. onCreateDialog first unpacks the arguments into the forceFee field. It
 * then fills four text views from that fee and its FeeConfig tiers, and finally builds a
 * non-cancellable AlertDialog. The positive button passes forceFee.amount to the activity, and the
 * negative button only dismisses.
 */
package com.ralrevel.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.FeeConfig;
import com.ralrevel.android.entity.data.ForceFee;

public class ForceParkDialog extends DialogFragment {


    /**
     * Set only from the arguments in onCreateDialog; it stays null when there are no arguments or
     * the parcel is not a ForceFee.
     */
    ForceFee forceFee;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle extras = getArguments();
        if (extras != null) {
            // A parcel of any other type fails the instanceof test and is ignored, leaving
            // forceFee null.
            Parcelable forcebean = extras.getParcelable("forcebean");
            if (forcebean != null && forcebean instanceof ForceFee) {
                forceFee = (ForceFee) forcebean;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setIcon(R.drawable.app_icon_logo);


        View dialogLayout = inflater.inflate(R.layout.dialog_force_park, null);

        TextView tv_detail=dialogLayout.findViewById(R.id.tv_detail);
        TextView  tv_note=dialogLayout.findViewById(R.id.tv_note);
        TextView  tv_fee=dialogLayout.findViewById(R.id.tv_fee);
        TextView  tv_dis=dialogLayout.findViewById(R.id.tv_dis);

        // When forceFee is null, every text view keeps the text defined in the layout.
        if(forceFee!=null){
            tv_note.setText(getString(R.string.force_park_tip)+forceFee.amountNote);
            // Each line joins a localized label with the raw field value; for example, a
            // distanceMeter of 350 is shown as the park_dis label, then 350, then the mi_unit
            // string.
            tv_dis.setText(getString(R.string.park_dis)+forceFee.distanceMeter+getString(R.string.mi_unit));
            tv_fee.setText(getString(R.string.extra_fee)+ forceFee.amount+"￥");
            FeeConfig feeConfig=forceFee.config;
            // The three tiers are: below levelOneKm costs levelOne, from levelOneKm to levelTwoKm
            // costs levelTwo, and above levelTwoKm costs levelThree. For example, levelOneKm 1 and
            // levelTwoKm 3 give the lines "< 1KM", "1KM - 3KM" and "> 3KM". Without a config,
            // tv_detail keeps its layout text.
            if(feeConfig!=null){
                tv_detail.setText("(1)、 < "+feeConfig.levelOneKm
                        +"KM ,"+  getString(R.string.fee)
                        +feeConfig.levelOne
                        +"￥;\n(2)、"
                        +feeConfig.levelOneKm+"KM - "+feeConfig.levelTwoKm+"KM ,"+getString(R.string.fee)+feeConfig.levelTwo+"￥;" +
                        "\n(3)、 > "+feeConfig.levelTwoKm+"KM ," +getString(R.string.fee)+feeConfig.levelThree+"￥;\n");
            }

        }

        builder.setView(dialogLayout)
                .setPositiveButton(R.string.force_huanche, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The host activity must implement ForceParkDialogListener; the amount
                        // passed is the same value shown in tv_fee.
                        ForceParkDialogListener listener = (ForceParkDialogListener) getActivity();
                        listener.forcPark(forceFee.amount);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setTitle(R.string.force_prrk_title);

       final AlertDialog alertDialog=builder.create();
        // Back key and outside touches are disabled, so only the two buttons close the dialog.
        // The fragment's own flag is set too, as the fragment applies it to the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        setCancelable(false);
        alertDialog.getWindow().setWindowAnimations(R.style.AnimDialog);  //添加动画
        return alertDialog;
    }

    /**
     * Receives the extra fee amount when the user confirms the forced return.
     */
    public interface ForceParkDialogListener {
        void forcPark(float amount);
    }
}
