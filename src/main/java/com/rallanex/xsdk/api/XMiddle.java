package com.rallanex.xsdk.api;

import android.app.Activity;
import android.content.Context;

import com.rallanex.xsdk.api.info.XAdsInfo;
import com.rallanex.xsdk.api.info.XShareInfo;
import com.rallanex.xsdk.fusion.FusionUtil;

import java.util.Map;

/**
 * @Description: X-Sdk 初始化
 */
public final class XMiddle {

    /**
     * @Description: X-Sdk 功能初始化
     * @param context  上下文
     * @return: void
    */
    public static void xSdkAppInit(Context context) {
        FusionUtil.getInstance().fusionAssemblyRuleInit(context);
    }


    /**
     * @Description: 初始化
     * @param activity  Activity
     * @param map  可传入 sWyCsjAppId 用于初始化广告
     * @return: void
    */
    public static void xSdkInit(Activity activity,  Map<Object, Object> map) {
        // The map is passed through unchanged. FusionUtil reads only its "sWyCsjAppId" entry.
        FusionUtil.getInstance().fusionInit(activity, map);
    }

    /**
     * These forward straight to the FusionUtil singleton without checking anything. XSDK runs its
     * own checks before calling them.
     */
    public static void xShare(Activity activity, XShareInfo xShareInfo) {
        FusionUtil.getInstance().fusionShareContent(activity, xShareInfo);
    }

    public static void xShowAds(Activity activity, XAdsInfo xAdsInfo) {
        FusionUtil.getInstance().fusionShowAds(activity, xAdsInfo);
    }

}
