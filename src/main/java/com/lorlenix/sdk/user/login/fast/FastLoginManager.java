/*
 * Drives phone-number one-tap login: it configures a gateway auth helper and its dialog-style
 * authorization page, and it turns a carrier token from the one-tap SDK into a login on the game
 * server. The token path runs from OneKeyLoginCallback, which pulls the token out of the SDK's
 * JSON result, to loginWithToken and the ApiClient request. LoginResultObserver checks the reply,
 * and onLoginSuccess saves the account and passes it to the Api login actions through
 * LoginActionAdapter. That adapter then closes the login view or shows the real-name step. The
 * singleton holds the helper, its token listener, a one-shot init callback and a loading dialog,
 * and checkEnv and startLogin do nothing until init has created the helper.
 */
package com.lorlenix.sdk.user.login.fast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.db.AccountDb;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.DigestUtil;
import com.lorlenix.sdk.utils.Md5Utils;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.SpUtil;
import com.lorlenix.sdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLoginManager {
    /**
     * Holds at most one loading dialog at a time; showLoading replaces it and hideLoading, called
     * from both token callbacks, drops it.
     */
    private ProgressDialog progressDialog;

    public boolean loginEnabled = false;
    /**
     * Stays null until init runs, and checkEnv and startLogin skip all their work while it is
     * null.
     */
    PhoneNumberAuthHelper authHelper;
    private TokenResultListener listener;
    /** init's callback, answered once by the environment check that init starts. */
    private CallBackListener<String> initCallBack;

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * manager, not a half-published reference.
     */
    private static volatile FastLoginManager instance = null;

    private FastLoginManager() {}

    /**
     * The unlocked null check skips the lock once the manager exists; the second check inside the
     * lock stops two threads that both saw null from each creating one.
     */
    public static FastLoginManager getInstance() {
        if (instance == null) {
            synchronized (FastLoginManager.class) {
                if (instance == null) {
                    instance = new FastLoginManager();
                }
            }
        }
        return instance;
    }

    private static class SingletonHolder {
        private static final FastLoginManager INSTANCE = new FastLoginManager();
    }


    /**
     * The answer arrives on the TokenResultListener built in init; after init's first answer has
     * been handed on, later answers only close the loading dialog.
     */
    public void checkEnv() {
        if(authHelper != null){
            authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
        }
    }

    /**
     * Asks for a login token with a 5000 ms timeout and shows a loading dialog on the given
     * activity, which the token listener closes when the answer arrives.
     */
    public void startLogin(Activity activity, Fragment fragment){
        if(authHelper != null){
            authHelper = PhoneNumberAuthHelper.getInstance(SdkUtils.getAppContext(), listener);
            //一键登录
            authHelper.getLoginToken(SdkUtils.getAppContext(), 5000);
            //显示加载框
            showLoading(activity, SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_loading_hide", "string")));
        }
    }

    /**
     * 显示加载弹框
     */
    public void showLoading(Context context, String msg) {
        // Every call dismisses the stored dialog and builds a new one in its place. The context
        // must be able to host a window, which in practice means an Activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        // Being cancelable lets the user close the dialog with back, but the field keeps the
        // reference until the next showLoading or hideLoading.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 关闭加载弹框
     */
    void hideLoading() {
        // Can be called when nothing is showing; clearing the field makes repeated calls do
        // nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * 初始化
     */
    public void init(CallBackListener<String> authCallBack) {
        // Built before getInstance so the helper is created with this listener. Both callbacks
        // close the loading dialog that startLogin shows; the first answer after init, that of the
        // environment check, also goes to authCallBack.
        initCallBack = authCallBack;
        listener = new TokenResultListener() {

            @Override
            public void onTokenSuccess(String s) {
                hideLoading();
                // Taking the callback and clearing the field before calling it means authCallBack
                // fires at most once, whichever of success or failure comes first.
                CallBackListener<String> callBack = initCallBack;
                initCallBack = null;
                if (callBack != null) callBack.onSuccess(s);
            }

            @Override
            public void onTokenFailed(String s) {
                hideLoading();
                CallBackListener<String> callBack = initCallBack;
                initCallBack = null;
                if (callBack != null) callBack.onFail(s);
            }
        };
        // The listener is passed here, so every later answer from this helper, including
        // startLogin's token request, reaches the callbacks above.
        authHelper = PhoneNumberAuthHelper.getInstance(SdkUtils.getAppContext(), listener);
        authHelper.getReporter().setLoggerEnable(true); //打开日志
        authHelper.setAuthSDKInfo(SdkConfig.authInfo);
        // Its answer is the first one after init and is the one forwarded to authCallBack.
        authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
        // Removing earlier registrations first keeps a repeated init from stacking a second header
        // layout on the page.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(SdkUtils.getResourceId("wy_include_title", "layout"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // The header layout must contain a view with this id; otherwise close is
                        // null and the calls below throw inside the page's view creation.
                        ImageView close = view.findViewById(SdkUtils.getResourceId("wy_fast_login_close", "id"));

                        close.setVisibility(View.GONE);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                authHelper.quitLoginPage();
                            }
                        });
                    }
                }).build());

        //设置授权页
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                //设置用户协议
                .setAppPrivacyOne(SdkUtils.getStringById(SdkUtils.getResourceId("wy_user_agreement", "string")),
                        SdkConfig.privacyUrl == null ? "" : SdkConfig.privacyUrl)
                .setAppPrivacyColor(Color.GRAY, Color.RED)

                .setNavHidden(true)
                .setCheckboxHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(false)

                .setSwitchAccHidden(true)
                .setNumberFieldOffsetX(0)
                .setNumberLayoutGravity(Gravity.CENTER)
                .setNumberSize(24)
                .setNumFieldOffsetY(0)
                .setPrivacyOffsetY(130)
                .setPrivacyBefore(SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_hit", "string")))
                .setPageBackgroundPath("dialog_page_background")

                .setLogBtnOffsetY(60)
                .setNavText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_btn_tv", "string")))
                .setNavTextSize(15)
                .setSloganOffsetY(33)
                .setSloganTextSize(12)

                .setLogBtnMarginLeftAndRight(0)
                .setLogBtnWidth(250)
                .setLogBtnLayoutGravity(Gravity.CENTER)
                .setLogBtnHeight(50)
                .setLogBtnBackgroundPath("wy_yj_login_btn_bg")
                .setDialogWidth(350)
                .setDialogHeight(240)
                .setDialogBottom(false)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                .create());


    }

    /**
     * 使用一键登录的token登录服务端
     */
    void loginWithToken(String token) {
        // The same one-click login type string is sent here and stored with the account in
        // onLoginSuccess.
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_one_click", "string"));
        // Only the login type and the carrier token are filled in; the other request fields are
        // empty strings and the last is null.
        ApiClient.getInstance().login(RequestFactory.getInstance().buildLoginRequest("", "", "", "", loginType, token, "", "", "", "", null), loginType, new LoginResultObserver(this, ""));
    }

    /**
     * Shows only a short toast; it neither closes the login view nor uses the manager it is given.
     */
    static void onLoginFailed(FastLoginManager manager, String msg) {
        ToastUtils.showShortToast(msg);
    }

    /**
     * Saves the account, then lets the login actions decide between finishing, bind phone and
     * real name.
     */
    static void onLoginSuccess(FastLoginManager manager, ResultLoginBody resultLoginBody) {
        String uid = resultLoginBody.getUser().getId();
        String name = resultLoginBody.getUser().getName();
        String token = resultLoginBody.getUser().getToken();
        // A null password becomes "", so the md5 below and the UserInfo always get a string.
        String pwd = resultLoginBody.getUser().getPassword() == null ? "" : resultLoginBody.getUser().getPassword();
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_one_click", "string"));
        // The database gets the md5 of the password, while the UserInfo built next keeps the plain
        // value and the current time in milliseconds.
        AccountDb.saveAccount(uid, name, Md5Utils.md5(pwd), token, loginType, "");
        UserInfo userInfo = new UserInfo(uid, name, pwd, token, loginType, "", System.currentTimeMillis());
        // The Api decides which follow-up the login needs and answers through the adapter, which
        // holds this user.
        Api.getInstance().handleLoginAction(userInfo, resultLoginBody, new LoginActionAdapter(manager, userInfo));
    }

    /**
     * Hands the outcome, user and message to WyMiddle, which removes the login view.
     */
    void finishLoginFlow(boolean isSuccess, UserInfo userInfo, String msg) {
        WyMiddle.removeLoginView(isSuccess, userInfo, msg);
    }

    void handleRealName(UserInfo userInfo) {
        LoginViewDialogFrame.getInstance().showRealName(userInfo);
    }

    /**
     * 打开授权页结果监听
     */
    static class OpenAuthListener implements OpenLoginAuthListener {
        final FastLoginManager manager;

        OpenAuthListener(FastLoginManager manager) {
            this.manager = manager;
        }

        @Override
        public void getOpenLoginAuthStatus(int code, String result) {
            // 1000 means the page opened. 1005 gets a fixed "mobile network off" message, and
            // every other code reports both code and result. Either way the helper's loading
            // dialog closes, and the environment is checked again whatever the outcome.
            OneKeyLoginHelper.getInstance().hideLoading();
            if (code == 1000) {
                DigestUtil.logDebug("闪验sdk 打开授权页面成功");
            } else {
                DigestUtil.logDebug("闪验sdk 打开授权页面失败,code:" + code + ",msg:" + result);
                if (code == 1005) {
                    // For example, code 1005 gives "<wy_login_fail>,msg:移动网络未开启（1005）", and code
                    // 1023 with result "x" gives "<wy_login_fail>,msg:1023,result:x".
                    onLoginFailed(this.manager, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:移动网络未开启（1005）");
                } else {
                    onLoginFailed(this.manager, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + code + ",result:" + result);
                }
            }
            // Running the check on every outcome also triggers the token listener, which closes
            // any loading dialog FastLoginManager itself is showing.
            this.manager.checkEnv();
        }
    }

    /**
     * 一键登录结果监听
     */
    static class OneKeyLoginCallback implements OneKeyLoginListener {
        final FastLoginManager manager;

        OneKeyLoginCallback(FastLoginManager manager) {
            this.manager = manager;
        }

        @Override
        public void getOneKeyLoginStatus(int code, String result) {
            // Only code 1000 carries a token; every other code is logged, and all of them except
            // 1011 are also saved as an error.
            if (code == 1000) {
                // A null or empty result, or one without the text "token", ends here with nothing
                // logged, saved or shown.
                if (TextUtils.isEmpty(result) || !result.contains("token")) return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString yields "" when the key is absent, so {"token":"abc"} logs in with
                    // "abc" while {"token":""} only saves and logs an error.
                    String token = jsonObject.optString("token");
                    if (!TextUtils.isEmpty(token)) {
                        this.manager.loginWithToken(token);
                    } else {
                        SpUtil.saveError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:闪验sdk token为空！");
                        DigestUtil.logDebug(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:闪验sdk token为空！");
                    }
                } catch (JSONException e) {
                    // A result that contains "token" but is not valid JSON is saved and logged
                    // with the parse exception text.
                    SpUtil.saveError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + e);
                    DigestUtil.logDebug("闪验sdk 一键登录异常：" + e);
                }
            } else {
                if (code != 1011) {
                    SpUtil.saveError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + "," + result);
                }
                DigestUtil.logDebug("闪验sdk 一键登录失败,code:" + code + ",msg:" + result);
            }
        }
    }

    /**
     * 使用token登录的结果监听
     */
    static class LoginResultObserver extends WyObserver<ResponseBody> {
        final FastLoginManager manager;

        LoginResultObserver(FastLoginManager manager, String tag) {
            super(tag);
            this.manager = manager;
        }

        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onComplete() {
            super.onComplete();
        }

        /**
         * The network-error text plus the exception is toasted, and the one-tap SDK's loading view
         * is hidden so the page does not stay busy.
         */
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            onLoginFailed(this.manager, SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
            OneKeyLoginManager.getInstance().setLoadingVisibility(false);
        }

        @Override
        public void onNext(ResponseBody value) {
            super.onNext(value);
            try {
                ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                if (resultLoginBody != null) {
                    // A null status throws here; the catch below turns that into a failure toast
                    // and hides the loading view.
                    if (!resultLoginBody.getStatus().equals("ok")) {
                        onLoginFailed(this.manager, resultLoginBody.getErrmsg());
                    } else if (resultLoginBody.getUser() != null) {
                        // The registration steps run only when created is "1"; the fusion report
                        // also needs report "1", and the listener gets the user's id and token.
                        if (resultLoginBody.getUser().getCreated() != null && resultLoginBody.getUser().getCreated().equals("1")) {
                            if (resultLoginBody.getUser().getReport() != null && resultLoginBody.getUser().getReport().equals("1"))
                                FusionUtil.getInstance().fusionRegister("oneclick", resultLoginBody.getUser().getId());
                            if (WySDK.sRegisterAccountListener != null) {
                                WyUserInfo wyUserInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                            }
                        }
                        // Reached for new and returning users alike once status is "ok" and a user
                        // is present.
                        onLoginSuccess(this.manager, resultLoginBody);
                    } else {
                        onLoginFailed(this.manager, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                    }
                } else {
                    onLoginFailed(this.manager, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                }
                // Hidden on every path that does not throw; the catch hides it as well, so the SDK
                // loading view is always cleared.
                OneKeyLoginManager.getInstance().setLoadingVisibility(false);
            } catch (Exception e) {
                OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                e.printStackTrace();
                onLoginFailed(this.manager, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
            }
        }
    }


    /**
     * finishLogin uses the user captured in onLoginSuccess, while the other two use the user the
     * Api passes back; the content text is ignored, and the bind-account prompt finishes the login
     * as a success.
     */
    static class LoginActionAdapter implements Api.LoginActionCallBack {
        final FastLoginManager manager;
        final UserInfo userInfo;

        LoginActionAdapter(FastLoginManager manager, UserInfo userInfo) {
            this.manager = manager;
            this.userInfo = userInfo;
        }

        @Override
        public void finishLogin() {
            this.manager.finishLoginFlow(true, this.userInfo, "");
        }

        @Override
        public void showRealName(UserInfo callbackUserInfo, String content) {
            this.manager.handleRealName(callbackUserInfo);
        }

        @Override
        public void showAskBindAccount(UserInfo callbackUserInfo, String content) {
            this.manager.finishLoginFlow(true, callbackUserInfo, "");
        }
    }
}
