/*
 * Routes the app's SDK calls to channel providers. fusionAppInit fills a map from each
 * ChannelNames name to whatever ChannelFactory returns, then app-initializes the XSdk entry. Every
 * other public fusion method forwards to the XSdk provider through getChannel, so fusionAppInit
 * must run first; before it the map is empty, and the calls only log or take the failure path.
 * Each private helper catches any exception from the provider and logs it, so nothing is thrown
 * back to the caller. Share and ad failures are also passed to adsCallBack.
 */
package com.lorlenix.sdk.fusion.channel;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PubChannelMethod {

    /**
     * Singleton for the process. volatile is needed for the double-checked locking in getInstance,
     * so that another thread never sees a half-built instance.
     */
    private static volatile PubChannelMethod sInstance;
    /**
     * Filled only by fusionAppInit, with one entry per ChannelNames constant, and read by
     * getChannel. A second fusionAppInit replaces the entries. It is a plain HashMap, so filling
     * and reading it from different threads is not synchronized.
     */
    private Map<String, IChannelProvider> channelProviders = new HashMap<>();

    /**
     * Every constant gets a provider at app init. The fusion methods below still target only XSdk,
     * so a new constant is looked up but never called unless a method names it.
     */
    public enum ChannelNames {
        XSdk,
    }

    public static PubChannelMethod getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (PubChannelMethod.class) {
                if (sInstance == null) {
                    sInstance = new PubChannelMethod();
                }
            }
        }
        return sInstance;

    }

    // 公共融合方法
    public void fusionAppInit(Context context) {
        // 首先初始化所有渠道
        for (ChannelNames channelName : ChannelNames.values()) {
            // HashMap accepts null values, so a null from the factory is stored too. The helpers
            // below then treat it as a missing provider.
            IChannelProvider channelProvider = ChannelFactory.getInstance(context).getChannel(channelName.name());
            channelProviders.put(channelName.name(), channelProvider);
        }
        // This must come after the loop, because appInitChannel reads the provider from the map
        // that the loop fills.
        appInitChannel(context, ChannelNames.XSdk.name());
    }

    public void fusionInit(Activity activity, Map<Object, Object> sdkInit) {
        initChannel(activity, ChannelNames.XSdk.name(), sdkInit);
    }

    public void fusionShare(Activity activity, String platform, String title, String text, String[] tags, String imageUrl, String imagePath, ArrayList<Uri> imageUris, String groupLabelId) {
        shareChannel(activity, ChannelNames.XSdk.name(), platform, title, text, tags, imageUrl, imagePath, imageUris, groupLabelId);
    }

    public void fusionShowAds(Activity activity, WebView webView, String adsType, String adsId, String extend) {
        showAdsChannel(activity, ChannelNames.XSdk.name(), webView, adsType, adsId, extend);
    }

    public void fusionOnDestroy(Activity activity) {
        onDestroyChannel(activity, ChannelNames.XSdk.name());
    }


    // 接口方法
    private void appInitChannel(Context context, String channelName) {
        // init and destroy call any non-null provider, including an EmptyChannelProvider. Share
        // and ads reject that type.
        try {
            IChannelProvider provider = getChannel(channelName);
            if (provider != null) {
                LogUtil.logInfo("Channel app initialized: " + channelName);
                provider.fusionAppInit(context);
            } else {
                LogUtil.logError("Failed to app initialize channel: " + channelName + ", provider is null");
            }
        } catch (Exception e) {
            // Exceptions here are logged at info level with only the message. The caller gets no
            // signal of the failure.
            LogUtil.logInfo("app initChannel fail for channel: " + channelName + ", error: " + e.getMessage());
        }
    }

    // 初始化方法
    private void initChannel(Activity activity, String channelName, Map<Object, Object> sdkInit) {
        try {
            IChannelProvider provider = getChannel(channelName);
            if (provider != null) {
                LogUtil.logInfo("Channel initialized: " + channelName);
                provider.fusionInit(activity, sdkInit);
            } else {
                LogUtil.logError("Failed to initialize channel: " + channelName + ", provider is null");
            }
        } catch (Exception e) {
            LogUtil.logInfo("initChannel fail for channel: " + channelName + ", error: " + e.getMessage());
        }
    }

    // onDestroy方法
    private void onDestroyChannel(Activity activity, String channelName) {
        try {
            IChannelProvider provider = getChannel(channelName);
            if (provider != null) {
                LogUtil.logInfo("Channel initialized: " + channelName);
                provider.fusionOnDestroy(activity);
            } else {
                LogUtil.logError("Failed to onDestroyChannel channel: " + channelName + ", provider is null");
            }
        } catch (Exception e) {
            LogUtil.logInfo("onDestroyChannel fail for channel: " + channelName + ", error: " + e.getMessage());
        }
    }

    // 获取渠道方法
    public IChannelProvider getChannel(String channelName) {
        // TextUtils.isEmpty is true for both null and "". A non-empty name that is absent from the
        // map, for example before fusionAppInit, also yields null, from the map lookup.
        if (TextUtils.isEmpty(channelName)) {
            LogUtil.logInfo("getChannel failed: channelName is empty");
            return null;
        }
        return channelProviders.get(channelName);
    }

    // 分享渠道方法
    private void shareChannel(Activity activity, String channelName, String platform, String title, String text, String[] tags, String imageUrl, String imagePath, ArrayList<Uri> imageUris, String groupLabelId) {
        try {
            String errorMsg;
            IChannelProvider provider = getChannel(channelName);
            // An EmptyChannelProvider counts as disabled here. The failure is logged and passed to
            // adsCallBack instead of being shared.
            if (provider == null || provider instanceof EmptyChannelProvider) {
                errorMsg = "shareChannel not found or disabled: " + channelName;
                LogUtil.logError(errorMsg);
                adsCallBack(false, errorMsg);
                return;
            }
            provider.fusionShare(activity, platform, title, text, tags, imageUrl, imagePath, imageUris, groupLabelId);
        } catch (Exception e) {
            String errorMsg = "shareChannel failed for channel " + channelName + ": " + e.getMessage();
            LogUtil.logError(errorMsg);
            adsCallBack(false, errorMsg);
        }
    }

    // 广告展示方法
    private void showAdsChannel(Activity activity, String channelName, WebView webView, final String adsType, String adsId, String extend) {
        try {
            IChannelProvider provider = getChannel(channelName);
            String errorMsg;
            // As in shareChannel, an EmptyChannelProvider falls through to the failure path at the
            // end.
            if (provider != null && !(provider instanceof EmptyChannelProvider)) {

                // 如果存在调试广告位ID，则进行替换
                if (adsType.equals("REWARD")) {
                    // The configured id, else the stored debug id, replaces the caller's ad id
                    // when there is one.
                    String adId = SdkUtils.getValueOrDefault("sWyCsjDevRewardId", SdkConfig.rewardAdId);
                    // An empty or null id leaves the caller's adsId unchanged.
                    if (!TextUtils.isEmpty(adId)) {
                        adsId = adId;
                        errorMsg = "REWARD广告位Id替换为：" + adId;
                        LogUtil.logInfo(errorMsg);
                    }
                } else if (adsType.equals("FullScreenVideoAd")) {
                    // Same swap for full-screen video, with its own stored key and config value.
                    // Every other adsType passes adsId through untouched.
                    String adId = SdkUtils.getValueOrDefault("sWyCsjDevFullScreenId", SdkConfig.fullScreenAdId);
                    if (!TextUtils.isEmpty(adId)) {
                        adsId = adId;
                        errorMsg = "FullScreenVideoAd广告位Id替换为：" + adId;
                        LogUtil.logInfo(errorMsg);
                    }
                }
                provider.fusionShowAds(activity, webView, adsType, adsId, extend);
                // Returning here keeps a successful hand-off from reaching the not-found report
                // below.
                return;
            }
            errorMsg = "showAdsChannel not found or disabled: " + channelName;
            LogUtil.logError(errorMsg);
            adsCallBack(false, errorMsg);
        } catch (Exception e) {
            String errorMsg = "showAdsChannel failed for channel " + channelName + ": " + e.getMessage();
            LogUtil.logError(errorMsg);
            adsCallBack(false, errorMsg);
        }
    }

    // 回调方法
    private void adsCallBack(boolean isSuccess, String msg) {

    }
}
