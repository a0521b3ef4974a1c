/*
 * Gives the game a static API. Each call stores the game's listener in a static field and hands
 * the work to WyMiddle, FusionUtil or PubChannelMethod. Only one listener per kind is kept, so a
 * second call replaces the first. Expected order: init with the app id, onCreate with the main
 * activity, then login, and role and pay calls afterwards. Each Activity lifecycle method of the
 * game must forward to the method of the same name here.
 */
package com.lorlenix.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.lorlenix.sdk.api.info.RealNameInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.MiniGameListener;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.api.listener.RegisterAccountListener;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;
import com.lorlenix.sdk.api.listener.WyAdsListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.fusion.channel.PubChannelMethod;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetController;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * The game's entry to the SDK. It keeps the game's listeners and hands each call to WyMiddle.
 */
public class WySDK {
    /**
     * The listener fields stay static until the next call of the same kind overwrites them; none
     * is cleared here after it is used.
     */
    public static CallBackListener<String> sCallBackListenerInit;
    public static CallBackListener<String> sCallBackListenerPay;
    public static CallBackListener<String> sCallBackListenerCoinPay;
    public static CallBackListener<String> sCallBackListenerFusionPay;
    public static CallBackListener<String> sCallBackListenerLbService;
    public static CallBackListener<String> sCallBackListenerLbVipService;
    public static CallBackListener<String> sCallBackListenerPrivacyPolicy;
    public static CallBackListener<String> sCallBackListenerRealNameNoUI;
    public static CallBackListener<WyUserInfo> sCallBackListenerLoginInfo;
    public static CallBackListener<WyUserInfo> sCallBackListenerFusionSdkLogin;
    public static CallBackListener<RealNameInfo> sCallBackListenerRealName;
    public static WyAdsListener sCallBackAdsListener;
    public static OnExitListener sOnExitListener;
    public static RegisterAccountListener sRegisterAccountListener;
    public static SwitchAccountListener sSwitchAccountListener;
    public static MiniGameListener mMiniGameListener;
    public static int sLoginSuccessTimes;
    public static IWXAPI iwxapi;

    /**
     * Starts the init request; the result goes to callBackListener. Nothing in the SDK reads the
     * boolean argument.
     */
    public static void init(String appId, Activity activity, boolean flag, CallBackListener<String> callBackListener) {
        // The app id and listener are stored before WyMiddle.init runs, so that work already sees
        // them.
        SdkConfig.appId = appId;
        sCallBackListenerInit = callBackListener;
        // The same state value InitUtil.onCreate sets at its start.
        WyMiddle.setInitState(1);
        WyMiddle.init(activity);
    }

    public static void onCreate(Activity activity) {
        // The main activity is stored and given to CenterMagnetController before fusionInit runs.
        WyMiddle.mainActivity = activity;
        CenterMagnetController.getInstance().setActivity(activity);
        WyMiddle.fusionInit(activity);
    }

    public static void setScreenFull(Activity activity) {
        // Makes the window immersive through DeviceUtils; it must be called with an activity whose
        // window exists.
        DeviceUtils.setImmersiveWindow(activity.getWindow());
    }

    public static void login(Activity activity, CallBackListener<WyUserInfo> callBackListener) {
        sCallBackListenerLoginInfo = callBackListener;
        // The login listener is stored first, so it is in place for whatever WyMiddle.login
        // reports.
        WyMiddle.login(activity, false, "0");
    }

    public static void pay(Activity activity, WyPayInfo payInfo, CallBackListener<String> callBackListener) {
        sCallBackListenerPay = callBackListener;
        // The coin flag is set before WyMiddle.pay and stays as it is until the next pay or
        // h5CoinPay call.
        WyMiddle.mIsCoinPay = false;
        WyMiddle.pay(activity, payInfo, false);
    }

    /**
     * Same as pay, but with the coin flag and argument set to true, and the listener stored in its
     * own field.
     */
    public static void h5CoinPay(Activity activity, WyPayInfo payInfo, CallBackListener<String> callBackListener) {
        sCallBackListenerCoinPay = callBackListener;
        WyMiddle.mIsCoinPay = true;
        WyMiddle.pay(activity, payInfo, true);
    }

