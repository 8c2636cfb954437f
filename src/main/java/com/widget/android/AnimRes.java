/*
 * Holds a single animation resource id, rotate, for lookup by name.
 */
package com.widget.android;

public final class AnimRes {
    public static final int rotate=0x7f010019;
}
