/*
 * Adapts the XSDK library to the channel-provider calls. fusionAppInit asks FusionUtil whether the
 * XSDK class is present and stores the answer in isXSdkPackage. The other methods read that flag,
 * so they act as if XSDK is absent until app init has run. Share turns the platform name into a
 * SharePlatformType and fills an XShareInfo. Showing ads builds an XAdsInfo and relays each ad
 * callback to the page as a number, by calling onAdsResult in the WebView saved by the latest
 * fusionShowAds.
 */
package com.lorlenix.sdk.fusion.channel.impl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.fusion.channel.BaseChannelProvider;
import com.lorlenix.sdk.utils.LogUtil;
import com.rallanex.xsdk.api.XSDK;
import com.rallanex.xsdk.api.info.XAdsInfo;
import com.rallanex.xsdk.api.info.XAdsInfo.AdsType;
import com.rallanex.xsdk.api.info.XShareInfo;
import com.rallanex.xsdk.api.info.XShareInfo.SharePlatformType;
import com.rallanex.xsdk.api.listener.XCallBackAdsListener;
import com.rallanex.xsdk.api.listener.XCallBackListener;
import com.rallanex.xsdk.utils.XImgUtils;

import java.util.ArrayList;
import java.util.Map;

public class XSdkProvider extends BaseChannelProvider {
    private Context context;
    /**
     * Class name handed to FusionUtil.isChannelSdk to decide whether XSDK is bundled.
     */
    private String sdkPath = "com.rallanex.xsdk.api.XSDK";
    /**
     * Stays false until fusionAppInit sets it; every other method checks it first.
     */
    private boolean isXSdkPackage = false;
    private WebView mWebView;

    public XSdkProvider(Context context) {
        this.context = context;
    }

    @Override
    public void fusionAppInit(Context context) {
        // Recomputed on each app init. XSDK's app init uses the context passed to this method, not
        // the field.
        isXSdkPackage = FusionUtil.getInstance().isChannelSdk(sdkPath);
        if (isXSdkPackage) {
            XSDK.xSdkAppInit(context);
        } else {
            LogUtil.logInfo("no xsdk service!");
        }
    }

    @Override
    public void fusionInit(Activity activity, Map<Object, Object> sdkInit) {
        if (isXSdkPackage) {
            XSDK.xSdkInit(activity, sdkInit);
        } else {
            LogUtil.logInfo("no xsdk service!");
        }
    }

    @Override
    public void fusionShare(Activity activity, String platform, String title, String text, String[] tags, String imageUrl, String imagePath, ArrayList<Uri> imageUris, String groupLabelId) {
        // Returns without any callback; the share outcome is only ever logged, here or in the
        // listener below.
        if (!isXSdkPackage) {
            LogUtil.logInfo("当前渠道不是XSdk包，请检查");
            return;
        }
        XShareInfo xShareInfo = new XShareInfo();
        SharePlatformType sharePlatformType = null;
        // Exact, case-sensitive match on enum constant names. For example, "TAPTAP" matches but
        // "taptap" does not, and no match leaves the type null in XShareInfo.
        for (SharePlatformType value : SharePlatformType.values()) {
            if (value.name().equals(platform)) {
                sharePlatformType = value;
                break;
            }
        }

        ArrayList<Uri> filterUris = new ArrayList<>();

        // Only TAPTAP keeps image uris; a local image path is turned into one when none are given
        if (SharePlatformType.TAPTAP.equals(sharePlatformType)) {
            // A non-null imageUris given for TAPTAP is kept as is. A null one becomes either a
            // one-element list from imagePath or an empty list.
            if (imageUris == null && !TextUtils.isEmpty(imagePath)) {
                filterUris.add(XImgUtils.getLocalImageUri(imagePath));
                imageUris = filterUris;
            } else if (imageUris == null)
                imageUris = filterUris;
        } else {
            // Any other platform, including an unmatched one, gets an empty list whatever the
            // caller passed. imagePath and imageUrl are still set below.
            imageUris = filterUris;
        }

        xShareInfo.setSharePlatformType(sharePlatformType);

        xShareInfo.setShareTitle(title);
        xShareInfo.setShareText(text);
        xShareInfo.setShareHashTags(tags);
        xShareInfo.setImageUrl(imageUrl);
        xShareInfo.setShareImagePath(imagePath);
        xShareInfo.setShareImageUris(imageUris);
        xShareInfo.setShareGroupLabelId(groupLabelId);

        XSDK.xShare(activity, xShareInfo, new XCallBackListener<String>() {
            @Override
            public void onFail(String msg) {
                LogUtil.logInfo(msg);
            }

            @Override
            public void onSuccess(String msg) {
                LogUtil.logInfo(msg);
            }
        });
    }

