/*
 * A static facade that routes the game's SDK calls (init, login, pay, role reporting, logout,
 * account switch, ads, popups, privacy and video screens) either to
 * FusionUtil/Api/PubChannelMethod or to the SDK's own views, and returns results through the
 * listeners held in WySDK. Its methods share static state: initState, sIsLoginSuccess, sIsLogout,
 * mainActivity, the uid and token stored in SdkConfig, and one reference each for the floating
 * ball, login view, pay dialog, popups, marquee and test overlay. login needs initState 2. In
 * state 0 it sets isClickLogin and calls InitUtil, and sInitCallbackListener.onSuccess later
 * replays login with the saved activity, type and callback mode. After a login succeeds, most
 * features that need login (pay, role commit, ads, service, mini game) run; before that, or after
 * onLogout or switchAccount clears the account, they show a toast or fail their listener.
 */
package com.lorlenix.sdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyAdsInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.fusion.channel.PubChannelMethod;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitActionsPopup;
import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;
import com.lorlenix.sdk.subscribe.Marquee.MarqueeFrameView;
import com.lorlenix.sdk.subscribe.MqttPopup.PopupFrameView;
import com.lorlenix.sdk.subscribe.MqttPopup.dialog.PopupDialogFrame;
import com.lorlenix.sdk.subscribe.WyMqttService;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.ui.PermissionHintDialog;
import com.lorlenix.sdk.ui.WyUserAgreementActivity;
import com.lorlenix.sdk.ui.WyVideoActivity;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetController;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.ui.usercenter.TestEnv.TestEnvFrameView;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.user.login.fast.FastLoginManager;
import com.lorlenix.sdk.user.login.fast.OneKeyLoginHelper;
import com.lorlenix.sdk.user.order.PayDialogFrame;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.DeviceIdLoader;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ShakeDetector;
import com.lorlenix.sdk.utils.SpUtil;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.UriUtils;

import java.util.HashMap;
import java.util.Map;

public final class WyMiddle {
    /**
     * SharedPreferences key for the auto-login flag. sLoginCallbackListener.onSuccess writes false
     * to it and cleanAccountInfo writes true.
     */
    private final static String AUTO_LOGIN = "wy_auto_login";
    /**
     * Saved by login so that a login requested during init can be replayed with the same type once
     * init succeeds. "0" leads to fusion login or the login view, "1" to visitor login, and any
     * other value fails the login listener.
     */
    private static String mLoginType = "0"; // 默认自动登录
    /**
     * Set by login while initState is 0 or 1. It is read and reset to false only in
     * sInitCallbackListener.onSuccess, which then replays the login.
     */
    private static boolean isClickLogin;
    /**
     * This class writes 2 on init success and 0 on init failure, both through setInitState. login
     * branches on this value, and init calls InitUtil only when it is 1.
     */
    private static int initState = 0; // 初始化状态：0为未初始化或初始化失败，1为初始化中，2为初始化成功
    @SuppressLint("StaticFieldLeak")
    private static CenterMagnetController sCenterBall;
    /**
     * Replaced on each initLoginView call and cleared by removeLoginView.
     */
    private static LoginViewDialogFrame sLoginView;
    @SuppressLint("StaticFieldLeak")
    private static MarqueeFrameView marqueeFrameView;
    @SuppressLint("StaticFieldLeak")
    private static PopupFrameView popupFrameView;
    private static PermissionHintDialog permissionHintDialog;
    private static PayDialogFrame sPayDialog;
    @SuppressLint("StaticFieldLeak")
    private static TestEnvFrameView testFrameView;
    private static PopupDialogFrame sPopupDialog;
    /**
     * Counts consecutive failed fast-login init attempts for the retry loop in fastLoginInit. It
     * is static, so the count carries across calls.
     */
    private static int connectTimes = 0;
    public static CallBackListener<String> mOneClickLoginCallBackListener;
    public static boolean isReturnGame = false;
    public static boolean isEnableOneClick = false;
    /**
     * Passed to the pay dialog as the order id when initPayDialogFrame starts a payment.
     */
    public static String wyOrderId = "";
    public static boolean sIsLoginSuccess;
    /**
     * Set by onLogout. switchAccount and a later login success clear it, so switchAccount takes
     * the logged-out teardown branch at most once per logout.
     */
    public static boolean sIsLogout;
    /**
     * Read when a pay result arrives, so its value at callback time picks the coin-pay listener or
     * the normal pay listener.
     */
    public static boolean mIsCoinPay;
    /**
     * When true, removeLoginView neither reports the login result to the game nor re-shows the
     * ball.
     */
    public static boolean mIsCallBackImmediately;
    public static boolean isFusionSdkInit;
    /**
     * The last activity handed to init, login or showPrivacyPolicy. The login view, init replay,
     * test overlay and switchAccount use it.
     */
    public static Activity mainActivity;

