/*
 * Plain holder whose single public field is set by the constructor, null included, and can be
 * changed afterwards.
 */
package com.ralrevel.android.entity.data;

/**
 * One row of the help list, holding only its title text.
 */
public class ChildItem {
    public String title;

    public ChildItem(String title) {
        this.title = title;
    }
}
