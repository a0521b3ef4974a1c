/*
 * Loads and shows one full-screen video ad per request through the TTAdSdk. showInterstitialFullAd
 * only starts loadInterstitialFullAd, which builds an AdSlot from the XAdsInfo and asks a new
 * TTAdNative for an ad. When the SDK reports the video cached, the ad is stored and launchAd shows
 * it at once, with a listener that relays show, click, close, completion and skip events to
 * XSDK.sCallBackAdsListener when that listener is set. mTtFullScreenVideoAd is the single shared
 * piece of state: a newly cached ad releases the previous one, closing releases and clears it, and
 * onDestroy releases whatever is held.
 */
package com.rallanex.xsdk.fusion.ads;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.rallanex.xsdk.api.XSDK;
import com.rallanex.xsdk.api.info.XAdsInfo;
import com.rallanex.xsdk.utils.L;

public class FScreenVideoAd {
    /**
     * This is volatile for the double-checked locking in getInstance.
     */
    private static volatile FScreenVideoAd sInstance;
    /**
     * It is set to true when an ad is cached and to false on a load error.
     */
    private boolean mAdsLoaded = false; // 广告是否加载完成
    /**
     * It holds the latest cached ad. It is null before the first cache and again after a close.
     */
    private TTFullScreenVideoAd mTtFullScreenVideoAd; // 穿山甲插全屏广告

    public FScreenVideoAd() {
    }

    public static FScreenVideoAd getInstance() {
        if (sInstance == null) {
            synchronized (FScreenVideoAd.class) {
                if (sInstance == null) {
                    sInstance = new FScreenVideoAd();
                }
            }
        }
        return sInstance;
    }

    /**
     * 构建插屏广告the AdSlot
     *
     * @param xAdsInfo 广告信息
     * @return 广告位配置
     */
    private AdSlot buildInterstitialFullAdSlot(XAdsInfo xAdsInfo) {
        // A null orientation defaults to "1". Only an exact "2" maps to 2, so "1", "0" or
        // "landscape" all map to 1.
        String orientation = xAdsInfo.getOrientation() != null ? xAdsInfo.getOrientation() : "1";
        // A null extend becomes "", so the mediation extra object is never null.
        String extend = xAdsInfo.getExtend() != null ? xAdsInfo.getExtend() : "";
        L.de("插屏广告配置加载中...:" + extend);
        return new AdSlot.Builder().setCodeId(xAdsInfo.getAdsId()).setOrientation(orientation.equals("2") ? 2 : 1) // 设置期望视频播放方向
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(false)
                        .setExtraObject("gromoreExtra", extend)// 聚合平台额外参数
                        .build()).build();
    }

    public void loadInterstitialFullAd(Activity activity, XAdsInfo xAdsInfo) {
        // A new TTAdNative is created for each load and bound to this activity. The listener also
        // captures the activity so that launchAd can show the ad in it.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Of these callbacks, only onError and the overload of onFullScreenVideoCached that
        // receives the ad act. onFullScreenVideoAdLoad only logs, because the video is not yet
        // playable at that point.
        adNative.loadFullScreenVideoAd(buildInterstitialFullAdSlot(xAdsInfo), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK's message is passed through unchanged, tagged with the requested ad
                // type.
                mAdsLoaded = false;
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onFail(message, xAdsInfo.getAdsType());
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                L.de("ads " + "插全屏广告加载成功");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd fullScreenVideoAd) {
                L.de("ads " + "插全屏广告缓存成功");
                // An older ad still held is released before this one replaces it. Stored before
                // launchAd because launchAd reads this field.
                onDestroy();
                mTtFullScreenVideoAd = fullScreenVideoAd;
                mAdsLoaded = true;
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdPreLoadSuccess(xAdsInfo.getAdsType());
                }
                // The ad is shown as soon as it is cached. Preload success is therefore always
                // reported just before the show is attempted.
                launchAd(activity, xAdsInfo);
            }
        });
    }

    public void showInterstitialFullAd(Activity activity, XAdsInfo xAdsInfo) {
        loadInterstitialFullAd(activity, xAdsInfo);
    }

    private void launchAd(Activity activity, XAdsInfo xAdsInfo) {
        // A null activity also fails here. The failure is reported with the fixed
        // FullScreenVideoAd type rather than xAdsInfo's type.
        if (mTtFullScreenVideoAd == null || activity == null) {
            if (XSDK.sCallBackAdsListener != null) {
                XSDK.sCallBackAdsListener.onFail("插屏广告播放失败，未初始化", XAdsInfo.AdsType.FullScreenVideoAd);
            }
            return;
        }
        // The listener is attached before showFullScreenVideoAd so the first onAdShow is not
        // missed.
        mTtFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                L.de("插屏广告展示");
                // The ECPM info is read from the held ad only when both the mediation manager and
                // its show ECPM are non-null.
                MediationBaseManager mediationManager = mTtFullScreenVideoAd.getMediationManager();
                if (mediationManager != null && mediationManager.getShowEcpm() != null) {
                    MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                    showEcpm.getEcpm();
                    showEcpm.getSdkName();
                    showEcpm.getSlotId();
                }
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdShow(xAdsInfo.getAdsType());
                }
            }

            @Override
            public void onAdVideoBarClick() {
                L.de("插屏广告被点击");
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdVideoBarClick(xAdsInfo.getAdsType());
                }
            }

            @Override
            public void onAdClose() {
                L.de("插屏广告被关闭");
                // A finished ad is released here, before the reference is cleared.
                onDestroy();
                mTtFullScreenVideoAd = null;
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdClosed(xAdsInfo.getAdsType());
                }
            }

            @Override
            public void onVideoComplete() {
                L.de("插屏广告播放完成");
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdPlayEnd(xAdsInfo.getAdsType());
                }
            }

            @Override
            public void onSkippedVideo() {
                L.de("插屏广告被跳过");
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdSkipped(xAdsInfo.getAdsType());
                }
            }

        });
        mTtFullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    //释放广告资源
    public void onDestroy() {
        // The release goes through the ad's mediation manager, and it is skipped when no ad or no
        // manager exists. The reference stays set. onAdClose clears it after calling this method.
        if (mTtFullScreenVideoAd != null && mTtFullScreenVideoAd.getMediationManager() != null) {
            mTtFullScreenVideoAd.getMediationManager().destroy();
        }
    }
}
