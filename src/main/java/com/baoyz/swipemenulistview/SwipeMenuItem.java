/*
 * Describes one swipe-menu entry as mutable state. A caller sets the background, title and width
 * through setters, and the menu reads them back through getters. The context passed in is kept but
 * never read here.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private Context context;
    private Drawable background;
    private Drawable icon;
    private String title;
    private int titleColor;
    private int titleSize;
    /**
     * No default is set, so a width never given through setWidth reads as 0, and a background or
     * title never set reads as null.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * Nothing here assigns icon, titleColor or titleSize, so getIcon(), getTitleColor() and
     * getTitleSize() return null or 0.
     */
    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
