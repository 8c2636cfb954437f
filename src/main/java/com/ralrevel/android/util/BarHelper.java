/*
 * Each screen makes its own helper, calls bindView with the inflated root, and may then set a
 * title, right text or icons and a ViewCallback. bindView looks up every bar view by id and skips
 * any the layout lacks; the click listeners read the callback field at click time, so setCallback
 * works before or after bindView, and clicks before any callback is set are ignored.
 */
package com.ralrevel.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.android.R;

/**
 * The title bar (layout title_bar) of a screen: its back button, its title and the icons a screen
 * may show at either end, which report their clicks to the ViewCallback. A screen without the bar
 * leaves the helper idle.
 */
public class BarHelper {

    /** Clicks on the bar's parts. */
    public interface ViewCallback {
        void onAvatarClick(ImageView view);

        void onBackClick(ImageView view);

        void onSearchClick(ImageView view);

        void onTitleClick(TextView view);

        void onMenuClick(ImageView view);

        void onFilterClick(ImageView view);

        void onShareClick(ImageView view);
    }

    /**
     * Kept only to reach the screen's context in setStatusBarColor.
     */
    private View root;
    private ImageView backView;
    private TextView titleView;
    private TextView rightView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ViewCallback callback;

    /** Finds the bar in root; showBack shows its back button. */
    public void bindView(View root, boolean showBack) {
        this.root = root;
        backView = root.findViewById(R.id.bar_back);
        titleView = root.findViewById(R.id.bar_title);
        rightView = root.findViewById(R.id.bar_right);
        leftIcon = root.findViewById(R.id.bar_left_icon);
        rightIcon = root.findViewById(R.id.bar_right_icon);
        if (backView != null) {
            backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onBackClick(backView);
                    }
                }
            });
        }
        if (leftIcon != null) {
            leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // Left icon clicks are reported as avatar clicks.
                        callback.onAvatarClick(leftIcon);
                    }
                }
            });
        }
        if (rightIcon != null) {
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // Right icon clicks are reported as share clicks, whatever icon is shown.
                        callback.onShareClick(rightIcon);
                    }
                }
            });
        }
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onTitleClick(titleView);
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier callback; passing null silences all bar clicks.
     */
    public void setCallback(ViewCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        // Does nothing until bindView has found a title view; the same guard in each setter means
        // calls made before bindView, or on a layout without that view, are dropped quietly.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Shows text at the bar's right end; the screen listens to its clicks through getRightView(). */
    public void setRightText(String text) {
        if (rightView != null) {
            rightView.setText(text);
            // Made visible here, so text set once stays shown; no setter hides it again.
            rightView.setVisibility(View.VISIBLE);
        }
    }

    /** Shows an icon at the bar's left end in place of the back button; its clicks go to onAvatarClick. */
    public void setLeftIcon(int resId) {
        if (leftIcon != null) {
            leftIcon.setImageResource(resId);
            leftIcon.setVisibility(View.VISIBLE);
            // The back button is hidden even if bindView showed it, and only another bindView call
            // shows it again.
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
        }
    }

    /** Shows an icon at the bar's right end; its clicks go to onShareClick. */
    public void setRightIcon(int resId) {
        if (rightIcon != null) {
            rightIcon.setImageResource(resId);
            // The image is set before the view is shown, so it never appears with its old image.
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null until bindView runs, or when the layout has no bar_right view.
     */
    public TextView getRightView() {
        return rightView;
    }

    public void setStatusBarColor(int color) {
        // root is null before bindView; a null or non-Activity context, such as a wrapper around
        // one, leaves the status bar unchanged.
        Context context = root == null ? null : root.getContext();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setStatusBarColor(color);
        }
    }
}