    /**
     * Init result handler. initState is set to 2 before anything else, so the login replayed at
     * the end passes login's state check instead of queuing again.
     */
    public static CallBackListener<String> sInitCallbackListener = new CallBackListener<String>() {
        @Override
        public void onSuccess(String oauth) {
            setInitState(2);
            if (WySDK.sCallBackListenerInit != null) {
                WySDK.sCallBackListenerInit.onSuccess(oauth);
            }
            // Quick login starts only when enabled in config. One-key and fast login each start
            // only if their own config string is non-empty.
            if (SdkConfig.quickLoginEnabled) {
                try {
                    // 初始化 1 键登录
                    if (!TextUtils.isEmpty(SdkConfig.oneKeyLoginConfig)) {
                        OneKeyLoginHelper.getInstance().init();
                    }

                    if (!TextUtils.isEmpty(SdkConfig.fastLoginConfig)) {
                        fastLoginInit();
                    }
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                }
            }

            new DeviceIdLoader().load(SdkUtils.getAppContext());
            FusionUtil.getInstance().fusionAfterInit();

            // 初始化穿山甲聚合广告Api入参
            String wyCsjAppId = "";
            // The ad app id is picked with dev first, then UCenter, then the plain id. For
            // example, csjAppId "a", csjUCenterAppId "b" and csjDevAppId "" give "b". If all three
            // are empty, it stays "".
            if (!TextUtils.isEmpty(SdkConfig.csjAppId) || !TextUtils.isEmpty(SdkConfig.csjUCenterAppId)
                    || !TextUtils.isEmpty(SdkConfig.csjDevAppId)) {
                if (!TextUtils.isEmpty(SdkConfig.csjDevAppId)) {
                    wyCsjAppId = SdkConfig.csjDevAppId;
                } else if (!TextUtils.isEmpty(SdkConfig.csjUCenterAppId)) {
                    wyCsjAppId = SdkConfig.csjUCenterAppId;
                } else if (!TextUtils.isEmpty(SdkConfig.csjAppId)) {
                    wyCsjAppId = SdkConfig.csjAppId;
                }
            }
            LogUtil.info("穿山甲广告 AppId 初始化完成 | 原始值：sWyCsjAppId=" + SdkConfig.csjAppId
                    + "，sWyCsjUCenterAppId=" + SdkConfig.csjUCenterAppId
                    + "，sWyCsjDevAppId=" + SdkConfig.csjDevAppId + " | 最终值：csjAppId=" + wyCsjAppId);
            Map<Object, Object> extendMap = new HashMap<>();
            extendMap.put("sWyCsjAppId", wyCsjAppId);
            // The fusion channel init gets mainActivity if set, otherwise the top of
            // ActivityStack, otherwise null.
            Activity activity = null;
            if (mainActivity != null) {
                activity = mainActivity;
            } else if (ActivityStack.getInstance().getTopActivity() != null) {
                activity = ActivityStack.getInstance().getTopActivity();
            }
            PubChannelMethod.getInstance().fusionInit(activity, extendMap);

            // 点击登陆按钮，等待初始化完成后继续操作登录流程
            if (WyMiddle.isClickLogin) {
                WyMiddle.isClickLogin = false; // 还原状态
                // 避免游戏方多次点击
                if (!LoginViewDialogFrame.sDismissed) {
                    if (mainActivity != null) {
                        WyMiddle.login(mainActivity, mIsCallBackImmediately, mLoginType);
                    }
                }
            }
            LogUtil.info("初始化成功:" + SdkConfig.initInfo);
        }

        @Override
        public void onFail(String msg) {
            // Resetting to 0 means the next login call starts init again, instead of waiting on a
            // state that will not change.
            WyMiddle.setInitState(0);
            ToastUtils.showShortToast(msg);
            LogUtil.info(msg);
            if (WySDK.sCallBackListenerInit != null) {
                WySDK.sCallBackListenerInit.onFail(msg);
            }
        }
    };
    /**
     * Central login result handler. callBackCp calls it and removeLoginView and login use it for
     * failures. It forwards to WySDK.sCallBackListenerLoginInfo.
     */
    public static CallBackListener<WyUserInfo> sLoginCallbackListener = new CallBackListener<WyUserInfo>() {
        @Override
        public void onSuccess(WyUserInfo info) {
            // uid and token go into SdkConfig, where callBackCp reads them back when it gets no
            // UserInfo and cleanAccountInfo empties them.
            SdkConfig.uid = info.getUid();
            SdkConfig.token = info.getToken();
            sIsLoginSuccess = true;
            // The logout before this login is over: switchAccount takes the logged-in branch again.
            sIsLogout = false;
            initCenterBall();
            // 聚合登录
            FusionUtil.getInstance().fusionLogin();
            // 重连订阅
            if (SdkConfig.isSubscribeConnect) {
                // The subscription reconnects with the new account's credentials only when
                // subscription is enabled in config.
                WyMqttService.getInstance().retrySubscribe(info.getUid(), info.getToken());
            } else {
                LogUtil.info("SubscribeConnect：false");
            }
            if (WySDK.sCallBackListenerLoginInfo != null) {
                WySDK.sCallBackListenerLoginInfo.onSuccess(info);
            }
            // 登录成功次数
            WySDK.sLoginSuccessTimes++;
            LogUtil.info("登录成功次数: " + WySDK.sLoginSuccessTimes + "，id:" + info.getUid());
            // The test overlay opens only in the "test" environment, with showTestFrame enabled
            // and a main activity known.
            if (mainActivity != null && SdkConfig.env.equals("test")) {
                if (SdkConfig.showTestFrame) {
                    // 展示test测试浮层
                    initTestFrame("0");
                }
            }
            // A successful login sets the stored auto-login flag to false. A later
            // cleanAccountInfo sets it back to true.
            saveAutoLoginState(false);
            // Clears login's double-click guard so the next login call is not rejected with the
            // "please retry" toast.
            LoginViewDialogFrame.sDismissed = false;
            // The before-login popup is one-shot: once cleared, later beforeLogin calls only log
            // that it is disabled.
            SdkConfig.beforeLoginPopupEnabled = false;
            SdkConfig.beforeLoginPopup = null;
        }

        @Override
        public void onFail(String msg) {
            sIsLoginSuccess = false;
            LogUtil.info(msg);
            if (WySDK.sCallBackListenerLoginInfo != null) {
                WySDK.sCallBackListenerLoginInfo.onFail(msg);
            }
            // 重置
            LoginViewDialogFrame.sDismissed = false;
        }
    };
    /**
     * Routes pay results by mIsCoinPay to the coin-pay listener or the normal pay listener. If the
     * chosen listener is null, the result is dropped; it never falls over to the other one.
     */
    public static CallBackListener<String> sPayCallbackListener = new CallBackListener<String>() {
        @Override
        public void onSuccess(String oauth) {
            if (WyMiddle.mIsCoinPay) {
                if (WySDK.sCallBackListenerCoinPay != null) {
                    WySDK.sCallBackListenerCoinPay.onSuccess(oauth);
                }
            } else if (WySDK.sCallBackListenerPay != null) {
                WySDK.sCallBackListenerPay.onSuccess(oauth);
            }
        }

        @Override
        public void onFail(String msg) {
            if (WyMiddle.mIsCoinPay) {
                if (WySDK.sCallBackListenerCoinPay != null) {
                    WySDK.sCallBackListenerCoinPay.onFail(msg);
                }
            } else if (WySDK.sCallBackListenerPay != null) {
                WySDK.sCallBackListenerPay.onFail(msg);
            }
        }
    };

    /**
     * Ad view events are sent only after login. Before that they are dropped without any callback.
     */
    protected static void adView(String adtype, String site, String adid, String callback, String clickid) {
        if (WyMiddle.sIsLoginSuccess) {
            DeviceUtils.postAdView(adtype, site, adid, callback, clickid);
        }
    }

