/*
 * Declares what a host activity implements to start a package download and to hear of logouts;
 * onAccountLogout forwards a logout only when WyMiddle.mainActivity implements it, else does
 * nothing.
 */
package com.lorlenix.sdk.ui;

import android.app.Activity;

import com.lorlenix.sdk.api.WyMiddle;

/**
 * Implemented by a host activity that downloads and installs packages for the web pages
 * (JsBridge.downLoadApk) and wants to hear of logouts.
 */
public interface SplUtil {
    void startDownload(String url, String packageName);

    void onLogout();

    /**
     * Tells the game activity of a logout when it is a SplUtil.
     */
    static void onAccountLogout() {
        Activity activity = WyMiddle.mainActivity;
        if (activity instanceof SplUtil) {
            ((SplUtil) activity).onLogout();
        }
    }
}
