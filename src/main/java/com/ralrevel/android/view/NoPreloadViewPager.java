/*
 * Keeps built pages in items by position and destroys them only when setAdapter replaces the
 * adapter. populate instantiates the missing items in the window currentItem ± offscreenPageLimit,
 * marks the current one primary, then shows the matching child and hides the rest; addView repeats
 * that check for views that arrive later. A horizontal drag past the touch slop is taken from the
 * children, and on release a drag longer than a quarter of the width turns one page.
 */
package com.ralrevel.android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A pager that builds a page only when it comes into view: the adapter's pages are instantiated
 * for the current item and, with an offscreen page limit above 0 (ViewPager's least is 1), that
 * many neighbours on each side. Pages once built are kept; only the current one is shown. A
 * horizontal swipe turns the page unless setNoScroll(true).
 */
public class NoPreloadViewPager extends FrameLayout {

    private PagerAdapter adapter;
    /**
     * Position to adapter object; entries are kept, so going back to a page reuses its object
     * instead of instantiating it again.
     */
    private final SparseArray<Object> items = new SparseArray<>();
    private int currentItem;
    /**
     * 0 until set, so only the current page is built.
     */
    private int offscreenPageLimit;
    private boolean noScroll;
    private float downX;
    private final int touchSlop;

    public NoPreloadViewPager(Context context) {
        this(context, null);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            // Destroys every page the old adapter built, inside a startUpdate/finishUpdate pair,
            // before the new adapter is populated.
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            this.adapter.finishUpdate(this);
            items.clear();
            // A replacement adapter opens on page 0; a setCurrentItem made before any adapter
            // applies only to the first one.
            currentItem = 0;
        }
        this.adapter = adapter;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(0, limit);
        populate();
    }

    /** true keeps the page from turning on a swipe. */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Before the first adapter comes, names the page it opens on. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            // With no adapter, or no pages, the item is stored as asked and clamped later, in
            // populate.
            currentItem = Math.max(0, item);
            return;
        }
        currentItem = Math.max(0, Math.min(item, adapter.getCount() - 1));
        populate();
    }

    private void populate() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamps an item stored before there were pages: 7 with 3 pages opens page 2.
        currentItem = Math.min(currentItem, adapter.getCount() - 1);
        adapter.startUpdate(this);
        int from = Math.max(0, currentItem - offscreenPageLimit);
        // With current 4, limit 1 and 10 pages, pages 3 to 5 are built; with current 0, pages 0
        // and 1.
        int to = Math.min(adapter.getCount() - 1, currentItem + offscreenPageLimit);
        for (int i = from; i <= to; i++) {
            if (items.get(i) == null) {
                items.put(i, adapter.instantiateItem(this, i));
            }
        }
        adapter.setPrimaryItem(this, currentItem, items.get(currentItem));
        adapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) {
            showIfCurrent(getChildAt(i));
        }
    }

    /** A page's view may arrive later than its item (a fragment's view comes with its host's start). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        showIfCurrent(child);
    }

    private void showIfCurrent(View child) {
        Object current = adapter == null ? null : items.get(currentItem);
        boolean shown = current != null && adapter.isViewFromObject(child, current);
        child.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Once the finger moves sideways more than the touch slop, the gesture is taken from
            // the child, which then gets ACTION_CANCEL, and onTouchEvent receives the rest.
            return Math.abs(ev.getX() - downX) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // A leftward drag goes forward: on a 1080-pixel-wide view, more than 270 pixels turns
            // one page, and setCurrentItem clamps at both ends.
            if (dx < -getWidth() / 4f) {
                setCurrentItem(currentItem + 1);
            } else if (dx > getWidth() / 4f) {
                setCurrentItem(currentItem - 1);
            }
        }
        // Returning true keeps the gesture coming here up to ACTION_UP.
        return true;
    }
}
