/*
 * Turns a downward drag that starts and ends with the view scrolled to the top into a refresh.
 * onTouchEvent records the start Y only when the press lands at scroll position 0. On release it
 * compares the distance travelled with 60 dp, converted by DensityUtil. Past that distance, the
 * release listener hears first, then autoRefresh sets the flag and calls the refresh listener. The
 * flag stays set until finishRefresh, so further pulls or autoRefresh calls start nothing in the
 * meantime. Every event still reaches ScrollView, so normal scrolling is unchanged.
 */
package com.widget.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.widget.android.h.RefreshListener;
import com.widget.android.h.ReleaseListener;
import com.widget.android.util.DensityUtil;

/**
 * Pull-to-refresh ScrollView: pulling down from the top past the threshold and releasing starts a
 * refresh, as autoRefresh() does; the host ends it with finishRefresh().
 */
public class CustomScrollView extends ScrollView {

    private static final int PULL_THRESHOLD_DP = 60;

    private RefreshListener refreshListener;
    private ReleaseListener releaseListener;
    private String modelName;
    private boolean refreshing;
    /**
     * -1 means no pull is tracked; the release check requires downY >= 0.
     */
    private float downY = -1;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The host takes the callbacks it implements: RefreshListener, ReleaseListener or both.
     */
    public void setOnRefreshHeadListener(Object host) {
        // A host that implements neither interface clears both listeners; each call replaces both.
        refreshListener = host instanceof RefreshListener ? (RefreshListener) host : null;
        releaseListener = host instanceof ReleaseListener ? (ReleaseListener) host : null;
    }

    /** Names the list this view refreshes. */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh unless one is running. */
    public void autoRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefreshStart();
        }
    }

    public void finishRefresh() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press made while scrolled down is not tracked, so scrolling back to the top
                // during the drag never counts as a pull.
                downY = getScrollY() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && getScrollY() == 0
                        && ev.getY() - downY > DensityUtil.dp2px(getContext(), PULL_THRESHOLD_DP)) {
                    if (releaseListener != null) {
                        releaseListener.onPullRelease();
                    }
                    // The release listener is told even if a refresh is already running;
                    // autoRefresh then does nothing.
                    autoRefresh();
                }
                // Reset on every release, so each pull must start with a new press.
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
