/*
 * Single shared implementation that XMiddle delegates to: app init sets up XUtils, and activity
 * init starts both share helpers and also the ad helper when the map carries a String sWyCsjAppId.
 * Shares are routed by platform type and ads go to AdsUtil, whose onDestroy runs for every
 * activity passed to fusionOnDestroy. Two reflective probes report whether a public method or a
 * class exists.
 */
package com.rallanex.xsdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rallanex.xsdk.api.info.XAdsInfo;
import com.rallanex.xsdk.api.info.XShareInfo;
import com.rallanex.xsdk.fusion.ads.AdsUtil;
import com.rallanex.xsdk.fusion.share.XShareMobUtils;
import com.rallanex.xsdk.fusion.share.XShareTapUtils;
import com.rallanex.xsdk.utils.L;
import com.rallanex.xsdk.utils.XUtils;

import java.util.Map;

public class FusionUtil extends FusionSupport {

    private static volatile FusionUtil sInstance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the locked second check stops two threads from each creating one.
     */
    public static FusionUtil getInstance() {
        if (sInstance == null) {
            synchronized (FusionUtil.class) {
                if (sInstance == null) {
                    sInstance = new FusionUtil();
                }
            }
        }
        return sInstance;
    }

    private Activity mainActivity;


    @Override
    public void fusionAssemblyRuleInit(Context pContext) {
        XUtils.init(pContext);
    }

    @Override
    public void fusionInit(Activity activity, Map<Object, Object> map) {
        if (activity != null) {
            mainActivity = activity;
        }
        // 初始化XShare[ShareMob&ShareTap]
        XShareMobUtils.getInstance().xShareInit(activity);
        XShareTapUtils.getInstance().xShareInit(activity);
        // 初始化广告
        Object value = null;
        String sCsjAppId = null;
        // E.g. {"sWyCsjAppId": 12345} holds an Integer, which fails instanceof and leaves the id
        // null, so only the log runs.
        if (map != null && !map.isEmpty()) {
            value = map.get("sWyCsjAppId");
            if (value != null && value instanceof String) {
                sCsjAppId = (String) value;
            }
        }
        if (!TextUtils.isEmpty(sCsjAppId)) {
            AdsUtil.getInstance().initAds(activity, sCsjAppId);
        } else {
            L.de("sCsjAppId is null");
        }
    }

    @Override
    public void fusionShareContent(Activity activity, XShareInfo xShareInfo) {
        // Written as TAPTAP.equals(...) so a null platform type falls to ShareMob instead of
        // throwing.
        if (XShareInfo.SharePlatformType.TAPTAP.equals(xShareInfo.getSharePlatformType())) {
            XShareTapUtils.getInstance().shareContent(activity, xShareInfo);
        } else {
            // 如果不是TapTap 默认使用ShareMob分享
            XShareMobUtils.getInstance().shareContent(activity, xShareInfo);
        }
    }

    public void fusionShowAds(Activity activity, XAdsInfo xAdsInfo) {
        L.de("fusionShowAds");
        AdsUtil.getInstance().showAdsType(activity, xAdsInfo);
    }

    public void fusionOnDestroy(Activity activity) {
        AdsUtil.getInstance().onDestroy();
        if (activity == mainActivity) {
            mainActivity = null;
        }
    }

    @Override
    public boolean isSupportFunction(String methodName) {
        try {
            // 有Map参数的特殊方法
            this.getClass().getMethod(methodName, Map.class);
            return true;
        } catch (NoSuchMethodException e) {
            try {
                // 没有Map参数的特殊方法
                this.getClass().getMethod(methodName);
                return true;
            } catch (NoSuchMethodException e2) {
                return false;
            }
        }
    }

    @Override
    public boolean isChannelSdk(String clazzName) {
        try {
            // Loads and initializes the class by name; returns true only when the class can be
            // found.
            Class.forName(clazzName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
