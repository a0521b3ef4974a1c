/*
 * Holds XSDK's application context in a static field after init and builds string, resource-id,
 * double-click and debug-flag helpers on it. Storing the application context rather than the one
 * passed in keeps an activity from being held. getString and isApkInDebug tolerate a missing init;
 * getIdentifier does not.
 */
package com.rallanex.xsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import com.rallanex.xsdk.BuildConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * XSDK's own app context and resource helpers; init must run first (XSDK.xSdkAppInit).
 */
public class XUtils {
    public static final String XSDK_VERSION = BuildConfig.VERSION_NAME;
    private static final long DOUBLE_CLICK_MS = 1000;
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Grows by one entry for each distinct key and is never cleared.
     */
    private static final Map<String, Long> lastClicks = new HashMap<>();

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The string resource, or "" for id 0 or a missing resource.
     */
    public static String getString(int resId) {
        if (resId == 0 || context == null) {
            return "";
        }
        try {
            return context.getString(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * Resource id by name and type in the app's package; 0 when there is none.
     */
    public static int getIdentifier(String name, String defType) {
        // Resolved by name at run time, so a renamed or stripped resource yields 0 rather than a
        // build error.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * True when the same key was seen less than a second ago.
     */
    public static synchronized boolean isFastDoubleClick(String key) {
        long now = System.currentTimeMillis();
        // put records this click and returns the previous time in one step, and a first call for a
        // key returns null, which counts as a single click. Example: clicks at 0 ms and 800 ms
        // give true, while clicks at 0 ms and 1000 ms give false.
        Long last = lastClicks.put(key, now);
        return last != null && now - last < DOUBLE_CLICK_MS;
    }

    public static boolean isApkInDebug() {
        // FLAG_DEBUGGABLE comes from the installed app's manifest, not from the SDK's own build.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
