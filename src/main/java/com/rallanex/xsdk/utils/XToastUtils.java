/*
 * Shows short or long toasts from a string resource or from literal text. Each call posts to the
 * main looper through one shared handler, so it can be called from any thread.
 */
package com.rallanex.xsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class XToastUtils {

    /**
     * Created when the class loads and bound to the main looper, so posts reach the UI thread
     * whichever thread first uses the class.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The resource ID is resolved inside the runnable, on the main thread, when the toast is
     * shown.
     */
    public static void showShort(final int resId) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XUtils.getContext(), XUtils.getString(resId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShort(String msg) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showLong(int resId) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XUtils.getContext(), XUtils.getString(resId), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showLong(String msg) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(XUtils.getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
