// Stand-in for the ByteDance Pangle ad SDK's TTFullScreenVideoAd (not served by any registry): a loaded
// full-screen video. Showing it plays through at once: shown, completed, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTFullScreenVideoAd {
    private final AdSlot adSlot;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;
    private boolean destroyed;

    private final MediationBaseManager mediationManager = new MediationBaseManager() {
        @Override
        public MediationAdEcpmInfo getShowEcpm() {
            return shown ? new MediationAdEcpmInfo("pangle", adSlot.getCodeId(), "0") : null;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public boolean isReady() {
            return !shown && !destroyed;
        }
    };

    TTFullScreenVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    public void showFullScreenVideoAd(Activity activity) {
        // An ad plays once; a shown or destroyed one shows nothing.
        if (!mediationManager.isReady()) {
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
