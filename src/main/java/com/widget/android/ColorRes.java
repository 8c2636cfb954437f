/*
 * Holds a single color resource id, white, for lookup by name.
 */
package com.widget.android;

public final class ColorRes {
    public static final int white=0x7f0600f0;
}
