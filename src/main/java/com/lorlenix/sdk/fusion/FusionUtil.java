/*
 * Adapts the SDK's fusion hooks to the TapTap SDK, leaving most lifecycle and reporting hooks
 * empty. Setup takes two calls in order. fusionAssemblyRuleInit reads the client id, client token
 * and screen orientation from app metadata. fusionInit then initialises TapTap, checks for a
 * forced update and registers a compliance callback, stopping early if either credential is empty.
 * fusionLogin runs the TapTap sign-in, hands the union id, kid and MAC key to the SDK's own login
 * through xxLogin and starts compliance, reporting to WyMiddle.sLoginCallbackListener; payment
 * checks the compliance limit first and reports the paid amount afterwards.
 */
package com.lorlenix.sdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.update.TapTapUpdate;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyAdsInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;
import com.lorlenix.sdk.net.req.ReqNotifyServer.ReqNotifyServerBody;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginUserOauthUser;
import com.lorlenix.sdk.net.result.ResultNotifyCheckOrder.ResultNotifyCheckOrderBody;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.DigestUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.Map;

import kotlinx.serialization.json.JsonElement;

public class FusionUtil extends FusionSupport {
    public static String orderAmount = "";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FusionUtil sInstance;
    private Activity mainActivity;
    public String appId = "";
    public String appKey = "";
    public boolean isShowFloat = true;
    public boolean isShowBindMobileOrRealName = false;
    public String serverNotifyUrl = "";
    /**
     * With "3", isChannelPackage returns true and isOriginalPackage false; "0" would flip both.
     */
    public String channelNum = "3";
    public ResultLoginUserOauthUser resultLoginUserOauthUser = null;
    /**
     * Sent as the first argument of WySDK.fusionSdkLogin in xxLogin.
     */
    public String src = "taptap";
    public String fusionSign = "";
    /**
     * Passed by fusionLogin into xxLogin and carried in ReqLoginOauthUserFusionExtend.
     */
    private String tapVersion = "v4";
    /**
     * These three stay empty until fusionAssemblyRuleInit fills them. clientId is also sent with
     * each login in xxLogin.
     */
    private String clientId = "";
    private String clientToken = "";
    private String orientation = "";

    @Override
    public String getBoxId() {
        return "";
    }

    @Override
    public String getOtherChannelId(Context context) {
        return "";
    }

    @Override
    public String getOtherClickId(Context context) {
        return "";
    }

    @Override
    public void fusionOnStart(Activity activity) {
    }

    @Override
    public void callBackCp(UserInfo userInfo) {
        // Forwards only uid and token. Without a registered listener or a user, the call does
        // nothing.
        if (WySDK.sCallBackListenerFusionSdkLogin == null || userInfo == null) {
            return;
        }
        WySDK.sCallBackListenerFusionSdkLogin.onSuccess(new WyUserInfo(userInfo.getUid(), userInfo.getToken()));
    }

    @Override
    public void fusionLogEvent(String eventName, Map<String, Object> params) {
    }

    public static FusionUtil getInstance() {
        // The unlocked first check skips locking once an instance exists. The second check, under
        // the class lock, stops two threads that both saw null from each building one.
        if (sInstance == null) {
            synchronized (FusionUtil.class) {
                if (sInstance == null) {
                    sInstance = new FusionUtil();
                }
            }
        }
        return sInstance;
    }

    public void fusionLogEvent(Map<String, Object> params) {
    }

