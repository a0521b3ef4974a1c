// Stand-in for the ByteDance Pangle ad SDK's TTRewardVideoAd (not served by any registry): a loaded
// rewarded video. Showing it plays through at once: shown, completed, reward granted, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd extends LoadedAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot adSlot) {
        super(adSlot);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored, since no video is drawn and the reward callbacks follow at once.
     */
    public void showRewardVideoAd(Activity activity) {
        if (!getMediationManager().isReady()) {
            // An ad plays once; a shown or destroyed one can only report a playback error.
            TTAdSdk.post(() -> {
                if (listener != null) listener.onVideoError();
            });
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
            if (listener != null) listener.onRewardVerify(true, 0, "", 0, "");
        });
        TTAdSdk.post(() -> {
            if (listener != null) listener.onRewardArrived(true, 0, new Bundle());
        });
        TTAdSdk.post(() -> {
            if (listener != null) listener.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