    @Override
    public void fusionOnDestroy(Activity activity) {
        // Does nothing when XSDK is absent.
        if (isXSdkPackage) {
            XSDK.onDestroy(activity);
        }
    }

    @Override
    public void fusionShowAds(Activity activity, WebView webView, String adsTypeName, String adsId, String extend) {
        // The callbacks below and the failure just after post through this field. A later call
        // replaces it, so any callbacks still pending post to the newer WebView.
        this.mWebView = webView;
        // Reports the same -1000 code as an SDK failure, so the page sees both cases alike.
        if (!isXSdkPackage) {
            LogUtil.logInfo("当前渠道不是XSdk包，请检查");
            // 直接回调出去
            postResultToJs(-1000);
            return;
        }
        XAdsInfo xAdsInfo = new XAdsInfo();
        xAdsInfo.setAdsId(adsId);

        AdsType adsType = null;
        // Only these two names set a type. Any other name leaves the type unset, and a null name
        // throws here.
        if (adsTypeName.equals("FullScreenVideoAd")) {
            adsType = AdsType.FullScreenVideoAd;
            xAdsInfo.setAdsType(adsType);
        } else if (adsTypeName.equals("REWARD")) {
            adsType = AdsType.REWARD;
            xAdsInfo.setAdsType(adsType);
        }

        xAdsInfo.setExtend(extend);

        // Each listener callback logs and sends one code to the page: preload 1001, show 1002,
        // click 1003, closed 1004, skipped 1005, play end 1006, rewarded 1000 and fail -1000.
        XSDK.xShowAds(null, xAdsInfo, new XCallBackAdsListener<String>() {
            @Override
            public void onAdPreLoadSuccess(AdsType adsType) {
                LogUtil.logInfo("穿山甲广告预加载成功:" + adsType);
                postResultToJs(1001);
            }

            @Override
            public void onAdShow(AdsType adsType) {
                LogUtil.logInfo("穿山甲广告开始播放:" + adsType);
                postResultToJs(1002);
            }

            @Override
            public void onAdVideoBarClick(AdsType adsType) {
                LogUtil.logInfo("穿山甲广告点击:" + adsType);
                postResultToJs(1003);
            }

            @Override
            public void onAdPlayEnd(AdsType adsType) {
                LogUtil.logInfo("穿山甲广告播放结束:" + adsType);
                postResultToJs(1006);
            }

            @Override
            public void onAdRewarded(String msg, AdsType adsType) {
                LogUtil.logInfo(msg + "  广告类型：" + adsType);
                postResultToJs(1000);
            }

            @Override
            public void onAdSkipped(AdsType adsType) {
                LogUtil.logInfo("穿山甲广告已跳过：" + adsType);
                postResultToJs(1005);
            }

            @Override
            public void onAdClosed(AdsType adsType) {
                LogUtil.logInfo("穿山甲广告已关闭：" + adsType);
                postResultToJs(1004);
            }

            @Override
            public void onFail(String msg, AdsType adsType) {
                LogUtil.logInfo("穿山甲广告播放失败：" + msg + "  广告类型：" + adsType);
                postResultToJs(-1000);
            }
        });
    }

    private void postResultToJs(int result) {
        // The field is null only when fusionShowAds was given no WebView; the result is then only
        // logged.
        if (mWebView == null) {
            LogUtil.logInfo("postResultToJs fail: WebView is null");
            return;
        }

        // For example, 1002 gives "javascript:onAdsResult(1002)"; the page must define a global
        // onAdsResult to receive it.
        final String js = String.format("javascript:onAdsResult(%d)", result);
        // post queues the call on the WebView's UI thread, where WebView methods must run,
        // whatever thread the ad callback arrives on. run reads the field again when it executes.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // A null callback discards whatever value the script returns.
                mWebView.evaluateJavascript(js, null);
                LogUtil.logInfo("postResultToJs:" + js);
            }
        });
    }
}