    @Override
    public boolean isChannelSdk(String className) {
        try {
            // Class.forName also initialises the class when it is found, so its static
            // initialisers run as a side effect of the probe.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isChannelPackage() {
        return this.channelNum.equals("3");
    }

    @Override
    public boolean isOriginalPackage() {
        return this.channelNum.equals("0");
    }

    @Override
    public boolean isPermissionShow() {
        return false;
    }

    @Override
    public boolean isSupportFunction(String methodName) {
        try {
            // Only public methods, inherited ones included, are found: first a form taking one
            // Map, then a no-argument form. "fusionLogEvent" matches the Map overload and
            // "fusionLogin" the no-argument one. "fusionPayAction" matches neither, so it returns
            // false.
            getClass().getMethod(methodName, Map.class);
            return true;
        } catch (NoSuchMethodException e) {
            try {
                getClass().getMethod(methodName);
                return true;
            } catch (NoSuchMethodException e1) {
                return false;
            }
        }
    }

    @Override
    public void fusionExitGame(Activity activity) {
    }

    @Override
    public void fusionLogout(Activity activity) {
        // Compliance is exited before the TapTap login is cleared.
        TapTapCompliance.exit();
        TapTapLogin.logout();
    }

    @Override
    public void setOaid(String oaid) {
    }

    @Override
    public void fusionAssemblyRuleInit(Context context, String appId, String appKey, String extra, String extra2, String extra3) {
        // fusionInit reads these fields, so this must run first or init stops at its
        // empty-credential check.
        this.clientId = WySDK.getXmlMeta("xx_fusion_client_id");
        this.clientToken = WySDK.getXmlMeta("xx_fusion_clent_token");
        this.orientation = WySDK.getXmlMeta("xx_screen_orientation");
    }

    @Override
    public void fusionInit(Context context, Activity activity, String appId, String appKey, String extra, String extra2, String extra3) {
        if (TextUtils.isEmpty(this.clientId) || TextUtils.isEmpty(this.clientToken)) {
            LogUtil.i("taptap 4.10.2 init fail:client id or client token is null");
            return;
        }
        TapTapSdkOptions tapTapSdkOptions = new TapTapSdkOptions(this.clientId, this.clientToken, 0);
        // 0 = portrait, 1 = anything else
        tapTapSdkOptions.setScreenOrientation(!this.orientation.equals("portrait") ? 1 : 0);
        tapTapSdkOptions.setEnableLog(false);
        TapTapSdk.init(SdkUtils.getAppContext(), tapTapSdkOptions, new TapTapComplianceOptions(false, false));
        LogUtil.i("taptap 4.10.2 init success");
        TapTapUpdate.checkForceUpdate();
        // Registered again on every fusionInit call. Only the five listed result codes reach the
        // switch-account listener's onLogout; any other code, or a missing listener, is ignored.
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map<String, ?> map) {
                if (code != 1000 && code != 1001 && code != 1030 && code != 1050 && code != 1100) {
                    return;
                }
                SwitchAccountListener switchAccountListener = WySDK.sSwitchAccountListener;
                if (switchAccountListener == null) {
                    return;
                }
                switchAccountListener.onLogout();
            }
        });
    }

    @Override
    public void fusionSdkReportData(Activity activity) {
    }

    @Override
    public void fusionCreateOrderAction(String orderId, WyPayInfo wyPayInfo) {
    }

    @Override
    public void fusionShowAds(Activity activity, WyAdsInfo wyAdsInfo) {
    }

    @Override
    public void fusionNotifyServer(String orderId) {
        // A null or empty order id sends nothing, and neither result hook is called.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        ReqNotifyServerBody reqNotifyServerBody = new ReqNotifyServerBody();
        reqNotifyServerBody.setOrderId(orderId);
        // The reply arrives through the observer after this method has returned.
        ApiClient.getInstance().notifyServer(RequestFactory.getInstance().createRequestBody(reqNotifyServerBody), new WyObserver<ResponseBody>() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable th) {
                // A transport error reports failure the same way as a bad reply.
                super.onError(th);
                th.printStackTrace();
                FusionUtil.this.fusionNotifyResultFail();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // The body is read once as text and parsed. A null result or any status other
                    // than "ok" reports failure. A null status throws inside the try and also ends
                    // in fusionNotifyResultFail.
                    ResultNotifyCheckOrderBody resultNotifyCheckOrderBody = DigestUtil.fromJson(responseBody.string(), ResultNotifyCheckOrderBody.class);
                    if (resultNotifyCheckOrderBody != null) {
                        if (resultNotifyCheckOrderBody.getStatus().equals("ok")) {
                            FusionUtil.this.fusionNotifyResultSuccess();
                            return;
                        }
                    }
                    FusionUtil.this.fusionNotifyResultFail();
                } catch (Exception e) {
                    e.printStackTrace();
                    FusionUtil.this.fusionNotifyResultFail();
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    @Override
    public void fusionNotifyResultSuccess() {
    }

    @Override
    public void fusionNotifyResultFail() {
    }

    @Override
    public void fusionLogin() {
    }

    @Override
    public boolean fusionLogin(Activity activity) {
        this.mainActivity = activity;
        // Starts the sign-in and returns true at once. The outcome arrives later in one of three
        // callbacks, each reporting to WyMiddle.sLoginCallbackListener when one is set.
        TapTapLogin.loginWithScopes(activity, new String[]{"public_profile"}, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                String unionId = tapTapAccount.getUnionId();
                String kid = tapTapAccount.getAccessToken().getKid();
                String macKey = tapTapAccount.getAccessToken().getMacKey();
                // The union id, kid and MAC key must all be non-empty. If any is missing, login
                // fails with a fixed message appended to the login-fail string.
                if (!TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(kid) && !TextUtils.isEmpty(macKey)) {
                    xxLogin(unionId, kid, macKey, tapVersion);
                    // Compliance startup runs right after xxLogin returns, without waiting for its
                    // callback.
                    FusionUtil.this.fusionSetAntiAddiction(activity);
                    return;
                }
                CallBackListener<WyUserInfo> callBackListener = WyMiddle.sLoginCallbackListener;
                if (callBackListener != null) {
                    callBackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:登录失败:unionid or kid or mMacKey is null");
                }
                LogUtil.e("登录失败:unionid or kid or mMacKey is null");
            }

            @Override
            public void onFail(TapTapException tapTapException) {
                LogUtil.e("TapTap login failed. cause: " + tapTapException.getMessage());
                CallBackListener<WyUserInfo> callBackListener = WyMiddle.sLoginCallbackListener;
                if (callBackListener != null) {
                    // Failure passes TapTap's exception message; a cancel instead passes a fixed
                    // message.
                    callBackListener.onFail(tapTapException.getMessage());
                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("TapTap login cancelled");
                CallBackListener<WyUserInfo> callBackListener = WyMiddle.sLoginCallbackListener;
                if (callBackListener != null) {
                    callBackListener.onFail("用户取消登录");
                }
            }
        });
        return true;
    }

    /**
     * src and clientId come from this instance, and the MAC key and version travel in the
     * extension object. Success and failure are relayed unchanged to
     * WyMiddle.sLoginCallbackListener, and a failure message is also logged.
     */
    public void xxLogin(String unionId, String kid, String macKey, String version) {
        WySDK.fusionSdkLogin(this.src, this.clientId, unionId, kid, new ReqLoginOauthUserFusionExtend(macKey, version), new CallBackListener<WyUserInfo>() {
            @Override
            public void onSuccess(WyUserInfo wyUserInfo) {
                CallBackListener<WyUserInfo> callBackListener = WyMiddle.sLoginCallbackListener;
                if (callBackListener != null) {
                    callBackListener.onSuccess(wyUserInfo);
                }
                LogUtil.e("登录成功");
            }

            @Override
            public void onFail(String message) {
                CallBackListener<WyUserInfo> callBackListener = WyMiddle.sLoginCallbackListener;
                if (callBackListener != null) {
                    callBackListener.onFail(message);
                }
                LogUtil.e(message);
            }
        });
    }

    /**
     * The amount becomes cents with truncation, e.g. "6.00" gives 600. A null or non-numeric
     * amount throws before any TapTap call. onAllow runs only on success with a true status;
     * a refusal, failure or cancel ends the pay as failed. The method returns true before the
     * check completes.
     */
    public boolean fusionPayAction(Activity activity, WyPayInfo wyPayInfo, final Runnable onAllow) {
        TapTapCompliance.checkPaymentLimit(activity, (int) (Double.parseDouble(wyPayInfo.getOrderAmount()) * 100.0d), new TapTapCallback<CheckPaymentResult>() {
            @Override
            public void onCancel() {
                // A cancel reports the cancelled-pay string alone. A failure reports the pay-fail
                // string plus the exception message, and a refused status reports the pay-fail
                // string alone.
                WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_already_cancel_pay", "string")));
            }

            @Override
            public void onFail(TapTapException tapTapException) {
                LogUtil.e("TapTap checkPaymentLimit failed:" + tapTapException.getMessage());
                WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")) + ",msg:" + tapTapException.getMessage());
            }

            @Override
            public void onSuccess(CheckPaymentResult checkPaymentResult) {
                if (checkPaymentResult.getStatus()) {
                    if (onAllow != null) {
                        onAllow.run();
                    }
                } else {
                    WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));
                }
            }
        });
        return true;
    }

    /**
     * Only amount is used; orderId and productName are ignored. The outcome is only logged, so no
     * callback learns whether the report succeeded.
     */
    @Override
    public void fusionPayAction(String orderId, String productName, String amount) {
        // Converted to cents by truncation toward zero, so "6.999" gives 699.
        int amountInCents = (int) (Double.parseDouble(amount) * 100.0d);
        TapTapCompliance.submitPayment(amountInCents, new TapTapCallback<JsonElement>() {
            @Override
            public void onCancel() {
                LogUtil.i("TapTap submitPayment cancelled");
            }

            @Override
            public void onFail(TapTapException tapTapException) {
                LogUtil.i("TapTap submitPayment failed:" + tapTapException.getMessage());
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {
                LogUtil.i("TapTap submitPayment success");
            }
        });
    }

    @Override
    public boolean exitGame(Activity activity) {
        return false;
    }

    @Override
    public void fusionSendRoleInfo(WyRoleInfo wyRoleInfo) {
    }

    @Override
    public void fusionCreateRole(WyRoleInfo wyRoleInfo) {
    }

    @Override
    public void fusionEnterGame(WyRoleInfo wyRoleInfo) {
    }

    @Override
    public void fusionOnStop(Activity activity) {
    }

    @Override
    public void fusionOnPause(Activity activity) {
    }

    @Override
    public void fusionOnDestroy(Activity activity) {
    }

    @Override
    public void fusionOnRestart(Activity activity) {
    }

    @Override
    public void fusionOnResume(Activity activity) {
    }

    @Override
    public void fusionOnCreate(Activity activity) {
    }

    @Override
    public void fusionOnConfigurationChanged(Activity activity, Configuration configuration) {
    }

    @Override
    public void fusionOnWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void fusionAfterInit() {
    }

    @Override
    public void fusionOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void fusionOnActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void fusionOnNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void fusionRegister(String type, String uid) {
    }

    @Override
    public void fusionSelectServer(String serverId, String serverName, String roleId) {
    }

    @Override
    public void fusionRealNameAction(String info) {
    }

    @Override
    public void fusionMicrogameAppLoginAction(String info) {
    }

    private void fusionSetAntiAddiction(Activity activity) {
        // Skipped when no TapTap account is signed in. Otherwise compliance starts keyed by that
        // account's union id.
        TapTapAccount currentTapAccount = TapTapLogin.getCurrentTapAccount();
        if (currentTapAccount != null) {
            TapTapCompliance.startup(activity, currentTapAccount.getUnionId());
        }
    }
}
