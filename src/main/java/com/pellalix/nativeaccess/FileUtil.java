/*
 * Path helpers for the cache folder and for checking or creating directories.
 */
package com.pellalix.nativeaccess;

import com.pellalix.MainActivity;

import java.io.File;

public class FileUtil {

    /**
     * The app's external cache folder (internal cache when there is none), ending in "/".
     */
    public static String externalCacheDir() {
        File dir = MainActivity.Get().getExternalCacheDir();
        if (dir == null) {
            dir = MainActivity.Get().getCacheDir();
        }
        // The trailing slash lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    public static boolean isDirectoryExist(String path) {
        return new File(path).isDirectory();
    }

    public static boolean addDirectory(String path) {
        // mkdirs also creates missing parent folders, and it returns false when the folder already
        // exists.
        return new File(path).mkdirs();
    }
}
