/*
 * Stand-in for StepView's horizontal step bar (com.baoyachi.stepview.HorizontalStepView), which no
 * registry serves: a small working replacement with the members the app calls. It shows one
 * column per step (its icon over its name) joined by lines. A step's state is the bean's getState():
 * 1 done, 0 current, -1 still to do; done steps take the complete icon, the current one the
 * attention icon, the others the default icon. Each setter redraws the bar and returns it.
 */
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyachi.stepview.model.StepBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A replacement built from plain image and text views, laid out in a row, where StepView draws its
 * step indicator as a custom view, so the spacing and look of the bar differ from the library.
 */
public class HorizontalStepView extends LinearLayout {

    private final List<StepBean> steps = new ArrayList<>();
    private int textSize = 14;
    private int completedLineColor = Color.WHITE;
    private int unCompletedLineColor = Color.GRAY;
    private int completedTextColor = Color.WHITE;
    private int unCompletedTextColor = Color.GRAY;
    private Drawable completeIcon;
    private Drawable defaultIcon;
    private Drawable attentionIcon;

    public HorizontalStepView(Context context) {
        this(context, null);
    }

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public HorizontalStepView setStepViewTexts(List<StepBean> stepBeans) {
        steps.clear();
        if (stepBeans != null) {
            steps.addAll(stepBeans);
        }
        return redraw();
    }

    public HorizontalStepView setTextSize(int sp) {
        textSize = sp;
        return redraw();
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        completedLineColor = color;
        return redraw();
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        unCompletedLineColor = color;
        return redraw();
    }

    public HorizontalStepView setStepViewComplectedTextColor(int color) {
        completedTextColor = color;
        return redraw();
    }

    public HorizontalStepView setStepViewUnComplectedTextColor(int color) {
        unCompletedTextColor = color;
        return redraw();
    }

    public HorizontalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
        completeIcon = icon;
        return redraw();
    }

    public HorizontalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
        defaultIcon = icon;
        return redraw();
    }

    public HorizontalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
        attentionIcon = icon;
        return redraw();
    }

    private HorizontalStepView redraw() {
        removeAllViews();
        Context context = getContext();
        for (int i = 0; i < steps.size(); i++) {
            int state = steps.get(i).getState();
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(state >= 0 ? completedLineColor : unCompletedLineColor);
                addView(line, new LayoutParams(0, 4, 1));
            }
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(state > 0 ? completeIcon : state == 0 ? attentionIcon : defaultIcon);
            column.addView(icon);
            TextView name = new TextView(context);
            name.setText(steps.get(i).getName());
            name.setTextSize(textSize);
            name.setTextColor(state >= 0 ? completedTextColor : unCompletedTextColor);
            column.addView(name);
            addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }
}
