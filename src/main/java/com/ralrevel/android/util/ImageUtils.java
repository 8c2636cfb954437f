/*
 * Compresses a bitmap to PNG into an in-memory buffer and returns the bytes.
 */
package com.ralrevel.android.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns pictures into the bytes that a share message carries (WeChat's thumbData).
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** The bitmap as PNG bytes; needRecycle frees the bitmap once its bytes are taken. */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not change the output, and the byte count is
        // not limited here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling comes after compress, once the pixels sit in out; callers passing true must
        // not use the bitmap again.
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