    public static void createRoleInfo(WyRoleInfo roleInfo) {
        // createRoleInfo, enterGame and commitRoleInfo pass the game's role data straight to
        // WyMiddle.
        WyMiddle.createRoleInfo(roleInfo);
    }

    public static void enterGame(WyRoleInfo roleInfo) {
        WyMiddle.enterGame(roleInfo);
    }

    public static void commitRoleInfo(WyRoleInfo roleInfo) {
        // Always passes true as the second argument to WyMiddle.commitRoleInfo.
        WyMiddle.commitRoleInfo(roleInfo, true);
    }

    public static void logout(Activity activity) {
        WyMiddle.onLogout(activity);
    }

    /**
     * Only the stored SwitchAccountListener, if the game has set one, can hear the outcome.
     */
    public static void switchAccount() {
        WyMiddle.switchAccount();
    }

    public static void exit(Activity activity, OnExitListener onExitListener) {
        // The exit listener is stored before WyMiddle.exit runs.
        sOnExitListener = onExitListener;
        WyMiddle.exit(activity);
    }

    public static void setRegisterAccountListener(RegisterAccountListener listener) {
        sRegisterAccountListener = listener;
    }

    public static void setSwitchAccountListener(SwitchAccountListener listener) {
        sSwitchAccountListener = listener;
    }

    /**
     * Logs in at the SDK server with a third-party account (source, its app id, uid and token).
     */
    public static void fusionSdkLogin(String source, String appId, String uid, String token, ReqLoginOauthUserExtend extend,
                                      CallBackListener<WyUserInfo> callBackListener) {
        // The listener is kept apart from the normal login listener, so this login and WySDK.login
        // do not overwrite each other.
        sCallBackListenerFusionSdkLogin = callBackListener;
        WyMiddle.fusionSdkLogin(source, appId, uid, token, extend);
    }

    public static void openLbService(Activity activity, boolean isOpenVip, CallBackListener<String> callBackListener) {
        // VIP and non-VIP service calls keep separate listeners, so one kind of call does not
        // replace the other's listener.
        if (isOpenVip) {
            sCallBackListenerLbVipService = callBackListener;
        } else {
            sCallBackListenerLbService = callBackListener;
        }
        WyMiddle.openLbService(activity, isOpenVip);
    }

    public static void refund(Activity activity, CallBackListener<String> callBackListener) {
        WyMiddle.refund(activity);
    }

    public static void realName(CallBackListener<RealNameInfo> callBackListener) {
        // The listener is stored, then the real-name screen is shown with the argument true.
        sCallBackListenerRealName = callBackListener;
        WyMiddle.showRealNameFragment(true);
    }

    /**
     * A meta-data value of the app's manifest, "" when absent.
     */
    public static String getXmlMeta(String key) {
        return com.lorlenix.sdk.utils.ChannelConfig.getInstance().getMetaData(key);
    }

    /**
     * enableFileLog and getLogContent pass through to LogUtil unchanged.
     */
    public static void enableFileLog(boolean enable) {
        LogUtil.enableFileLog(enable);
    }

    public static String getLogContent() {
        return LogUtil.getLogContent();
    }

    /**
     * Each lifecycle method below just forwards to FusionUtil, so the game must call it from its
     * own matching Activity callback.
     */
    public static void onStart(Activity activity) {
        FusionUtil.getInstance().fusionOnStart(activity);
    }

    public static void onResume(Activity activity) {
        FusionUtil.getInstance().fusionOnResume(activity);
    }

    public static void onPause(Activity activity) {
        FusionUtil.getInstance().fusionOnPause(activity);
    }

    public static void onStop(Activity activity) {
        FusionUtil.getInstance().fusionOnStop(activity);
    }

    public static void onRestart(Activity activity) {
        FusionUtil.getInstance().fusionOnRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        // onDestroy is the only lifecycle call that also reaches PubChannelMethod, after
        // FusionUtil.
        FusionUtil.getInstance().fusionOnDestroy(activity);
        PubChannelMethod.getInstance().fusionOnDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FusionUtil.getInstance().fusionOnActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        FusionUtil.getInstance().fusionOnNewIntent(activity, intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FusionUtil.getInstance().fusionOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        FusionUtil.getInstance().fusionOnConfigurationChanged(activity, newConfig);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        FusionUtil.getInstance().fusionOnWindowFocusChanged(activity, hasFocus);
    }
}
