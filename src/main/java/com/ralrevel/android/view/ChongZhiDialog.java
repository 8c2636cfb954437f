/*
 * Builds an alert dialog that shows an order's final cost, the account balance and the amount
 * still to pay, taken from an OrderInfo passed as the "orderbean" argument. The positive button
 * hands that order to the host activity through ChongZhiDialogListener and closes the dialog. The
 * negative button only closes it.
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
import com.ralrevel.android.entity.data.OrderInfo;
import com.ralrevel.android.util.AppUtils;

public class ChongZhiDialog extends DialogFragment {
    // 用户传递事件的接口
    public interface ChongZhiDialogListener {
        void sucessChongzhi(OrderInfo orderInfo);
    }

    /**
     * Set in onCreateDialog and read by the positive button; it is null when the argument is
     * missing or of another type.
     */
    OrderInfo orderInfo;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle data = getArguments();
        if (data != null) {
            Parcelable orderInfoObject = data.getParcelable("orderbean");
            if(orderInfoObject!=null){
                // Only a parcelable that is an OrderInfo is kept.
                if (orderInfoObject instanceof OrderInfo){
                    orderInfo = (OrderInfo) orderInfoObject;
                }
            }
        }


        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setIcon(R.drawable.app_icon_logo);
        View dialogLayout =
                inflater.inflate(R.layout.dialog_chong_zhi, null);

        TextView tvConsume = dialogLayout.findViewById(R.id.tv_consume);
        TextView tvBalanceScore = dialogLayout.findViewById(R.id.tv_balance);
        TextView tvNeedCharge = dialogLayout.findViewById(R.id.tv_need);


        // Without an order, the three labels keep whatever text the layout defines.
        if (orderInfo!=null){
            tvConsume.setText(getString(R.string.final_consume)+AppUtils.ceilToPrecision(orderInfo.finalConsume,2)+getString(R.string.price_unit1));
            tvBalanceScore.setText(getString(R.string.current_balance)+AppUtils.ceilToPrecision(orderInfo.accountBalance,2)+getString(R.string.price_unit1));
            // The shortfall is finalConsume minus accountBalance, taken before formatting, so 50.0
            // and 30.5 give 19.5; a balance larger than the cost gives a negative value.
            tvNeedCharge.setText(getString(R.string.need_charge)+AppUtils.ceilToPrecision((orderInfo.finalConsume-orderInfo.accountBalance),2)+getString(R.string.price_unit1));
        }

        builder.setView(dialogLayout)
                .setPositiveButton(R.string.btn_chong_zhi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The host activity must implement ChongZhiDialogListener or this cast
                        // throws; the order passed on may be null.
                        ChongZhiDialogListener listener= (ChongZhiDialogListener) getActivity();
                        listener.sucessChongzhi(orderInfo);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setTitle(getString(R.string.consume_tip));


        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Outside touches and the back key are both ignored, so only the two buttons close the
        // dialog. The fragment's own flag is set too, as the fragment applies it to the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        // The enter and exit animations come from the AnimDialog style.
        dialog.getWindow().setWindowAnimations(R.style.AnimDialog);
        return dialog;
    }
}
