/*
 * Nothing is set up here: the constructor is private, and initTools ignores its context.
 */
package com.vondear.rxtool;

import android.content.Context;

/**
 * Called by AppContextHolder.init once the application context is kept; the tools read that
 * context lazily, so there is nothing further to prepare.
 */
public final class ToolInit {

    private ToolInit() {
    }

    public static void initTools(Context context) {
    }
}
