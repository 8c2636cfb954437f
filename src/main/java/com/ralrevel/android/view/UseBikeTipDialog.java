/*
 * Builds a titled, non-cancellable alert dialog from dialog_usebike_tip that asks the user to
 * accept two documents before going on. Four text views open pages in WebViewActivity_. tv_message
 * and readTv1 open the page titled by agree_title, and tv_private and readTv2 open the page titled
 * by private_protool. Each handler picks one of two URLs through MyApplication.isEnglish. The
 * positive button calls sucess() and the negative button calls reject() on the host activity,
 * which must implement UseBikeTipDialogListener because both handlers cast getActivity() to it.
 * Opening a page leaves the dialog showing, so the user can read first and then answer.
 */
package com.ralrevel.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrevel.android.MyApplication;
import com.ralrevel.android.R;
import com.ralrevel.android.activity.WebViewActivity_;

public class UseBikeTipDialog extends DialogFragment {
    public interface UseBikeTipDialogListener {
        void sucess();

        void reject();
    }

    /**
     * These hold readTv1 and readTv2 so both can be underlined, and are set in onCreateDialog.
     */
    TextView read1;
    TextView read2;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setIcon(R.drawable.app_icon_logo);
        View view = inflater.inflate(R.layout.dialog_usebike_tip, null);

        read1 = view.findViewById(R.id.readTv1);
        read2 = view.findViewById(R.id.readTv2);
        // Because setFlags replaces all paint flags with underline alone, anti-aliasing is set
        // again right after, for each of the two views.
        read1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        read1.getPaint().setAntiAlias(true);//抗锯齿
        read2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        read2.getPaint().setAntiAlias(true);//抗锯齿
        view.findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which page opens depends on the language this activity shows. Each branch
                // passes a different URL and the same title.
                if (!MyApplication.getInstance().isEnglish(getActivity())) {
                    // Every link builds the same chain: a new-task flag, a title string,
                    // showTitle(false) and a language-specific URL. Only the title resource and
                    // the URL differ between links.
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.agree_title)).showTitle(false).url("http://www.operator.example/protocol/security.html").start();

                } else {
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.agree_title)).showTitle(false).url("http://www.operator.example/protocol/securityEn.html").start();

                }

            }
        });
        // readTv1 repeats the tv_message handler, so both views open the same two language
        // variants.
        view.findViewById(R.id.readTv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isEnglish(getActivity())) {
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.agree_title)).showTitle(false).url("http://www.operator.example/protocol/security.html").start();

                } else {
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.agree_title)).showTitle(false).url("http://www.operator.example/protocol/securityEn.html").start();

                }
            }
        });
        // tv_private and readTv2 share this handler body, and both open the private_protool page
        // in the language-matched variant.
        view.findViewById(R.id.tv_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isEnglish(getActivity())) {
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.private_protool)).showTitle(false).url("http://www.operator.example/protocol/law/user.html").start();

                } else {
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.private_protool)).showTitle(false).url("http://www.operator.example/protocol/law/userEn.html").start();

                }
            }
        });
        view.findViewById(R.id.readTv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isEnglish(getActivity())) {
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.private_protool)).showTitle(false).url("http://www.operator.example/protocol/law/user.html").start();

                } else {
                    WebViewActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).title(getString(R.string.private_protool)).showTitle(false).url("http://www.operator.example/protocol/law/userEn.html").start();

                }
            }
        });
        builder.setView(view)
                // Add action buttons
                .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((UseBikeTipDialogListener) getActivity()).sucess();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((UseBikeTipDialogListener) getActivity()).reject();
                        dialog.dismiss();
                    }
                }).setTitle(R.string.agree_title);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // With the back key and outside taps both disabled, the user can only close the dialog
        // through the agree or reject button.
        alertDialog.setCancelable(false);
        return alertDialog;

    }


}
