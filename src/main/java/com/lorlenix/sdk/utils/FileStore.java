/*
 * Picks which image-saving path applies from the running Android version; ImageLoader.saveBitmap
 * uses it to choose between MediaStore and file writes.
 */
package com.lorlenix.sdk.utils;

import android.os.Build;

public class FileStore {
    /**
     * From Android 10 images go into the shared collection through MediaStore, which needs no
     * storage permission; earlier versions need WRITE_EXTERNAL_STORAGE.
     */
    public static boolean noStoragePermissionNeeded() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
