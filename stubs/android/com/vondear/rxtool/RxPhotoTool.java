/*
 * Stand-in for RxTool's photo helper (com.vondear.rxtool.RxPhotoTool; the app's callers also knew it
 * as com.vondear.rxtool.h), which no registry serves in the form the app uses: a small working
 * replacement with the members the callers use. It opens the gallery or the camera for a result
 * and turns a picked image's Uri into a file path.
 */
package com.vondear.rxtool;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class RxPhotoTool {

    /** Request code of a photo taken with the camera. */
    public static final int GET_IMAGE_BY_CAMERA = 5001;
    /** Request code of an image picked from the gallery. */
    public static final int GET_IMAGE_FROM_PHONE = 5002;

    /** Where the camera writes the photo last asked for. */
    public static Uri imageUriFromCamera;

    /** Lets the user pick an image; the answer comes to onActivityResult under GET_IMAGE_FROM_PHONE. */
    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
    }

    /** Takes a photo into a new media entry (imageUriFromCamera); the answer comes under GET_IMAGE_BY_CAMERA. */
    public static void openCameraImage(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageUriFromCamera = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
        activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
    }

    /** The file path of a file: Uri, or of a media content: Uri; null when none is known. */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // This stub only looks up the MediaStore data column, so a system-picker document Uri
        // whose provider has no such column gives null; RxTool's version resolves
        // DocumentsContract ids first.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
