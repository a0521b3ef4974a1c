/*
 * Application built on WyApplication that gives each process its own WebView data directory and
 * supplies the TT ad configuration.
 */
package com.cocos.game;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.lorlenix.sdk.api.WyApplication;

public class GameApplication extends WyApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // WebView.setDataDirectorySuffix exists only from API 28, so older devices skip it and
        // keep the shared directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // The call throws IllegalStateException if a WebView was already used in this
                // process; catching it lets startup continue with the default directory.
                WebView.setDataDirectorySuffix(getProcessName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Package-private static factory that builds a new config on every call, with mediation and
     * multi-process support turned on.
     */
    static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_TT_AD_APP_ID")
                .appName("小岛日记")
                .useMediation(true)
                .supportMultiProcess(true)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
