// Stand-in for the Cocos engine's CocosHelper: the engine's game thread is played by the main looper,
// so work posted here runs in order after the current UI work.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    private static Handler gameThread;

    public static void runOnGameThread(Runnable runnable) {
        if (gameThread == null) {
            gameThread = new Handler(Looper.getMainLooper());
        }
        gameThread.post(runnable);
    }
}
