/*
 * Fixed layout resource ids used by the framework, including the loading dialog layout.
 */
package com.fu.baseframe;

public final class LayoutIds {

    public static final int activity_main = 2131492916;
    public static final int dialog_loading_layout;  // 自定义进度对话框布局

    static {
        dialog_loading_layout = 2131492978;
    }

}
