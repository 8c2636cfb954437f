/*
 * Resolves a name against getExternalFilesDir(null), falling back to getFilesDir() when that gives
 * null, and checks existence through the same path.
 */
package com.ralrevel.android.util;

import com.ralrevel.android.MyApplication;

import java.io.File;

/**
 * Files the app keeps by name in its folder of the shared storage (its private folder when there
 * is no shared storage).
 */
public final class FileHelper {

    private FileHelper() {
    }

    /** The file of that name; createDir makes its folder when missing. */
    public static File getFile(String name, boolean createDir) {
        MyApplication application = MyApplication.getInstance();
        File dir = application.getExternalFilesDir(null);
        if (dir == null) {
            dir = application.getFilesDir();
        }
        // fileExists passes false, so asking whether a file exists never creates the folder.
        if (createDir && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    public static boolean fileExists(String name) {
        return getFile(name, false).exists();
    }
}
