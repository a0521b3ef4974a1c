/*
 * Public static entry point for host apps: each call is checked here, then passed through XMiddle
 * to the FusionUtil singleton. xSdkAppInit takes a Context, and xSdkInit records the main Activity
 * that xShowAds falls back on. Share and ad listeners live in public static fields with one slot
 * each, so a newer call replaces the earlier listener. onDestroy undoes the activity tracking that
 * xSdkInit set up.
 */
package com.rallanex.xsdk.api;

import android.app.Activity;
import android.content.Context;

import com.rallanex.xsdk.api.info.XAdsInfo;
import com.rallanex.xsdk.api.info.XShareInfo;
import com.rallanex.xsdk.api.listener.XCallBackAdsListener;
import com.rallanex.xsdk.api.listener.XCallBackListener;
import com.rallanex.xsdk.fusion.FusionUtil;
import com.rallanex.xsdk.utils.L;
import com.rallanex.xsdk.utils.XActivityManager;
import com.rallanex.xsdk.utils.XToastUtils;
import com.rallanex.xsdk.utils.XUtils;

import java.util.Map;

public class XSDK {
    // 记录初始化时传入的主 Activity
    private static Activity mainActivity = null;
    /**
     * Ad listener for the latest xShowAds call; it is set before validation, so a rejected call
     * still replaces the previous one.
     */
    public static XCallBackAdsListener<String> sCallBackAdsListener;
    public static XCallBackListener<String> sCallBackListenerShare;

    public static String getXSdkVersion() {
        return XUtils.XSDK_VERSION;
    }

    public XSDK() {
    }

    /**
     * @return: void
     * @Description: 初始化SDK
     */
    public static void xSdkAppInit(Context pContext) {
        XMiddle.xSdkAppInit(pContext);
    }

    /**
     * @param: pActivity
     * @param: pMap 可传入 sWyCsjAppId 用于初始化广告
     * @return: void
     * @Description: 初始化SDK
     */
    public static void xSdkInit(Activity pActivity, Map<Object, Object> pMap) {
        // A null activity keeps any earlier main activity, but it is still forwarded, so share and
        // ad setup run with null.
        if (pActivity != null) {
            mainActivity = pActivity;
            XActivityManager.getInstance().addActivity(pActivity);
        }
        XMiddle.xSdkInit(pActivity, pMap);
    }

    /**
     * @param: activity
     * @return: void
     * @Description: 分享
     */
    public static void xShare(Activity activity, XShareInfo xShareInfo, XCallBackListener<String> shareListener) {
        // When the click guard reports a repeat, the call returns silently without touching the
        // stored listener.
        if (XUtils.isFastDoubleClick("xShare")) {
            return;
        }
        if (activity == null) {
            XToastUtils.showShort("分享失败，activity 参数为空!");
            return;
        }
        L.de("xShare");
        sCallBackListenerShare = shareListener;
        XMiddle.xShare(activity, xShareInfo);
    }

    /**
     * @param: activity
     * @return: void
     * @Description: 投广告
     */

    public static void xShowAds(Activity activity, XAdsInfo xAdsInfo, XCallBackAdsListener<String> adsListener) {
        if (XUtils.isFastDoubleClick("xShowAds")) {
            return;
        }
        L.de("xShowAds:" + xAdsInfo.getAdsId());
        sCallBackAdsListener = adsListener;
        // Activity fallback order is the given activity, then the one stored by xSdkInit, then the
        // top activity tracked by XActivityManager; if all are null the call fails below.
        if (activity == null) {
            if (mainActivity != null) {
                activity = mainActivity;
            } else {
                if (XActivityManager.getInstance().getTopActivity() != null) {
                    activity = XActivityManager.getInstance().getTopActivity();
                }
            }
        }
        // A missing activity and bad params share one failure path, e.g. a BANNER without a
        // ViewGroup reports onFail with type BANNER.
        if (activity == null || !(xAdsInfo.checkRequiredParams())) {
            if(sCallBackAdsListener !=null){
                sCallBackAdsListener.onFail("广告参数异常，请检查!", xAdsInfo.getAdsType());
            }
            return;
        }
        XMiddle.xShowAds(activity, xAdsInfo);
    }

    /**
     * Releases ad resources and stops tracking this activity, so it is no longer picked as the top
     * activity nor, when it is the one given to xSdkInit, as the fallback for xShowAds.
     */
    public static void onDestroy(Activity pActivity){
        L.de("xOnDestroy: " + pActivity.toString());
        FusionUtil.getInstance().fusionOnDestroy(pActivity);
        XActivityManager.getInstance().removeActivity(pActivity);
        if (pActivity == mainActivity) {
            mainActivity = null;
        }
    }
}
