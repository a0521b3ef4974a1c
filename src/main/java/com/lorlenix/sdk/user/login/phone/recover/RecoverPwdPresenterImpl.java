/*
 * Controls the reset flow between the view and the model: it reads and checks the user's inputs,
 * calls the model, interprets the server's reply and updates the view. submit stores the phone
 * number and code in fields and then calls resetPassword, which reads those fields, so a reset
 * depends on submit having run first. A successful SMS request starts the view's countdown. A
 * successful reset shows the returned account name and the new password. Any status other than
 * "ok" shows the server's errmsg.
 */
package com.lorlenix.sdk.user.login.phone.recover;

import android.text.TextUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.net.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.sdk.net.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.Md5Utils;
import com.lorlenix.sdk.utils.SdkUtils;

public class RecoverPwdPresenterImpl implements RecoverPwdPresenter {
    private RecoverPwdModel model;
    private RecoverPwdView view;

    /**
     * Filled by submit and read by resetPassword; they hold the values from the last submit that
     * passed both checks.
     */
    private String phoneNum;
    private String verifyCode;


    /**
     * Registers itself with the view at once, so the view's clicks can reach this presenter as
     * soon as it is built.
     */
    public RecoverPwdPresenterImpl(RecoverPwdView view, RecoverPwdModel model) {
        this.model = model;
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * 通知页面重置密码完成
     * @param newAccount 账号
     * @param newPassword 新密码
     */
    private void notifyPasswordReset(String newAccount, String newPassword) {
        // 重置密码完成后，显示重新登录界面
        view.showAccountInfo(newAccount, newPassword);
    }

    @Override
    public void submit() {
        // Checks run in order: phone format first, then a non-empty code; the first failure shows
        // a message and stops.
        phoneNum = view.getPhone();
        if (!SdkUtils.isPhoneNumber(phoneNum)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number","string")));
            return;
        }
        verifyCode = view.getCode();
        if (TextUtils.isEmpty(verifyCode)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_verification_code","string")));
            return;
        }
        resetPassword();
    }

    @Override
    public void requestSmsCode() {
        //获取电话号码
        String phone = view.getPhone();
        if (!SdkUtils.isPhoneNumber(phone)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number","string")));
            return;
        }
        // onSubscribe ignores the Disposable, so the request is not cancelled if the screen goes
        // away.
        model.requestSmsCode(phone, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                try {
                    ResultSmsCodeBody resultSmsCodeBody = getBody(ResultSmsCodeBody.class);
                    if (resultSmsCodeBody != null) {
                        String status = resultSmsCodeBody.getStatus();
                        // A null status makes equals throw; the catch then shows the send-error
                        // text together with the exception.
                        if (status.equals("ok")) {
                            view.showCountDown();
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send","string")));
                        } else {
                            LogUtil.logErrMsg(resultSmsCodeBody.getErrmsg());
                            view.showMsg(resultSmsCodeBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error","string")) + ",msg:resultSmsCodeBody is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error","string")) + ",msg:" + e);
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Reads phoneNum and verifyCode from the fields set by submit; called on its own, it would
     * send null values or values from an earlier submit. The trimmed password must be at least as
     * long as the wy_pwd_min_length integer resource.
     */
    public void resetPassword() {
        final String newPassword = view.getNewPassword();
        if (newPassword.length() < SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length","integer"))) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pwd_length","string")));
            return;
        }
        // Only the MD5 digest is sent; the plain newPassword is kept in a final local so the
        // success callback can show it to the user.
        String encryptedPassword = Md5Utils.md5(newPassword);

        model.resetPassword(phoneNum, verifyCode, encryptedPassword, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                try {
                    ResultResetPwdBody resultResetPwdBody = getBody(ResultResetPwdBody.class);
                    if (resultResetPwdBody != null) {
                        String status = resultResetPwdBody.getStatus();
                        if (status.equals("ok")) {
                            // A reset counts as a success only when the status is "ok" and the
                            // reply includes a user with a name; otherwise the failure text is
                            // shown with the reason.
                            if (resultResetPwdBody.getUser() != null && resultResetPwdBody.getUser().getName() != null) {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_success","string")));
                                String newAccount = resultResetPwdBody.getUser().getName();
                                notifyPasswordReset(newAccount, newPassword);
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_fail","string")) + ",msg: resultResetPwdBody.getUser() is null");
                            }
                        } else {
                            LogUtil.logErrMsg(resultResetPwdBody.getErrmsg());
                            view.showMsg(resultResetPwdBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_fail","string")) + ",msg:resultResetPwdBody is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_recover_pwd_fail","string")) + ",msg:" + e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });

    }

    /**
     * Has no work to do at start; the flow begins only when the user clicks.
     */
    @Override
    public void start() {
    }
}
