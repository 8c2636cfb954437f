/*
 * Shows a full-width menu anchored to the bottom of the screen. Each layout row forwards one
 * choice to the host activity through KeFuDialogListener and then dismisses the dialog.
 * onCreateView inflates the layout and onViewCreated wires the seven click handlers. onStart
 * restyles the window with a transparent background, the theme_from_bottom animation, bottom
 * gravity and a width equal to the display width. Every handler casts getActivity() to
 * KeFuDialogListener, so the host must implement it.
 */
package com.ralrevel.android.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralrevel.android.R;

public class KeFuDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are ignored; width and gravity
        // are set on the window in onStart instead.
        return inflater.inflate(R.layout.dialog_ke_fu,null);
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onStart() {
        // DialogFragment shows its dialog inside super.onStart(), so by this point getDialog() has
        // a window whose attributes can be changed below.
        super.onStart();

        //设置dialog的样式
        Window window = getDialog().getWindow();
        //设置窗口的透明背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //窗口的动画
        window.setWindowAnimations(R.style.theme_from_bottom);

        // The attributes are read, changed and then written back with setAttributes, because
        // changing the returned object alone does not update the window.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //设置窗口的重力
        layoutParams.gravity = Gravity.BOTTOM;
        //dialog的宽度
        layoutParams.width=getResources().getDisplayMetrics().widthPixels ;
        window.setAttributes(layoutParams);

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view passed here is the one returned by onCreateView, so the row ids below are
        // looked up in dialog_ke_fu.
        initData(view, savedInstanceState);
    }

    /**
     * Each of the seven rows gets a handler that calls one listener method and then dismiss(). If
     * an id is missing from the layout, findViewById returns null and setOnClickListener throws.
     */
    private void initData(View view, Bundle savedInstanceState) {
        LinearLayout ll_error_upload =view.findViewById(R.id.ll_error_upload);
        LinearLayout ll_illegal_upload =view.findViewById(R.id.ll_illegal_upload);
        LinearLayout ll_introduce=view.findViewById(R.id.ll_introduce);
        LinearLayout ll_service=view.findViewById(R.id.ll_service);
        LinearLayout ll_more=view.findViewById(R.id.ll_more);
        LinearLayout ll_feedback=view.findViewById(R.id.ll_feedback);
        LinearLayout  btn_online_kefu=view.findViewById(R.id.btn_online_kefu);
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is looked up at click time, so it always refers to the activity
                // that currently hosts the fragment.
                KeFuDialogListener listener = (KeFuDialogListener) getActivity();
                listener.onFeedback();
                dismiss();
            }
        });


        btn_online_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeFuDialogListener listener = (KeFuDialogListener) getActivity();
                listener.onlineKefu();
                dismiss();
            }
        });

        ll_error_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeFuDialogListener listener = (KeFuDialogListener) getActivity();
                listener.onErrorUpload();
                dismiss();
            }
        });
        ll_illegal_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeFuDialogListener listener = (KeFuDialogListener) getActivity();
                listener.onIllegalUpload();
                dismiss();
            }
        });
        ll_introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeFuDialogListener listener = (KeFuDialogListener) getActivity();
                listener.onIntroduce();
                dismiss();
            }
        });

        ll_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeFuDialogListener listener = (KeFuDialogListener) getActivity();
                listener.onService();
                dismiss();
            }
        });

        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeFuDialogListener listener = (KeFuDialogListener) getActivity();
                listener.onMore();
                dismiss();
            }
        });



    }

    /**
     * The host activity must implement this, with one method per row: ll_feedback,
     * btn_online_kefu, ll_error_upload, ll_illegal_upload, ll_introduce, ll_service and ll_more in
     * that order.
     */
    public interface KeFuDialogListener {
        void onFeedback();
        void onlineKefu();
        void onErrorUpload();
        void onIllegalUpload();
        void onIntroduce();
        void onService();
        void onMore();
    }
}
