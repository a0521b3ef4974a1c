/*
 * A lazily created singleton that gates ad display behind a one-time setup of the TTAdSdk. initAds
 * confirms the SDK class is present and an app id is given, builds a mediation-enabled config,
 * calls TTAdSdk.init and then starts the SDK through fusionAdsInit. showAdsType reads the
 * resulting isXAdsInit flag and hands full-screen and reward requests to the FScreenVideoAd and
 * RewardAd singletons, and onDestroy releases both under the same flag. Callers must run initAds
 * before showAdsType. Without it, every show request ends in onFail on XSDK.sCallBackAdsListener,
 * if that listener is set.
 */
package com.rallanex.xsdk.fusion.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.rallanex.xsdk.api.XSDK;
import com.rallanex.xsdk.api.info.XAdsInfo;
import com.rallanex.xsdk.fusion.FusionUtil;
import com.rallanex.xsdk.utils.L;
import com.rallanex.xsdk.utils.XDeviceUtils;
import com.rallanex.xsdk.utils.XUtils;

public class AdsUtil {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed instance.
     */
    private static volatile AdsUtil sInstance;

    //字节跳动穿山甲广告-------------------
    private final String sdkPath = "com.bytedance.sdk.openadsdk.TTAdSdk";
    private boolean isCsjPackage = false;
    //是否是广告初始化成功
    private boolean isXAdsInit = false;
    //-------------------------------

    public static AdsUtil getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (AdsUtil.class) {
                if (sInstance == null) {
                    sInstance = new AdsUtil();
                }
            }
        }
        return sInstance;
    }

    //广告初始化
    public void initAds(Activity activity, String appId) {
        // The result decides whether any TTAdSdk call below runs at all, so none of them are
        // reached when the SDK class is not found.
        isCsjPackage = FusionUtil.getInstance().isChannelSdk(sdkPath);
        if (!isCsjPackage) {
            L.de("未找到穿山甲渠道SDK");
            isXAdsInit = false;
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so either one stops init here.
        if (TextUtils.isEmpty(appId)) {
            L.de("请配置穿山甲appId");
            isXAdsInit = false;
            return;
        }
        // A null app name becomes "", so the builder never receives null.
        TTAdConfig config = new TTAdConfig.Builder().appId(appId).appName((XDeviceUtils.getAppName() != null) ? XDeviceUtils.getAppName() : "") //应用名
                .debug(false)
                .useMediation(true)// 开启聚合功能
                .themeStatus(0)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseWifiState() {
                        return super.isCanUseWifiState();
                    }

                    @Override
                    public String getMacAddress() {
                        return super.getMacAddress();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return super.isCanUseWriteExternal();
                    }

                    @Override
                    public String getDevOaid() {
                        return super.getDevOaid();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return super.isCanUseAndroidId();
                    }

                    @Override
                    public String getAndroidId() {
                        return super.getAndroidId();
                    }

                    @Override
                    public MediationPrivacyConfig getMediationPrivacyConfig() {
                        return new MediationPrivacyConfig() {
                            @Override
                            public boolean isLimitPersonalAds() {
                                return super.isLimitPersonalAds();
                            }

                            @Override
                            public boolean isProgrammaticRecommend() {
                                return super.isProgrammaticRecommend();
                            }
                        };
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return super.isCanUsePermissionRecordAudio();
                    }
                })
                .build();
        boolean init = TTAdSdk.init(XUtils.getContext(), config);
        L.de("穿山甲广告 7.3.0.7 init：" + init + "," + appId);
        // Follows what TTAdSdk.init returned, so show requests on a failed init are rejected.
        isXAdsInit = init;
        // This uses the application context from XUtils rather than the activity, and it runs
        // whatever init returned.
        TTAdSdk.getAdManager().requestPermissionIfNecessary(XUtils.getContext());
        // start is issued only after init, because the SDK must be configured before it can start.
        fusionAdsInit(activity);
    }

    //三方集合广告初始化
    public void fusionAdsInit(Activity activity) {
        L.de("穿山甲广告 start");
        /*start结束后回调该接口方法*/
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                L.de("穿山甲广告 start success: " + TTAdSdk.isSdkReady());
            }
            @Override
            public void fail(int code, String statusMsg) {
                L.de("ads fail:  code = " + code + " msg = " + statusMsg);
            }
        });
    }

    private void loadAdsType(Activity activity, String adsId, String adsType) {
        if (TextUtils.isEmpty(adsId)) {
            return;
        }
    }

    /**
     * Requires a prior successful initAds; otherwise it reports onFail. xAdsInfo must be non-null
     * because the switch reads its type. SPLASH and BANNER are reported through onFail as
     * unsupported. The other two types load a fresh ad and show it once it is cached.
     */
    public void showAdsType(Activity activity, XAdsInfo xAdsInfo) {
        if (!isXAdsInit){
            L.de("请先初始化广告");
            if (XSDK.sCallBackAdsListener != null) {
                XSDK.sCallBackAdsListener.onFail("请先初始化广告", xAdsInfo.getAdsType());
            }
            return;
        }
        // Each FullScreenVideoAd or REWARD call starts a fresh load. The ad appears later from the
        // cache callback, so this method returns before anything is shown. Any type without a case
        // is ignored with no callback.
        switch (xAdsInfo.getAdsType()) {
            case SPLASH:
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onFail("广告播放失败，暂不支持此类型广告", XAdsInfo.AdsType.SPLASH);
                }
                break;
            case FullScreenVideoAd:
                FScreenVideoAd.getInstance().showInterstitialFullAd(activity, xAdsInfo);
                break;
            case REWARD:
                RewardAd.getInstance().showRewardAd(activity, xAdsInfo);
                break;
            case BANNER:
                if (XSDK.sCallBackAdsListener != null) {
                    XSDK.sCallBackAdsListener.onFail("广告播放失败，暂不支持此类型广告", XAdsInfo.AdsType.BANNER);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取广告配置值，支持失败处理和默认值返回
     *
     * @param configKey    配置键值
     * @param defaultValue 默认值（获取失败时返回）
     * @return 配置值或默认值
     */
    public static String getAdConfigValue(String configKey, String defaultValue) {
        // The key is resolved as the name of a string resource, and its text is read. For example,
        // a value of "  abc " returns "abc", while "   " or null returns defaultValue.
        try {
            String configValue = XUtils.getString(XUtils.getIdentifier(configKey, "string"));

            // 检查配置值是否为空或空白字符
            if (configValue == null || configValue.trim().isEmpty()) {
                L.de("广告配置[" + configKey + "]获取到空值，使用默认值：" + defaultValue);
                return defaultValue;
            }

            return configValue.trim();
        } catch (Exception e) {
            e.printStackTrace();
            L.de("获取广告配置[" + configKey + "]异常，使用默认值：" + defaultValue + "，异常信息：" + e.getMessage());
            return defaultValue;
        }
    }

    public void onDestroy() {
        // The release runs only after a successful init, because without one neither singleton can
        // have loaded an ad.
        if (isXAdsInit) {
            //插全屏广告
            FScreenVideoAd.getInstance().onDestroy();
            //激励广告
            RewardAd.getInstance().onDestroy();
        }
    }
}
