/*
 * Tracks RadioButtons anywhere in its subtree, giving each the one shared childListener as it is
 * added. When a button becomes checked, select unchecks every other button by walking the tree and
 * records the new id. The updating flag brackets that walk, so the unchecks it causes do not call
 * select again. Only views passed through addView are scanned, together with their subtree at that
 * moment, so buttons put into a nested group afterwards are not tracked.
 */
package com.ralrevel.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth (rows of buttons inside it): checking one
 * unchecks the others, and the listener hears the id of the checked one. A button checked in the
 * layout starts as the group's choice.
 */
public class MyRadioGroup extends LinearLayout {

    /** Told when the checked button of the group changes. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    /**
     * NO_ID until a button is checked; only select changes it.
     */
    private int checkedId = View.NO_ID;
    private boolean updating;
    private OnCheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks are ignored, so the group's choice changes only when some button becomes
            // checked.
            if (updating || !isChecked) {
                return;
            }
            select(button.getId());
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** The id of the checked button, or View.NO_ID when none is checked. */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        track(child);
    }

    private void track(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // select and uncheckOthers compare ids, so a button without one gets a unique
                // generated id.
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked()) {
                select(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                track(group.getChildAt(i));
            }
        }
    }

    private void select(int id) {
        updating = true;
        // Runs with updating set: each setChecked(false) fires childListener, which returns early
        // instead of recursing.
        uncheckOthers(this, id);
        updating = false;
        // Checking the button that is already chosen does not notify the listener again.
        if (checkedId != id) {
            checkedId = id;
            if (listener != null) {
                listener.onCheckedChanged(this, id);
            }
        }
    }

    private void uncheckOthers(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() != id) {
                    ((RadioButton) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, id);
            }
        }
    }
}
