/*
 * Fixed style resource ids: the custom dialog style and the app themes.
 */
package com.fu.baseframe;

public final class StyleIds {

    public static final int custom_dialog;

    public static final int AppTheme = 2131755017;
    public static final int AppBaseTheme = 2131755015;

    static {
        custom_dialog = 2131755530;
    }

}
