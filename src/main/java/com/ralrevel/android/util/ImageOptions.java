/*
 * Keeps one DisplayImageOptions, built once when the class loads, so every caller gets the same
 * instance with memory and disk caching on.
 */
package com.ralrevel.android.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How Universal Image Loader shows the app's pictures: cached in memory and on disk.
 */
public final class ImageOptions {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private ImageOptions() {
    }

    public static DisplayImageOptions getDisplayOptions() {
        return OPTIONS;
    }
}
