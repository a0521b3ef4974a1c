/*
 * Thin wrappers over android.util.Log: v, d, i and w take a caller tag and are gated by the LEVEL
 * threshold, while de and e always use the fixed TAG. e also logs only when XUtils.isApkInDebug()
 * is true, and it splits long messages into pieces of at most 4000 characters.
 */
package com.rallanex.xsdk.utils;

import android.util.Log;

public class L {

    /**
     * A method logs only when its own level is at least LEVEL, so with LEVEL at 1 (VERBOSE) v, d,
     * i and w all pass.
     */
    private final static int LEVEL = 1;
    private static final int VERBOSE = 1;
    private final static int DEBUG = 2;
    private final static int INFO = 3;
    private final static int WARN = 4;
    private final static int ERROR = 5;
    private final static String TAG = "xx-game-wy";

    public static void v(String tag, String msg) {
        if (LEVEL > VERBOSE) {
            return;
        }
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LEVEL > DEBUG) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LEVEL > INFO) {
            return;
        }
        Log.i(tag, msg);

    }

    public static void w(String tag, String msg) {
        if (LEVEL > WARN) {
            return;
        }
        Log.w(tag, msg);
    }

    public static void de(String msg) {
        try {
            Log.e(TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Logs only in debug builds; long messages are split into 4000-char chunks
    public static void e(String msg) {
        if (XUtils.isApkInDebug()) {
            int length = msg.length();
            if (length > 4000) {
                Log.e(TAG, "msg.length = " + length);
                // For 9000 characters chunkCount is 2 and i runs 0..2, printing [0,4000),
                // [4000,8000) and [8000,9000); the last piece takes the substring-to-end branch.
                int chunkCount = length / 4000;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (!(max >= msg.length())) {
                        Log.e(TAG, "chunk " + i + " of " + chunkCount + ":" + msg.substring(4000 * i, max));
                    } else {
                        Log.e(TAG, "chunk " + i + " of " + chunkCount + ":" + msg.substring(4000 * i));
                    }
                }
            } else {
                Log.e(TAG, msg);
            }
        }
    }
}
