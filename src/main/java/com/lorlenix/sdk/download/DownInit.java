/*
 * Reports and clears the packages in the app's download directory. That directory is the external
 * files Download folder, or a Download folder in internal files when external storage is
 * unavailable. Package names come from file names, so a file com.a.b.apk stands for package
 * com.a.b.
 */
package com.lorlenix.sdk.download;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.lorlenix.sdk.utils.SdkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The packages downloaded for the web pages, kept as &lt;package name&gt;.apk in the app's download
 * directory (where a SplUtil host saves them).
 */
public class DownInit {
    private static final String APK = ".apk";
    /**
     * Created eagerly; there is no per-instance state, only the directory read on each call.
     */
    private static final DownInit INSTANCE = new DownInit();

    public static DownInit getInstance() {
        return INSTANCE;
    }

    /**
     * Package names of the downloaded packages.
     */
    public List<String> getTaskData() {
        List<String> packages = new ArrayList<>();
        // listFiles gives null when the directory does not exist, which gives an empty list.
        File[] files = downloadDir(SdkUtils.getAppContext()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(APK)) {
                    // Strips the .apk suffix, for example com.a.b.apk becomes com.a.b; a directory
                    // whose name ends in .apk is counted as well.
                    packages.add(file.getName().substring(0, file.getName().length() - APK.length()));
                }
            }
        }
        return packages;
    }

    /**
     * getTaskData as a JSON array.
     */
    public String getDownloadLists() {
        // For example ["com.a.b"], or [] when nothing is there.
        return new Gson().toJson(getTaskData());
    }

    /**
     * "downloaded" when the package's file is there, else "none".
     */
    public String getTaskStatus(String packageName) {
        // Only checks that the file exists, not whether it is complete.
        return new File(downloadDir(SdkUtils.getAppContext()), packageName + APK).exists() ? "downloaded" : "none";
    }

    /**
     * Deletes every plain file in the directory, not only .apk files; subdirectories and their
     * contents are left alone.
     */
    public void clearDownloadFile(Activity activity) {
        File[] files = downloadDir(activity).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    private static File downloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable; the fallback path
        // is not created here.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
    }
}