    public static void analysisUrl(String url) {
        Uri uri = Uri.parse(url);
        String forwardUrl = UriUtils.getQueryParam(uri, "url");
        String action = UriUtils.getQueryParam(uri, "action");
        String landscape = UriUtils.getQueryParam(uri, "landscape");
        boolean isAlpha = UriUtils.getQueryParam(uri, "is_alpha").equals("1");
        boolean isCloseButton = UriUtils.getQueryParam(uri, "close_button").equals("1");
        if (action.equals("close")) {
            removePopup(false);
        } else {
            // A width or height that is missing or empty stays 0. If width parses but height
            // throws, width keeps its converted value and only height is reset to 0. If width
            // throws, both stay 0.
            int width = 0, height = 0;
            try {
                if (!TextUtils.isEmpty(UriUtils.getQueryParam(uri, "width"))) {
                    width = DeviceUtils.dpToPxInt(Integer.parseInt(UriUtils.getQueryParam(uri, "width")));
                }
                if (!TextUtils.isEmpty(UriUtils.getQueryParam(uri, "height"))) {
                    height = DeviceUtils.dpToPxInt(Integer.parseInt(UriUtils.getQueryParam(uri, "height")));
                }
            } catch (Exception e) {
                height = 0;
                LogUtil.warn("popup宽度异常，重置为0");
            }
            // Flags default to shade-close false, close-docker false and can-back true, and change
            // only when their parameter is present and non-empty. Then only "1" gives true.
            boolean isShadeClose = false;
            if (!TextUtils.isEmpty(UriUtils.getQueryParam(uri, "shade_close"))) {
                isShadeClose = UriUtils.getQueryParam(uri, "shade_close").equals("1");
            }
            boolean isClickCloseDocker = false;
            if (!TextUtils.isEmpty(UriUtils.getQueryParam(uri, "close_docker"))) {
                isClickCloseDocker = UriUtils.getQueryParam(uri, "close_docker").equals("1");
            }
            boolean isCanBack = true;
            if (!TextUtils.isEmpty(UriUtils.getQueryParam(uri, "is_can_back"))) {
                isCanBack = UriUtils.getQueryParam(uri, "is_can_back").equals("1");
            }
            // An empty url opens nothing. The popup gets a null activity, and landscape is passed
            // through as the raw string.
            if (!TextUtils.isEmpty(forwardUrl)) {
                WyMiddle.initPopup(null, width, height, SdkUtils.urlDecode(forwardUrl), isShadeClose, isAlpha, isCloseButton, landscape, isClickCloseDocker, isCanBack);
            }
        }
    }

    /**
     * 登录前弹窗
     */
    protected static void beforeLogin() {
        // Shows the popup described by SdkConfig.beforeLoginPopup, only while
        // beforeLoginPopupEnabled is true. A login success turns it off and clears the popup.
        if (SdkConfig.beforeLoginPopupEnabled) {
            ResultInitActionsPopup popup = SdkConfig.beforeLoginPopup;
            boolean isAlpha = popup.getIs_alpha().equals("1");
            boolean isCloseButton = popup.getClose_button().equals("1");
            int width = 0, height = 0;
            // Without a style block the size is 0 by 0. With one, both strings are parsed as
            // integers, in dp, and converted to pixels.
            if (popup.getStyle() != null) {
                width = DeviceUtils.dpToPxInt(Integer.parseInt(popup.getStyle().getWidth()));
                height = DeviceUtils.dpToPxInt(Integer.parseInt(popup.getStyle().getHeight()));
            }
            String forwardUrl = SdkUtils.urlDecode(popup.getUrl());
            // This path defaults shade-close to true, unlike analysisUrl, which defaults it to
            // false. It always passes landscape "0" and close-docker false.
            boolean isShadeClose = true;
            if (popup.getShade_close() != null) {
                isShadeClose = popup.getShade_close().equals("1");
            }
            boolean isCanBack = true;
            if (popup.getIs_can_back() != null) {
                isCanBack = popup.getIs_can_back().equals("1");
            }
            if (!TextUtils.isEmpty(forwardUrl)) {
                WyMiddle.initPopup(null, width, height, forwardUrl, isShadeClose, isAlpha, isCloseButton, "0", false, isCanBack);
            }
        } else {
            LogUtil.info("登录前弹窗未开启");
        }
    }

    /**
     * 回调给cp 游戏方
     */
    private static void callBackCp(UserInfo userInfo) {
        // Builds the result from the given UserInfo, or else from the uid and token in SdkConfig,
        // but only if both are non-empty. With neither, it reports a failure.
        WyUserInfo wyUserInfo = null;
        if (userInfo != null) {
            wyUserInfo = new WyUserInfo(userInfo.getUid(), userInfo.getToken());
        } else if (!TextUtils.isEmpty(SdkConfig.uid) && !TextUtils.isEmpty(SdkConfig.token)) {
            wyUserInfo = new WyUserInfo(SdkConfig.uid, SdkConfig.token);
        }
        // When FusionUtil flags a bind-mobile or real-name step and a fusion login listener is
        // set, the result goes to that listener instead of sLoginCallbackListener. In that case
        // the uid, token and ball are not set up here.
        boolean isShowBindMobileOrRealName = FusionUtil.getInstance().isShowBindMobileOrRealName;
        if (wyUserInfo != null) {
            if (isShowBindMobileOrRealName && WySDK.sCallBackListenerFusionSdkLogin != null) {
                WySDK.sCallBackListenerFusionSdkLogin.onSuccess(wyUserInfo);
            } else if (sLoginCallbackListener != null) {
                sLoginCallbackListener.onSuccess(wyUserInfo);
            }
        } else {
            if (isShowBindMobileOrRealName && WySDK.sCallBackListenerFusionSdkLogin != null) {
                WySDK.sCallBackListenerFusionSdkLogin.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:loginInfo is null");
            } else if (sLoginCallbackListener != null) {
                sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:loginInfo is null");
            }
        }
    }

    /**
     * 通知悬浮球更新方向和位置
     */
    public static void centerBallNotification(String state, String openPage) {
        if (sCenterBall != null) {
            sCenterBall.updateState(state, openPage);
        }
    }

    /**
     * 清除账户信息
     */
    private static void cleanAccountInfo() {
        // Clears the account credentials and mini-game ids, and sets the stored auto-login flag to
        // true. onLogout and switchAccount both call it before tearing down the ball, overlay and
        // subscription.
        SdkConfig.uid = "";
        SdkConfig.token = "";
        SdkConfig.accountData = "";
        clearMiniGameData();
        saveAutoLoginState(true);
    }

    private static void clearMiniGameData() {
        SdkConfig.miniGameServerId = "";
        SdkConfig.miniGameRoleId = "";
    }

