/*
 * Collects SwipeMenuItem objects for one context. Items are appended with addMenuItem and read
 * back in the same order through getMenuItems. setViewType stores an int that nothing here reads
 * back.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a context, its menu items in adding order, and a view type.
 */
public class SwipeMenu {

    private Context context;
    private List<SwipeMenuItem> menuItems;
    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
        // An ArrayList keeps adding order and accepts duplicate and null items, so the same item
        // added twice appears twice.
        menuItems = new ArrayList<SwipeMenuItem>();
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the live list, so changes by callers alter this object.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
