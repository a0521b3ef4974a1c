/*
 * Gives short static access to the shared SharedPrefUtils instance and records the last error
 * message there.
 */
package com.lorlenix.sdk.utils;

/**
 * Entry to the SDK's preferences, kept by SharedPrefUtils.
 */
public class SpUtil {
    private static final String KEY_LAST_ERROR = "wyLastError";

    public static SharedPrefUtils getInstance() {
        return SharedPrefUtils.getInstance();
    }

    /**
     * Keeps the latest error message under wyLastError and logs it.
     */
    public static void saveError(String msg) {
        LogUtil.error(msg);
        // Each call overwrites the earlier value under the same key.
        getInstance().putString(KEY_LAST_ERROR, msg);
    }
}