    /**
     * 提交角色信息
     */
    protected static void commitRoleInfo(final WyRoleInfo extend, final boolean isCallFusionLevUp) {
        // Empty or "0" fields are only logged; the report still goes ahead. For example, roleLev
        // "0" logs the warning, and the request is still sent if the user is logged in.
        if (TextUtils.isEmpty(extend.getGameServerId()) || TextUtils.isEmpty(extend.getRoleLev()) || TextUtils.isEmpty(extend.getRoleName()) || TextUtils.isEmpty(extend.getUid()) || TextUtils.isEmpty(extend.getRoleId())
                || extend.getGameServerId().equals("0") || extend.getRoleLev().equals("0") || extend.getUid().equals("0") || extend.getRoleId().equals("0")) {
            LogUtil.info("commitRoleInfo接口参数异常:" + extend.toString());
        }
        if (TextUtils.isEmpty(extend.getGameServerName())) {
            LogUtil.info(SdkConfig.gameName + ",commitRoleInfo缺少区服名称参数！");
        }
        // Mini-game ids are saved before the login check, so they are updated even when the report
        // is refused. Empty ids leave the previous values in place.
        saveMiniGameData(extend.getGameServerId(), extend.getRoleId());
        if (WyMiddle.sIsLoginSuccess) {
            ApiClient.getInstance().send(RequestFactory.getInstance().buildRoleInfo(extend), new WyObserver<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {
                        ResultPublicBody result = getBody(ResultPublicBody.class);
                        if (result != null) {
                            // The fusion role update and the lastRoleInfo snapshot happen only
                            // after the server answers "ok". createRoleInfo and enterGame pass
                            // false, so they never trigger the fusion update here.
                            if (result.getStatus().equals("ok")) {
                                if (isCallFusionLevUp) {
                                    // 聚合SDK角色升级接口
                                    FusionUtil.getInstance().fusionSendRoleInfo(extend);
                                }
                                SdkConfig.lastRoleInfo = extend.toString();
                            } else {
                                if (result.getErrmsg() != null) {
                                    LogUtil.info("角色信息汇报error:" + result.getErrmsg());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        } else {
            ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
        }
    }

    /**
     * 创建角色信息汇报
     */
    protected static void createRoleInfo(final WyRoleInfo createRoleInfo) {
        // Like enterGame, it only logs bad fields. It notifies the fusion layer first, then sends
        // the role report, which needs login.
        if (TextUtils.isEmpty(createRoleInfo.getGameServerId()) || TextUtils.isEmpty(createRoleInfo.getGameServerName()) || TextUtils.isEmpty(createRoleInfo.getRoleLev()) || TextUtils.isEmpty(createRoleInfo.getRoleName())
                || TextUtils.isEmpty(createRoleInfo.getUid()) || TextUtils.isEmpty(createRoleInfo.getRoleId()) || createRoleInfo.getUid().equals("0")) {
            LogUtil.info("createRoleInfo接口参数异常：" + createRoleInfo.toString());
        }
        // 聚合SDK创建角色接口
        FusionUtil.getInstance().fusionCreateRole(createRoleInfo);
        WyMiddle.commitRoleInfo(createRoleInfo, false);
    }

    /**
     * 进入游戏汇报角色信息
     */
    protected static void enterGame(final WyRoleInfo roleInfo) {
        // Fields are checked as in createRoleInfo, including a uid of "0", and problems are only
        // logged.
        if (TextUtils.isEmpty(roleInfo.getGameServerId()) || TextUtils.isEmpty(roleInfo.getGameServerName()) || TextUtils.isEmpty(roleInfo.getRoleLev()) || TextUtils.isEmpty(roleInfo.getRoleName())
                || TextUtils.isEmpty(roleInfo.getUid()) || TextUtils.isEmpty(roleInfo.getRoleId()) || roleInfo.getUid().equals("0")) {
            LogUtil.info("enterGame接口参数异常:" + roleInfo.toString());
        }
        FusionUtil.getInstance().fusionEnterGame(roleInfo); // 聚合SDK进入游戏接口
        WyMiddle.commitRoleInfo(roleInfo, false);
    }

    /**
     * 退出游戏
     */
    protected static void exit(final Activity activity) {
        // If the fusion layer handles exit (returns true), no dialog is shown here. Otherwise a
        // confirm dialog asks the user.
        if (!FusionUtil.getInstance().exitGame(activity)) {
            CommonDialog dialog = new CommonDialog(activity, true, SdkUtils.getResourceId("wy_my_dialog", "style"), SdkUtils.getStringById(SdkUtils.getResourceId("wy_sure_quit_game", "string")), new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    // On confirm, the close event is always posted, but the teardown runs only
                    // when the game set an exit listener. It notifies the game, removes the ball,
                    // exits the fusion layer, disconnects the subscription, restarts the app and
                    // kills the process, in that order.
                    if (confirm) {
                        DeviceUtils.postOpenCloseApp("", String.valueOf(System.currentTimeMillis()));
                        if (WySDK.sOnExitListener != null) {
                            WySDK.sOnExitListener.onExit();
                            removeCenterBall();
                            FusionUtil.getInstance().fusionExitGame(activity);
                            WyMqttService.getInstance().disconnect();
                            ActivityStack.getInstance().restartApp(SdkUtils.getAppContext());
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                    dialog.dismiss();
                }
            });
            dialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
            dialog.setCancelText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel", "string")));
            dialog.setTitleText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_warm_prompt", "string")));
            dialog.show();
        }
    }

    /**
     * Retries fast-login init after a one-second delay each time it fails. Failures 1 to 3 each
     * schedule a retry. On the 4th failure connectTimes goes to 4, is reset to 0 and retrying
     * stops, so there are at most 4 attempts per round.
     */
    private static void fastLoginInit() {
        // 初始化急速登录
        FastLoginManager.getInstance().init(new CallBackListener<String>() {
            @Override
            public void onSuccess(String oauth) {

            }

            @Override
            public void onFail(String msg) {
                connectTimes++;
                if (connectTimes > 3) { // 最多重连3次
                    connectTimes = 0;
                    return;
                }
                // new Handler() binds to the Looper of the thread running onFail, so that thread
                // must have a Looper for the delayed retry to run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.warn("fast login init:重试" + connectTimes + "次");
                        fastLoginInit();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Passes each channel's app id, key and extra from SdkConfig to the fusion rule init. Channels
     * 6 and 9 also get the common id and key. Channel "3" gets empty strings, and any unlisted
     * value, "0" included, skips this call. The app-level channel init runs after the switch in
     * every case.
     */
    public static void fusionAssemblyRuleInit(Context context) {
        DeviceIdLoader.prepare();
        switch (FusionUtil.getInstance().channelNum) {
            case "1":
                FusionUtil.getInstance().fusionAssemblyRuleInit(context, SdkConfig.channel1AppId, SdkConfig.channel1AppKey, SdkConfig.channel1Extra, "", "");
                break;
            case "2":
                FusionUtil.getInstance().fusionAssemblyRuleInit(context, SdkConfig.channel2AppId, SdkConfig.channel2AppKey, "", "", "");
                break;
            case "3":
                FusionUtil.getInstance().fusionAssemblyRuleInit(context, "", "", "", "", "");
                break;
            case "4":
                FusionUtil.getInstance().fusionAssemblyRuleInit(context, SdkConfig.channel4AppId, SdkConfig.channel4AppKey, "", "", "");
                break;
            case "5":
                FusionUtil.getInstance().fusionAssemblyRuleInit(context, SdkConfig.channel5AppId, SdkConfig.channel5AppKey, SdkConfig.channel5Extra, "", "");
                break;
            case "6":
                FusionUtil.getInstance().fusionAssemblyRuleInit(context, SdkConfig.channel6AppId, SdkConfig.channel6AppKey, SdkConfig.channel6Extra, SdkConfig.channelCommonId, SdkConfig.channelCommonKey);
                break;
            case "9":
                FusionUtil.getInstance().fusionAssemblyRuleInit(context, SdkConfig.channel9AppId, SdkConfig.channel9AppKey, SdkConfig.channel9Extra, SdkConfig.channelCommonId, SdkConfig.channelCommonKey);
                break;
        }
        PubChannelMethod.getInstance().fusionAppInit(context);
    }

    /**
     * The channel init must run before the fusion onCreate. isFusionSdkInit is set even if
     * channelNum matched no case.
     */
    public static void fusionInit(Activity activity) {
        fusionSynchronizationInit(activity);
        FusionUtil.getInstance().fusionOnCreate(activity);
        isFusionSdkInit = true;
    }

    /**
     * 调用聚合SDK的登录
     *
     * @param extend 聚合SDK扩展字段
     */
    protected static void fusionSdkLogin(String loginWay, String userName, String pwd, String loginChannelId, ReqLoginOauthUserExtend extend) {
        Api.getInstance().fusionLogin(loginWay, userName, pwd, loginChannelId, extend);
    }

    protected static void fusionSdkPayInit(String payChannelId, WyPayInfo info, ReqCreateOrderExtend reqCreateOrderExtend) {
        Api.getInstance().fusionPay(payChannelId, info, reqCreateOrderExtend);
    }

    /**
     * Uses the same id and key mapping as fusionAssemblyRuleInit, plus "0", which gets empty
     * strings. Unlisted channel values make no fusion init call.
     */
    private static void fusionSynchronizationInit(Activity activity) {
        switch (FusionUtil.getInstance().channelNum) {
            case "0":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), activity, "", "", "", "", "");
                break;
            case "1":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), activity, SdkConfig.channel1AppId, SdkConfig.channel1AppKey, SdkConfig.channel1Extra, "", "");
                break;
            case "2":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), activity, SdkConfig.channel2AppId, SdkConfig.channel2AppKey, "", "", "");
                break;
            case "3":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), activity, "", "", "", "", "");
                break;
            case "4":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), activity, SdkConfig.channel4AppId, SdkConfig.channel4AppKey, "", "", "");
                break;
            case "5":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), activity, SdkConfig.channel5AppId, SdkConfig.channel5AppKey, SdkConfig.channel5Extra, "", "");
                break;
            case "6":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), activity, SdkConfig.channel6AppId, SdkConfig.channel6AppKey, SdkConfig.channel6Extra, SdkConfig.channelCommonId, SdkConfig.channelCommonKey);
                break;
            case "9":
                FusionUtil.getInstance().fusionInit(SdkUtils.getAppContext(), activity, SdkConfig.channel9AppId, SdkConfig.channel9AppKey, SdkConfig.channel9Extra, SdkConfig.channelCommonId, SdkConfig.channelCommonKey);
                break;
        }
    }

    /**
     * Returns false when the key was never written.
     */
    public static boolean getAutoLoginState() {
        return SpUtil.getInstance().getBoolean(AUTO_LOGIN, false);
    }

    public static int getInitState() {
        return initState;
    }

    /**
     * Uses the configured WeChat app id, or else the one stored in preferences, which it copies
     * into SdkConfig. It returns null when both are empty. Each call creates and registers a new
     * IWXAPI instance.
     */
    public static IWXAPI getWxApi() {
        if (TextUtils.isEmpty(SdkConfig.wxAppId)) {
            if (!TextUtils.isEmpty(SpUtil.getInstance().getString("wxAppId"))) {
                SdkConfig.wxAppId = SpUtil.getInstance().getString("wxAppId");
            } else {
                return null;
            }
        }
        IWXAPI wxapi = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), SdkConfig.wxAppId, false);
        wxapi.registerApp(SdkConfig.wxAppId);
        return wxapi;
    }

    /**
     * 隐藏悬浮球
     */
    public static void hideCenterBall() {
        if (sCenterBall != null) {
            sCenterBall.setVisible(false);
        }
    }

    /**
     * Always records the activity, but calls InitUtil only while initState is 1. In other states
     * it only logs.
     */
    protected static void init(Activity activity) {
        WyMiddle.mainActivity = activity;
        if (WyMiddle.getInitState() == 1) {
            InitUtil.getInstance().onCreate(activity);
        } else {
            LogUtil.info("init loading");
        }
    }

    /**
     * The first call creates and shows the controller singleton. Later calls re-show the kept
     * reference. It does nothing while the ball is configured hidden.
     */
    private static void initCenterBall() {
        if (SdkConfig.centerBallHidden) {
            // 配置为不显示悬浮球
            return;
        }
        if (sCenterBall == null) {
            CenterMagnetController magnetController = CenterMagnetController
                    .getInstance();
            magnetController.show();
            sCenterBall = magnetController;
        } else {
            sCenterBall.show();
        }
    }

    /**
     * The flag picks the page: login passes "0", showSwitchLoginAccountFragment "1", and the
     * show*Fragment methods "2" to "5". Only "0" and "1" hide the ball. beforeLogin runs after
     * every show, and the view opens on mainActivity.
     */
    private static void initLoginView(String flag, boolean cancelable) {
        if (sLoginView != null) {
            sLoginView = null;
        }
        sLoginView = LoginViewDialogFrame.getInstance();
        sLoginView.show(mainActivity, flag, cancelable);
        if (flag.equals("0") || flag.equals("1")) { // 自动登录和切换账号都属于登录功能
            InitUtil.isShowCenterBall = false;
            WyMiddle.hideCenterBall();
        }
        // 登录界面
        WyMiddle.beforeLogin();
    }

    /**
     * The first call creates the marquee view and later calls add to it. After removeMarquee(true)
     * the next call creates it again.
     */
    public static void initMarquee(Context context, String ruleId, String type, String duration, String content,
                                  String colors, String startTime, String endTime, String fontSize, boolean isLoop,
                                  String posData, String isShowClose, String initPosMap, String cycle) {
        if (marqueeFrameView == null) {
            marqueeFrameView = MarqueeFrameView.get().add(context, ruleId, type, duration, content, colors, startTime, endTime,
                    fontSize, isLoop, posData, isShowClose, initPosMap, cycle);
        } else {
            marqueeFrameView.add(context, ruleId, type, duration, content, colors, startTime, endTime,
                    fontSize, isLoop, posData, isShowClose, initPosMap, cycle);
        }
    }


    /**
     * Any earlier pay dialog is removed first. Its removal re-shows the ball, so the ball is
     * hidden again after the new payment starts.
     */
    private static void initPayDialogFrame(Activity activity, WyPayInfo info, boolean isCoin) {
        if (sPayDialog != null) {
            WyMiddle.removePayDialog();
            sPayDialog = null;
        }
        sPayDialog = PayDialogFrame.getInstance();
        sPayDialog.startPay(activity, info, wyOrderId, isCoin);
        InitUtil.isShowCenterBall = false;
        WyMiddle.hideCenterBall();
    }

    /**
     * 显示权限提示窗
     */
    public static void initPermissionDialog(Activity activity, String type) {
        // Works as a toggle. If a hint dialog is showing, the call only dismisses it and ignores
        // type. The next call then shows a new one.
        if (permissionHintDialog != null) {
            permissionHintDialog.dismiss();
            permissionHintDialog = null;
        } else {
            permissionHintDialog = new PermissionHintDialog(activity, false, SdkUtils
                    .getResourceId("wy_my_dialog", "style"), type);
            permissionHintDialog.show();
        }
    }

    public static void initPopup(Activity activity, int width, int height, String url, boolean isShadeClose,
                                 boolean isAlpha, boolean isCloseButton, String landscape, boolean isClickCloseDocker, boolean isCanBack) {
        // An empty url is ignored. The first call creates the popup view, and later calls add to
        // the same instance until removePopup(true) clears it.
        if (!TextUtils.isEmpty(url)) {
            if (popupFrameView == null) {
                popupFrameView = PopupFrameView.get().add(activity, width, height, url, isShadeClose, isAlpha,
                        isCloseButton, landscape, isClickCloseDocker, isCanBack);
            } else {
                popupFrameView.add(activity, width, height, url, isShadeClose, isAlpha, isCloseButton, landscape, isClickCloseDocker, isCanBack);
            }
        }
    }

    public static void initPopupDialogFrame(Activity activity, int width, int height, String forwardUrl,
                                            boolean isShadeClose, boolean isAlpha, boolean isCloseButton, String landscape,
                                            boolean isCanBack, String payType,
                                            CallBackListener<String> payResultListener) {
        // A new dialog frame is made on every call and replaces the reference, so
        // removePopupDialog reaches only the latest one. Close-docker is always false here.
        sPopupDialog = new PopupDialogFrame();
        sPopupDialog.showPopupDialog(activity, width, height, forwardUrl, isShadeClose,
                isAlpha, isCloseButton, landscape, false, isCanBack, payType, payResultListener);
        InitUtil.isShowCenterBall = false;
        WyMiddle.hideCenterBall();
    }

    public static void initTestFrame(String state) {
        // Creates the overlay once and re-initializes the same instance with the new state on
        // later calls, until removeTestFrame releases it.
        if (testFrameView == null) {
            testFrameView = TestEnvFrameView.getInstance();
            testFrameView.init(state);
        } else {
            testFrameView.init(state);
        }
    }

    protected static void logEvent(String eventName, Map<String, Object> params) {
        FusionUtil.getInstance().fusionLogEvent(eventName, params);
    }

    /**
     * 唤起聚合SDK登录
     */
    protected static void login(Activity activity, boolean isCallBackImmediately, String loginType) {
        // The arguments are saved before the state check, so a login queued during init replays
        // with them.
        WyMiddle.mainActivity = activity;
        WyMiddle.mIsCallBackImmediately = isCallBackImmediately;
        WyMiddle.mLoginType = loginType;
        if (WyMiddle.getInitState() == 2) { // 初始化成功
            // 避免游戏方多次点击
            if (LoginViewDialogFrame.sDismissed) {
                ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_logging_please_retry", "string")));
                return;
            } else {
                LoginViewDialogFrame.sDismissed = true;
            }
            // 满足条件时直接游客登录
            if (SdkConfig.visitorLoginWithoutUi && SdkConfig.visitorLoginPending) {
                SdkConfig.visitorLoginPending = false;
                Api.getInstance().visitorLogin(activity, false);
                return;
            }
            // 0第三方登录 1游客登录
            switch (loginType) {
                case "0":
                    // The fusion layer gets the first chance. Only when it returns false does the
                    // SDK open its own login view.
                    if (!FusionUtil.getInstance().fusionLogin(activity)) {
                        // With fast-login config present and one-click off, the view opens after
                        // fast-login init, on success and failure alike. Otherwise it opens at
                        // once.
                        if (!TextUtils.isEmpty(SdkConfig.fastLoginConfig) && !WyMiddle.isEnableOneClick) {
                            // 如果有急速登录，先初始化急速，再调用自动登录的UI界面。
                            FastLoginManager.getInstance().init(new CallBackListener<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    WyMiddle.initLoginView("0", true);
                                }

                                @Override
                                public void onFail(String message) {
                                    // 急速登录拉取失败，继续走原逻辑
                                    WyMiddle.initLoginView("0", true);
                                }
                            });
                        } else {
                            WyMiddle.initLoginView("0", true);
                        }
                    }
                    break;
                case "1":
                    Api.getInstance().visitorLogin(activity, true);
                    break;
                default:
                    if (sLoginCallbackListener != null) {
                        sLoginCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:登录方式类型错误");
                    }
                    break;
            }
        } else if (WyMiddle.getInitState() == 1) { // 正在初始化
            // 等待初始化完成后直接执行登录
            isClickLogin = true;
            LogUtil.info("wait for initialization to complete");
        } else if (WyMiddle.getInitState() == 0) { // 没有初始化
            isClickLogin = true;
            // 未初始化，去初始化
            InitUtil.getInstance().onCreate(activity);
        } else {
            // 还未初始化成功
            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_un_init", "string")));
        }
    }

    /**
     * 登出
     */
    protected static void onLogout(Activity activity) {
        // Tears down the session only when logged in, then shows "logged out". Otherwise it only
        // shows "please login first". sIsLogout lets a later switchAccount reopen the login view.
        String tips = "wy_please_login_first";
        if (sIsLoginSuccess) {
            sIsLoginSuccess = false;
            sIsLogout = true;

            cleanAccountInfo();
            // 注销订阅连接
            WyMqttService.getInstance().disconnect();
            removeCenterBall();
            removeTestFrame();
            // 聚合注销回调
            FusionUtil.getInstance().fusionLogout(activity);

            tips = "wy_logged_out";
        }
        ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId(tips, "string")));
    }

    /**
     * 打开客服服务
     */
    public static void openLbService(Activity activity, boolean isOpenVip) {
        // When not logged in, both the service and the VIP service listeners get the failure,
        // whatever isOpenVip says.
        if (WyMiddle.sIsLoginSuccess) {
            if (isOpenVip) {
                Api.getInstance().getLbVipServerUrl(activity);
            } else {
                Api.getInstance().getLbServerUrl(activity);
            }
        } else {
            if (WySDK.sCallBackListenerLbService != null) {
                WySDK.sCallBackListenerLbService.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
            }
            if (WySDK.sCallBackListenerLbVipService != null) {
                WySDK.sCallBackListenerLbVipService.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
            }
        }
    }

    /**
     * 打开url
     */
    public static void openUrl(String url) {
        SdkUtils.openUrlToWeb(url);
    }

    /**
     * 打开用户侧边栏
     */
    public static void openUserCenterSidebar(String url) {
        if (sIsLoginSuccess) {
            CenterMagnetView.showSidebar("", url);
        } else {
            ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
        }
    }

    /**
     * 支付
     */
    protected static void pay(final Activity activity, final WyPayInfo payInfo, final boolean isCoinPay) {
        // The amount is checked before the login check, so a bad amount fails through
        // sPayCallbackListener even before login. That result goes to the listener chosen by
        // mIsCoinPay.
        boolean isDecimal = SdkUtils.isDecimal(payInfo.getOrderAmount());
        if (!isDecimal) { // 校检错误，则阻断支付流程
            if (WyMiddle.sPayCallbackListener != null) {
                WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_completely", "string")) + "msg:This order amount parameter is abnormal:" + payInfo.getOrderAmount());
                LogUtil.info("pay fail:This order amount parameter is abnormal:" + payInfo.getOrderAmount());
            }
            return;
        }
        if (WyMiddle.sIsLoginSuccess) {
            if (TextUtils.isEmpty(payInfo.getServerName())) {
                LogUtil.info(SdkConfig.gameName + ",支付缺少区服名称参数！");
            }
            // 聚合SDK未接管支付时，直接调用SDK原生支付
            if (!FusionUtil.getInstance().fusionPayAction(activity, payInfo, new Runnable() {
                @Override
                public void run() {
                    WyMiddle.initPayDialogFrame(activity, payInfo, isCoinPay);
                }
            })) {
                WyMiddle.initPayDialogFrame(activity, payInfo, isCoinPay);
            }
        } else {
            ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
        }
    }

    public static void refund(Activity activity) {
        // 调用聚合SDK的refund接口
        FusionUtil.getInstance().fusionRefund(activity);
    }

    public static void removeCenterBall() {
        if (sCenterBall != null) {
            sCenterBall.dismiss();
            sCenterBall = null;
        }
    }

    /**
     * The login result reaches the game only when the view was cancelable and results are not
     * delivered immediately. A failure with an empty message sends no callback. In the other case
     * only sCancelable is reset to true.
     */
    public static void removeLoginView(boolean isLogin, UserInfo loginInfo, String message) {
        if (sLoginView != null) {
            sLoginView.onRemove();
            sLoginView = null;
        }
        if (LoginViewDialogFrame.sCancelable && !mIsCallBackImmediately) {
            // 已登录 更新登录成功状态并调用登录回调
            if (isLogin) {
                InitUtil.isShowCenterBall = true;
                showCenterBall();
                callBackCp(loginInfo);
            } else {
                if (!TextUtils.isEmpty(message)) {
                    if (sLoginCallbackListener != null) {
                        sLoginCallbackListener.onFail(message);
                    }
                }
            }
        } else {
            LoginViewDialogFrame.sCancelable = true;
        }
        SdkConfig.loginViewShowing = false;
    }

    /**
     * false keeps the instance so later initMarquee calls reuse it.
     */
    public static void removeMarquee(boolean clearList) {
        if (marqueeFrameView != null) {
            marqueeFrameView.remove();
            if (clearList) {
                marqueeFrameView = null;
            }
        }
    }

    /**
     * Re-shows the ball even when no pay dialog was open, unless the ball is configured hidden or
     * does not exist.
     */
    public static void removePayDialog() {
        if (sPayDialog != null) {
            sPayDialog.onRemove();
            sPayDialog = null;
        }
        InitUtil.isShowCenterBall = true;
        WyMiddle.showCenterBall();
    }

    public static void removePermissionDialog() {
        if (permissionHintDialog != null) {
            permissionHintDialog.dismiss();
            permissionHintDialog = null;
        }
    }

    /**
     * With false, the view content is removed but the instance stays for later initPopup calls.
     * With true, the next initPopup creates a new one.
     */
    public static void removePopup(boolean clearList) {
        if (popupFrameView != null) {
            popupFrameView.remove(clearList);
            if (clearList) {
                popupFrameView = null;
            }
        }
    }

    /**
     * Like removePayDialog, it always re-shows the ball after dropping the reference.
     */
    public static void removePopupDialog() {
        if (sPopupDialog != null) {
            sPopupDialog.onRemove();
            sPopupDialog = null;
        }
        InitUtil.isShowCenterBall = true;
        WyMiddle.showCenterBall();
    }

    public static void removeTestFrame() {
        if (testFrameView != null) {
            testFrameView.release();
            testFrameView = null;
        }
    }

    /**
     * When not logged in, the no-UI real-name listener gets the failure and the message is also
     * logged.
     */
    public static void reportRealNameInfo(String name, String idCard) {
        if (sIsLoginSuccess) {
            Api.getInstance().reportRealNameInfo(name, idCard);
        } else {
            if (WySDK.sCallBackListenerRealNameNoUI != null) {
                WySDK.sCallBackListenerRealNameNoUI.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first",
                        "string")));
            }
            LogUtil.info(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first",
                    "string")));
        }
    }

    public static void saveAutoLoginState(boolean state) {
        SpUtil.getInstance().putBoolean(AUTO_LOGIN, state);
    }

    /**
     * Empty values leave the previous ids in place, so a report without a role id keeps the last
     * known one.
     */
    private static void saveMiniGameData(String gameServerId, String roleId) {
        if (!TextUtils.isEmpty(gameServerId)) {
            SdkConfig.miniGameServerId = gameServerId;
        }
        if (!TextUtils.isEmpty(roleId)) {
            SdkConfig.miniGameRoleId = roleId;
        }
    }

    /**
     * 汇报选服信息
     *
     * @param gameServerId   区服ID
     * @param gameServerName 区服名称
     * @param uid            CP 用户 ID
     */
    protected static void selectServer(String gameServerId, String gameServerName, String uid) {
        // Bad arguments are only logged, and the fusion layer is called anyway.
        if (TextUtils.isEmpty(gameServerId) || TextUtils.isEmpty(gameServerName) || TextUtils.isEmpty(uid)) {
            LogUtil.info("selectServer接口参数异常,gameServerId:" + gameServerId + ",gameServerName:" + gameServerName + ",uid:" + uid);
        }
        FusionUtil.getInstance().fusionSelectServer(gameServerId, gameServerName, uid);
    }

    public static void setFusionOaid(String oaid) {
        FusionUtil.getInstance().setOaid(oaid);
    }

    public static void setInitState(int initState) {
        WyMiddle.initState = initState;
    }

    public static void setOneClickLogin(CallBackListener<String> listener) {
        mOneClickLoginCallBackListener = listener;
    }

    /**
     * Registers a shake listener that re-shows the ball only if it was marked hidden. It sets the
     * visibility flag before showing it.
     */
    private static void shakePhone() {
        ShakeDetector detector = new ShakeDetector(SdkUtils.getAppContext());
        detector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                if (!InitUtil.isShowCenterBall) {
                    InitUtil.isShowCenterBall = true;
                    WyMiddle.showCenterBall();
                }
            }
        });
    }

    public static void showAskBindPhoneFragment(boolean cancelable) {
        WyMiddle.initLoginView("5", cancelable);
    }

    public static void showBindMobileFragment(boolean cancelable) {
        WyMiddle.initLoginView("3", cancelable);
    }

    /**
     * Does nothing when the ball is configured hidden or was never created. Otherwise it only
     * changes visibility and never creates the ball.
     */
    public static void showCenterBall() {
        if (SdkConfig.centerBallHidden) {
            return;
        }
        if (sCenterBall != null) {
            sCenterBall.setVisible(true);
        }
    }

    public static void showChangePwdFragment(boolean cancelable) {
        WyMiddle.initLoginView("2", cancelable);
    }

    public static void showPrivacyPolicy(Activity activity, boolean isCallBackImmediately) {
        WyMiddle.mainActivity = activity;
        SdkConfig.privacyCallBackImmediately = isCallBackImmediately;
        // On false, the agreement screen always opens. On true, it opens only if the stored
        // "showPrivacyPolicy" flag is false; otherwise the game's privacy listener gets success at
        // once. Launch errors are logged, not rethrown.
        if (!isCallBackImmediately) { // 主动展示
            try {
                Intent intent = new Intent(activity, WyUserAgreementActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtil.info("隐私协议弹窗加载失败：" + e);
            }
        } else { // 强制展示
            boolean showPrivacyPolicy = SpUtil.getInstance().getBoolean("showPrivacyPolicy", false);
            // 判断是否已经同意过隐私协议
            if (!showPrivacyPolicy) { // 如果没同意过进入弹窗，如果同意就不展示并给cp回调同意
                try {
                    Intent intent = new Intent(activity, WyUserAgreementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.info("隐私协议弹窗加载失败：" + e);
                }
            } else {
                LogUtil.info("用户已同意过隐私协议，不再展示");
                if (WySDK.sCallBackListenerPrivacyPolicy != null) {
                    WySDK.sCallBackListenerPrivacyPolicy.onSuccess("用户同意隐私协议");
                }
            }
        }
    }

    public static void showRealNameFragment(boolean cancelable) {
        WyMiddle.initLoginView("4", cancelable);
    }

    private static void showSwitchLoginAccountFragment(boolean cancelable) {
        WyMiddle.initLoginView("1", cancelable);
    }

    /**
     * The URL is passed as the "video_url" extra. A failed launch is only logged, and no listener
     * is told.
     */
    public static void showVideo(Activity activity, String videoUrl) {
        try {
            Intent intent = new Intent(activity, WyVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("video_url", videoUrl);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.info("视频播放失败，无法跳转视频页！");
        }
    }

    public static void showWyMiniGame(Activity activity, String gameId) {
        // When not logged in, the mini-game listener gets finish with "0" and false after the
        // toast.
        if (sIsLoginSuccess) {
            WyMiniGame.getInstance().showMiniGame(activity, gameId);
        } else {
            ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
            if (WySDK.mMiniGameListener != null) {
                WySDK.mMiniGameListener.onFinish("0", false);
            }
        }
    }

    /**
     * 切换账号
     */
    protected static void switchAccount() {
        // The pending visitor login is cancelled first, so the next login never skips the UI. Both
        // account branches run the same teardown, then fusion login or the switch-account view.
        // The fast-login env check runs only when fast-login config is present.
        SdkConfig.visitorLoginPending = false;
        // A logout is pending: the session was already ended by onLogout, so this branch only
        // clears the flag, repeats the teardown and reopens login. A second call then takes the
        // logged-in or not-logged-in branch.
        if (WyMiddle.sIsLogout) {
            WyMiddle.sIsLogout = false;
            cleanAccountInfo();
            removeCenterBall();
            removeTestFrame();
            // 切换账号注销订阅连接
            WyMqttService.getInstance().disconnect();
            // 聚合切换账号处理
            if (!FusionUtil.getInstance().fusionLogin(mainActivity)) {
                WyMiddle.showSwitchLoginAccountFragment(true);
            }
            if (TextUtils.isEmpty(SdkConfig.fastLoginConfig)) {
                return;
            }
        } else {
            if (WyMiddle.sIsLoginSuccess) {
                sIsLoginSuccess = false;
                cleanAccountInfo();
                removeCenterBall();
                removeTestFrame();
                // 切换账号注销订阅连接
                WyMqttService.getInstance().disconnect();
                // 聚合切换账号处理
                if (!FusionUtil.getInstance().fusionLogin(mainActivity)) {
                    WyMiddle.showSwitchLoginAccountFragment(true);
                }
                if (TextUtils.isEmpty(SdkConfig.fastLoginConfig)) {
                    return;
                }
            } else {
                // 未登录
                ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")));
                return;
            }
        }
        FastLoginManager.getInstance().checkEnv();
    }

    /**
     * 显示穿山甲广告
     *
     * @param activity 当前Activity
     * @param adsInfo  广告入参
     */
    public static void wyShowAds(Activity activity, WyAdsInfo adsInfo) {
        // 判断是否登录，若已登录则调用对应广告接口
        if (sIsLoginSuccess) {
            // 判断入参类型
            if (adsInfo.getAdsType().name().equals("REWARD")) {
                // 配置有值则替换广告位Id
                if (!TextUtils.isEmpty(SdkConfig.rewardAdId)) {
                    adsInfo.setAdsId(SdkConfig.rewardAdId);
                    LogUtil.info("REWARD广告位Id替换为：" + SdkConfig.rewardAdId);
                }
            } else if (adsInfo.getAdsType().name().equals("FullScreenVideoAd")) {
                // 配置有值则替换广告位Id
                if (!TextUtils.isEmpty(SdkConfig.fullScreenAdId)) {
                    adsInfo.setAdsId(SdkConfig.fullScreenAdId);
                    LogUtil.info("FullScreenVideoAd广告位Id替换为：" + SdkConfig.fullScreenAdId);
                }
            }
            // 调用显示穿山甲广告接口
            FusionUtil.getInstance().fusionShowAds(activity, adsInfo);
        } else { // 未登录，提示请先登录
            // When not logged in, the ads listener gets the failure with the requested ad type,
            // and the fusion ad call is skipped.
            if (WySDK.sCallBackAdsListener != null) {
                WySDK.sCallBackAdsListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")), adsInfo.getAdsType());
            }
        }
    }
}
