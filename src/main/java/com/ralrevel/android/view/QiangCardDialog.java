/*
 * Shows either a success panel describing a QiangCard or a fail panel. The fragment arguments
 * carry a "qiangCard" boolean and a QiangCard parcel under "qiangCardBean", which onCreateView
 * reads into the share and qiangCard fields. initData runs from onViewCreated and shows the
 * success panel, filled with prices, validity, button text and discount, only when the flag is
 * true and the card is present. In every other case it shows the fail panel. The action button and
 * the close icon report to the host through QiangCardDialogListener and then dismiss.
 */
package com.ralrevel.android.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevel.android.R;
import com.ralrevel.android.entity.data.QiangCard;

public class QiangCardDialog extends DialogFragment {


    /**
     * Stays false unless the arguments set it to true, so missing arguments lead to the fail
     * panel.
     */
    boolean share=false;
    QiangCard qiangCard;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_qiang_card,null);
        // The arguments are read here, before onViewCreated runs initData, so both fields are
        // ready when the panels are filled.
        Bundle args = getArguments();
        if(args!=null){
            share = args.getBoolean("qiangCard", false);
            Parcelable qiangCardParcelable = args.getParcelable("qiangCardBean");
            if(qiangCardParcelable!=null&&qiangCardParcelable instanceof QiangCard) {
                // A parcel of another type is ignored, leaving qiangCard null and showing the fail
                // panel.
                qiangCard = (QiangCard) qiangCardParcelable;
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

        initData(view, savedInstanceState);
    }

    private void initData(View view, Bundle savedInstanceState) {
        Button btnShare=view.findViewById(R.id.btn_share);

        LinearLayout  llFail=view.findViewById(R.id.ll_fail);
        LinearLayout  llSuccess=view.findViewById(R.id.ll_success);
        TextView tvTimeTip=view.findViewById(R.id.tv_time_tip);
        TextView cardPrice=view.findViewById(R.id.card_price);
        TextView cardOriPrice=view.findViewById(R.id.card_price_orignal);
        TextView tvValidTime=view.findViewById(R.id.tv_valid_time);
        RelativeLayout priceLayout=view.findViewById(R.id.card_price_ll);
        TextView tvDiscount=view.findViewById(R.id.tv_discount);
        if(qiangCard!=null){
            if(share){
                llSuccess.setVisibility(View.VISIBLE);
                llFail.setVisibility(View.GONE);
                cardPrice.setText("￥ "+qiangCard.getSpecialPrice()+getString(R.string.price_unit1)+getString(R.string.per_member_card));
                // The original price is hidden when it is not above the special price; for
                // example, price 30 with special price 30 sets it INVISIBLE, which keeps its space
                // in the layout, unlike GONE.
                if(qiangCard.getPrice()<=qiangCard.getSpecialPrice()){
                   priceLayout.setVisibility(View.INVISIBLE);
                }else{
                    priceLayout.setVisibility(View.VISIBLE);
                    cardOriPrice.setText("￥ "+qiangCard.getPrice()+getString(R.string.price_unit1)+getString(R.string.per_member_card));
                }
                tvValidTime.setText(getString(R.string.member_card_valid_1)+qiangCard.getValidDay()+getString(R.string.day));
                // A special price equal to 1 uses a fixed string; any other value is placed before
                // the qiang_imme_1 text.
                if(qiangCard.getSpecialPrice()==1){
                    btnShare.setText(getString(R.string.one_yuan_qiang_imme));
                }else{
                    btnShare.setText(qiangCard.getSpecialPrice()+getString(R.string.qiang_imme_1));
                }

                // The discount is multiplied by 10.0, so a value of 0.8 is shown as a number near
                // 8 between the two labels.
                tvDiscount.setText(getString(R.string.every_day_enjoy)+qiangCard.getDiscount()*10.0+getString(R.string.discount));
            }else{
                llSuccess.setVisibility(View.GONE);
                llFail.setVisibility(View.VISIBLE);
            }
        }else{
            llSuccess.setVisibility(View.GONE);
            llFail.setVisibility(View.VISIBLE);
        }

        // The listener is attached in every state, so the button also calls btnClick when the fail
        // panel is showing.
        btnShare.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view) {
                QiangCardDialogListener listener = (QiangCardDialogListener) getActivity();
                listener.btnClick();
                dismiss();
            }
        });

        // The close icon calls cancel rather than btnClick, letting the host tell dismissal apart
        // from the action.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QiangCardDialogListener listener = (QiangCardDialogListener) getActivity();
                listener.cancel();
                dismiss();
            }
        });
    }


    /**
     * The host activity must implement this: btnClick for btn_share and cancel for iv_close.
     */
    public interface QiangCardDialogListener {
        void btnClick();
        void cancel();

    }

}
