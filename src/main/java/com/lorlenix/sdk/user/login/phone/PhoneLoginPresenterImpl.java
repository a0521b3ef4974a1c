/*
 * Runs the phone-login logic: it validates input read from the view, calls the LoginModel, and
 * parses each reply in a WyObserver's onNext to drive the view. For an "ok" login reply that
 * carries a user, it first notifies the registration hooks if created is "1", then saves the
 * account and passes a new UserInfo to Api.handleLoginAction, which picks the next screen. A
 * successful SMS reply starts the view's countdown. The constructor registers this presenter with
 * the view, so the view must exist first. Failures found while parsing are shown through showMsg.
 */
package com.lorlenix.sdk.user.login.phone;

import android.text.TextUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultLogin;
import com.lorlenix.sdk.net.result.ResultSmsCode;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.Md5Utils;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * 手机验证码登录逻辑
 */

public class PhoneLoginPresenterImpl implements PhoneLoginPresenter {

    private PhoneLoginView view;
    private LoginModel model;

    /**
     * Calling view.setPresenter here is what lets the fragment's checkPresenter pass.
     */
    public PhoneLoginPresenterImpl(PhoneLoginView view, LoginModel model) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * Api decides the next step: finish login, ask to bind a phone, or show real-name
     * verification. finishLogin here always reports success (true) with an empty
     * message.
     */
    private void handleLoginResult(final UserInfo userInfo, ResultLogin.ResultLoginBody resultLoginBody) {
        Api.getInstance().handleLoginAction(userInfo, resultLoginBody, new Api.LoginActionCallBack() {
            @Override
            public void finishLogin() {
                view.finishLogin(true, userInfo, "");
            }

            @Override
            public void showAskBindAccount(UserInfo userInfo, String msg) {
                view.showAskBindPhone(userInfo);
            }

            @Override
            public void showRealName(UserInfo userInfo, String msg) {
                view.showRealName(userInfo);
            }
        });
    }

    /**
     * The account is saved with an MD5 of the server password, while the UserInfo keeps the raw
     * password; both use the phone-code login type, and UserInfo is stamped with the current time
     * in milliseconds.
     */
    private void saveLoginInfo(ResultLogin.ResultLoginBody resultLoginBody, String phoneNum) {
        model.saveAccount(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), Md5Utils.md5(resultLoginBody.getUser().getPassword()), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(
                SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")), phoneNum);

        UserInfo userInfo = new UserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(),
                resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(),
                SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")),
                "", System.currentTimeMillis());

        handleLoginResult(userInfo, resultLoginBody);
    }

    @Override
    public void login() {
        final String phoneNum = view.getPhoneNum();
        // An empty number fails the first test before the format is checked; this error goes
        // through showInputError rather than showMsg.
        if (TextUtils.isEmpty(phoneNum) || !SdkUtils.isPhoneNumber(phoneNum)) {
            view.showInputError(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string"))); //请输入正确的手机号码
            return;
        }
        final String verificationCode = view.getVerificationCode();
        // The code is only checked for being non-empty; its length or format is left to the
        // server.
        if (TextUtils.isEmpty(verificationCode)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_verification_code", "string"))); //请输入验证码
            return;
        }

        // onComplete and onError only forward to WyObserver.
        model.loginWithSmsCode(phoneNum, verificationCode, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLogin.ResultLoginBody resultLoginBody = getBody(ResultLogin.ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        // status is the receiver of equals, so a missing status throws, and the
                        // catch below shows it as a login failure.
                        if (resultLoginBody.getStatus().equals("ok")) {

                            if (resultLoginBody.getUser() != null) {
                                // Registration hooks run only when created is exactly "1";
                                // fusionRegister with "mobile" additionally needs report "1".
                                if (resultLoginBody.getUser().getCreated() != null && resultLoginBody.getUser().getCreated().equals("1")) {
                                    if (resultLoginBody.getUser().getReport() != null && resultLoginBody.getUser().getReport().equals("1")) {
                                        FusionUtil.getInstance().fusionRegister("mobile", resultLoginBody.getUser().getId());
                                    }
                                    // The listener is a static, optional hook and receives only
                                    // the user id and token.
                                    if (WySDK.sRegisterAccountListener != null) {
                                        WyUserInfo wyUserInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                        WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                                    }
                                }
                                // Saving and the next-screen decision happen for every "ok" reply
                                // with a user, whether or not created was "1".
                                saveLoginInfo(resultLoginBody, phoneNum);
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                            }

                        } else {
                            // The server's error text is logged and then shown to the user
                            // unchanged.
                            LogUtil.logWarn(resultLoginBody.getErrmsg()); //服务器返回的错误信息
                            view.showMsg(resultLoginBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null"); //登录失败
                    }
                } catch (Exception e) {
                    // Any exception thrown while parsing, including a null status, ends as a toast
                    // that carries the exception text.
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e); //登录失败
                }
            }

            // The Disposable is not kept, so this presenter cannot cancel a request in flight.
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }

    @Override
    public void requestSmsCode(String imgCode, String captchaId) {
        String phoneNum = view.getPhoneNum();

        // Only isPhoneNumber guards this request; unlike login there is no separate empty check.
        if (!SdkUtils.isPhoneNumber(phoneNum)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string"))); //请输入准确的手机号码
            return;
        }

        model.sendSmsCode(phoneNum, imgCode, captchaId, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultSmsCode.ResultSmsCodeBody resultSmsCodeBody = getBody(ResultSmsCode.ResultSmsCodeBody.class);
                    if (resultSmsCodeBody != null) {
                        if (resultSmsCodeBody.getStatus().equals("ok")) {
                            // The countdown starts before the confirmation toast, so the button is
                            // locked as soon as the server accepts.
                            view.startCountDown();
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send", "string"))); //验证码已发送
                        } else {
                            // For errcode "10001" a new captcha image (and captchaId) is loaded
                            // before the server message is shown, so the next attempt uses a fresh
                            // image; this branch does not log.
                            if (resultSmsCodeBody.getErrcode() != null && resultSmsCodeBody.getErrcode().equals("10001")) {
                                view.refreshImageCode();
                                view.showMsg(resultSmsCodeBody.getErrmsg());
                            } else {
                                LogUtil.logWarn(resultSmsCodeBody.getErrmsg()); //服务器返回的错误信息
                                view.showMsg(resultSmsCodeBody.getErrmsg());
                            }
                        }
                    } else {
                        // A null body is reported with the wy_sms_code_send_error string plus a
                        // fixed note.
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")) + ",msg:resultSmsCodeBody is null"); //验证码发送失败
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")) + ",msg:" + e); //验证码发送失败
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }

    /**
     * Has no body; nothing happens when the presenter starts.
     */
    @Override
    public void start() {

    }
}
