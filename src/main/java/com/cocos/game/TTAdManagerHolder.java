/*
 * Wraps the ad SDK's static entry points, so the app starts the SDK once with the config from
 * GameApplication.buildConfig and later code reaches its ad manager through get.
 */
package com.cocos.game;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the TT ad SDK set-up: init starts the SDK with the app's config, and get hands out its ad
 * manager, which exists before init as well.
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
        TTAdSdk.init(context, GameApplication.buildConfig(context));
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
