/*
 * Loads and shows one rewarded video ad per request through the TTAdSdk, and relays the reward
 * result. showRewardAd starts loadRewardAd, which builds an AdSlot from the XAdsInfo and requests
 * an ad from a new TTAdNative. Once the video is cached, the ad is stored in mTtRewardVideoAd and
 * launchAd shows it immediately, relaying show, click, close, completion, error, skip and reward
 * events to XSDK.sCallBackAdsListener when that listener is set. Closing an ad releases it and
 * clears the field, and onDestroy releases whatever ad is held.
 */
package com.rallanex.xsdk.fusion.ads;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.rallanex.xsdk.api.XSDK;
import com.rallanex.xsdk.api.info.XAdsInfo;
import com.rallanex.xsdk.utils.L;

public class RewardAd {
    /**
     * This is volatile for the double-checked locking in getInstance.
     */
    private static volatile RewardAd sInstance;
    /**
     * It is set to true when a video is cached and to false on a load error.
     */
    private boolean mAdsLoaded = false; // 广告是否加载完成
    /**
     * It holds the ad being shown. It is null before the first cache and after a close.
     */
    private TTRewardVideoAd mTtRewardVideoAd; // 穿山甲激励视频广告

    public RewardAd() {
    }

    public static RewardAd getInstance() {
        if (sInstance == null) {
            synchronized (RewardAd.class) {
                if (sInstance == null) {
                    sInstance = new RewardAd();
                }
            }
        }
        return sInstance;
    }

    /**
     * 构建激励广告the AdSlot
     *
     * @param xAdsInfo 广告信息
     * @return 广告位配置
     */
    private AdSlot buildRewardAdSlot(XAdsInfo xAdsInfo) {
        // A null orientation defaults to "1". Only an exact "2" selects 2, and anything else
        // selects 1.
        String orientation = xAdsInfo.getOrientation() != null ? xAdsInfo.getOrientation() : "1";
        // A null extend becomes "", so the extra object passed to mediation is never null.
        String extend = xAdsInfo.getExtend() != null ? xAdsInfo.getExtend() : "";
        L.de("激励视频广告配置加载中...:" + extend);
        return new AdSlot.Builder().setCodeId(xAdsInfo.getAdsId()).setOrientation(orientation.equals("2") ? 2 : 1) // 设置期望视频播放方向
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(false)
                        .setExtraObject("gromoreExtra", extend)// 聚合平台额外参数
                        .build()).build();
    }

    public void loadRewardAd(Activity activity, XAdsInfo xAdsInfo) {
        // A new TTAdNative is created for each request and bound to the given activity, which the
        // listener later hands to launchAd.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Only onError and the onRewardVideoCached overload that receives the ad act. The load
        // callback only logs, and the parameterless cached callback does nothing.
        adNative.loadRewardVideoAd(buildRewardAdSlot(xAdsInfo), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                L.de("ads " + "激励广告加载失败:" + message);
                // The load failure is logged, then forwarded with the SDK's message and the
                // requested ad type.
                mAdsLoaded = false;
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onFail(message, xAdsInfo.getAdsType());
                }
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                L.de("激励视频广告配置加载完成，等待视频素材缓存...");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd rewardVideoAd) {
                L.de("ads " + "激励广告缓存成功");
                // The ad is stored before launchAd, because launchAd reads it from this field and
                // not from the callback argument.
                mTtRewardVideoAd = rewardVideoAd;
                mAdsLoaded = true;
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdPreLoadSuccess(xAdsInfo.getAdsType());
                }
                // Showing starts right after onAdPreLoadSuccess, so callers receive preload
                // success and then the show events.
                launchAd(activity, xAdsInfo);
            }

        });
    }

    public void showRewardAd(Activity activity, XAdsInfo xAdsInfo) {
        loadRewardAd(activity, xAdsInfo);
    }

    private void launchAd(Activity activity, XAdsInfo xAdsInfo) {
        // A missing ad or a null activity is reported as a REWARD failure, and nothing is shown.
        if (mTtRewardVideoAd == null || activity == null) {
            if (XSDK.sCallBackAdsListener != null) {
                XSDK.sCallBackAdsListener.onFail("激励视频播放失败，未初始化", XAdsInfo.AdsType.REWARD);
            }
            return;
        }
        // The listener must be set before showRewardVideoAd, or the early show and reward events
        // would go unreported.
        mTtRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                L.de("激励视频广告展示");
                // The ECPM info is read from the held ad only when the mediation manager and its
                // show ECPM are non-null.
                MediationBaseManager mediationManager = mTtRewardVideoAd.getMediationManager();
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
                L.de("激励视频广告被点击");
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdVideoBarClick(xAdsInfo.getAdsType());
                }
            }

            @Override
            public void onAdClose() {
                L.de("激励视频广告被关闭");
                // A finished ad is released here, before the reference is cleared.
                onDestroy();
                mTtRewardVideoAd = null;
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdClosed(xAdsInfo.getAdsType());
                }
            }

            @Override
            public void onVideoComplete() {
                L.de("激励视频广告播放完成");
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdPlayEnd(xAdsInfo.getAdsType());
                }
            }

            @Override
            public void onVideoError() {
                L.de("激励视频广告播放失败");
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onFail("激励视频播放失败，无法获得奖励", XAdsInfo.AdsType.REWARD);
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                if (isRewardValid) {
                    String msg = "激励视频奖励发放通过验证，获得奖励，rewardType：" + rewardType + "，extraInfo：" + extraInfo.toString();
                    L.de(msg);
                    if (XSDK.sCallBackAdsListener != null) {
                        XSDK.sCallBackAdsListener.onAdRewarded("激励视频播放完成，获得奖励，rewardType：" + rewardType + "，extraInfo：" + extraInfo.toString(), XAdsInfo.AdsType.REWARD);
                    }
                } else {
                    L.de("激励视频奖励发放未通过验证");
                    if (XSDK.sCallBackAdsListener != null) {
                        XSDK.sCallBackAdsListener.onFail("激励视频奖励发放未验证通过", XAdsInfo.AdsType.REWARD);
                    }
                }
            }

            @Override
            public void onSkippedVideo() {
                L.de("激励视频广告被跳过");
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onAdSkipped(xAdsInfo.getAdsType());
                }
            }

        });
        // Showing starts after the listener is in place. The close callback later releases this ad
        // and clears the field.
        mTtRewardVideoAd.showRewardVideoAd(activity);
    }

    /**************************** 广告服务加载 ****************************/
    private void reLoadAds(Activity activity, XAdsInfo xAdsInfo) {
        loadRewardAd(activity, xAdsInfo);
    }

    //释放广告资源
    public void onDestroy() {
        // The ad is released through its mediation manager, and this is skipped when there is no
        // ad or no manager. The field is left set, and onAdClose clears it afterwards.
        if (mTtRewardVideoAd != null && mTtRewardVideoAd.getMediationManager() != null) {
            mTtRewardVideoAd.getMediationManager().destroy();
        }
    }
}
