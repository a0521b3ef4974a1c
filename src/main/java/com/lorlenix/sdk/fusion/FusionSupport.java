/*
 * Declares what a fusion channel must supply for the SDK to drive it. That covers identity queries
 * (box id, channel and click ids, package kind), name-keyed feature checks, the init hooks,
 * account, order, ad and role events, and forwarding of the Activity lifecycle callbacks. Every
 * method except the last three is abstract, so a subclass must implement each one. Refund and the
 * game-box login and logout are concrete no-ops that a subclass overrides only when it has
 * something to do. The class holds no state of its own.
 */
package com.lorlenix.sdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyAdsInfo;
import com.lorlenix.sdk.api.info.WyBoxUserInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;

import java.util.Map;

/**
 * What a fusion channel (FusionUtil) supplies to the SDK. The refund and game-box calls have no
 * channel behind them in this build, so they do nothing.
 */
public abstract class FusionSupport {
    public abstract String getBoxId();

    public abstract String getOtherChannelId(Context context);

    public abstract String getOtherClickId(Context context);

    public abstract void callBackCp(UserInfo userInfo);

    public abstract void fusionLogEvent(String eventName, Map<String, Object> params);

    /**
     * Both feature checks are keyed by a plain string: a class name here and a method name in
     * isSupportFunction.
     */
    public abstract boolean isChannelSdk(String className);

    public abstract boolean isChannelPackage();

    public abstract boolean isOriginalPackage();

    public abstract boolean isPermissionShow();

    public abstract boolean isSupportFunction(String methodName);

    public abstract void fusionExitGame(Activity activity);

    public abstract void fusionLogout(Activity activity);

    public abstract void setOaid(String oaid);

    /**
     * Takes only a Context, while fusionInit below also needs an Activity with the same appId,
     * appKey and three extras.
     */
    public abstract void fusionAssemblyRuleInit(Context context, String appId, String appKey, String extra, String extra2, String extra3);

    public abstract void fusionInit(Context context, Activity activity, String appId, String appKey, String extra, String extra2, String extra3);

    public abstract void fusionAfterInit();

    public abstract void fusionSdkReportData(Activity activity);

    public abstract void fusionCreateOrderAction(String orderId, WyPayInfo payInfo);

    public abstract void fusionShowAds(Activity activity, WyAdsInfo adsInfo);

    public abstract void fusionNotifyServer(String orderId);

    public abstract void fusionNotifyResultSuccess();

    public abstract void fusionNotifyResultFail();

    /**
     * Two login overloads must both be implemented: the no-argument one returns nothing, and the
     * Activity one returns a boolean the caller can branch on.
     */
    public abstract void fusionLogin();

    public abstract boolean fusionLogin(Activity activity);

    public abstract void fusionPayAction(String orderId, String productName, String amount);

    /**
     * Unlike fusionExitGame, this variant returns a boolean, so the caller can act on the outcome.
     */
    public abstract boolean exitGame(Activity activity);

    public abstract void fusionSendRoleInfo(WyRoleInfo roleInfo);

    public abstract void fusionCreateRole(WyRoleInfo roleInfo);

    public abstract void fusionEnterGame(WyRoleInfo roleInfo);

    public abstract void fusionRegister(String type, String uid);

    public abstract void fusionSelectServer(String serverId, String serverName, String roleId);

    public abstract void fusionRealNameAction(String info);

    public abstract void fusionMicrogameAppLoginAction(String info);

    /**
     * The lifecycle hooks from here to fusionOnNewIntent reach the channel only if the host
     * forwards each matching Activity callback.
     */
    public abstract void fusionOnCreate(Activity activity);

    public abstract void fusionOnStart(Activity activity);

    public abstract void fusionOnRestart(Activity activity);

    public abstract void fusionOnResume(Activity activity);

    public abstract void fusionOnPause(Activity activity);

    public abstract void fusionOnStop(Activity activity);

    public abstract void fusionOnDestroy(Activity activity);

    public abstract void fusionOnConfigurationChanged(Activity activity, Configuration configuration);

    public abstract void fusionOnWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * This is the only lifecycle hook without an Activity; it carries just the request code and
     * the two parallel result arrays.
     */
    public abstract void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void fusionOnNewIntent(Activity activity, Intent intent);

    public void fusionRefund(Activity activity) {
    }

    /**
     * The default never calls callBackListener, so a caller waiting on it gets no answer unless a
     * subclass overrides this method.
     */
    public void fusionXboxLogin(Activity activity, CallBackListener<WyBoxUserInfo> callBackListener) {
    }

    public void fusionXboxLogout() {
    }
}
