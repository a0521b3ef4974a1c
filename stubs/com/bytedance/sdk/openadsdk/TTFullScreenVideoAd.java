// Stand-in for the ByteDance Pangle ad SDK's TTFullScreenVideoAd (not served by any registry): a loaded
// full-screen video. Showing it plays through at once: shown, completed, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd extends LoadedAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(AdSlot adSlot) {
        super(adSlot);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored, since no video is drawn.
     */
    public void showFullScreenVideoAd(Activity activity) {
        // An ad plays once; a shown or destroyed one shows nothing.
        if (!getMediationManager().isReady()) {
            return;
        }
        shown = true;
        TTAdSdk.post(() -> {
            if (listener != null) listener.onAdShow();
        });
        TTAdSdk.post(() -> {
            if (listener != null) listener.onVideoComplete();
        });
        TTAdSdk.post(() -> {
            if (listener != null) listener.onAdClose();
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
