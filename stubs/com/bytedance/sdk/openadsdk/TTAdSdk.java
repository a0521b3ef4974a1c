// Stand-in for the ByteDance Pangle ad SDK's TTAdSdk (not served by any registry): init keeps the config,
// start answers on the main looper, and the ad manager is always there.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdSdk {
    private static Handler mainHandler;
    private static TTAdConfig config;
    private static boolean ready;

    private static final TTAdManager AD_MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative() {
                @Override
                public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                    post(() -> {
                        String error = loadError(adSlot);
                        if (error != null) {
                            listener.onError(40006, error);
                            return;
                        }
                        TTRewardVideoAd ad = new TTRewardVideoAd(adSlot);
                        listener.onRewardVideoAdLoad(ad);
                        post(listener::onRewardVideoCached);
                        post(() -> listener.onRewardVideoCached(ad));
                    });
                }

                @Override
                public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                    post(() -> {
                        String error = loadError(adSlot);
                        if (error != null) {
                            listener.onError(40006, error);
                            return;
                        }
                        TTFullScreenVideoAd ad = new TTFullScreenVideoAd(adSlot);
                        listener.onFullScreenVideoAdLoad(ad);
                        post(listener::onFullScreenVideoCached);
                        post(() -> listener.onFullScreenVideoCached(ad));
                    });
                }
            };
        }

        // The stand-in serves no personalised ads, so it asks for no permission.
        @Override
        public void requestPermissionIfNecessary(Context context) {
        }
    };

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /**
     * The context is ignored, and nothing is set up beyond keeping the config; the real SDK uses
     * the context to prepare itself. Success means only that a config with a non-empty app id was
     * given.
     */
    public static boolean init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return adConfig != null && !TextUtils.isEmpty(adConfig.appId);
    }

    public static void start(Callback callback) {
        post(() -> {
            if (config == null || TextUtils.isEmpty(config.appId)) {
                callback.fail(4000, "TTAdSdk.init has not been called with an app id");
                return;
            }
            ready = true;
            callback.success();
        });
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    static void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private static String loadError(AdSlot adSlot) {
        if (!ready) {
            return "TTAdSdk has not been started";
        }
        if (adSlot == null || TextUtils.isEmpty(adSlot.getCodeId())) {
            return "ad slot has no code id";
        }
        return null;
    }
}
