/*
 * Mediates between the bind-phone view and a BindPhoneModel. Each request first checks input read
 * from the view. It then hands the model an observer whose onNext decodes the reply body and
 * reports back to the view. A status of "ok" either starts the resend countdown or confirms the
 * bind and triggers onBindSuccess. Any other status shows the server's errmsg, and a missing body
 * or an exception shows a generic failure message.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import android.text.TextUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.net.result.ResultBindPhone.ResultBindPhoneBody;
import com.lorlenix.sdk.net.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

public class BindPhonePresenterImpl implements BindPhonePresenter {
    private BindPhoneModel model;
    private BindPhoneView view;

    @Override
    public void start() {
    }

    /**
     * Registers itself with the view at once, so creating this object is all the wiring a screen
     * needs.
     */
    public BindPhonePresenterImpl(BindPhoneView bindPhoneView, BindPhoneModel bindPhoneModel) {
        this.view = bindPhoneView;
        this.model = bindPhoneModel;
        bindPhoneView.setPresenter(this);
    }

    @Override
    public void requestVerificationCode() {
        final String phoneNumber = this.view.getPhoneNumber();
        // An invalid number stops here with a toast and no network call.
        if (!SdkUtils.isPhoneNumber(phoneNumber)) {
            this.view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string")));
            return;
        }
        // onComplete and onError only defer to WyObserver, so transport failures get whatever
        // handling it gives. Only onNext reports to the view.
        this.model.requestSmsCode(phoneNumber, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // A null status would throw on equals and land in the catch below, as would
                    // any decoding failure. Either way the user is shown a failure message.
                    ResultSmsCodeBody resultSmsCodeBody = getBody(ResultSmsCodeBody.class);
                    if (resultSmsCodeBody != null) {
                        // Only an exact, case-sensitive "ok" counts as success. The countdown
                        // starts before the sent toast.
                        if (resultSmsCodeBody.getStatus().equals("ok")) {
                            BindPhonePresenterImpl.this.view.startCountDown();
                            BindPhonePresenterImpl.this.view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send", "string")));
                            return;
                        }
                        LogUtil.warn(resultSmsCodeBody.getErrmsg());
                        BindPhonePresenterImpl.this.view.showMsg(resultSmsCodeBody.getErrmsg());
                        return;
                    }
                    BindPhoneView bindPhoneView = BindPhonePresenterImpl.this.view;
                    StringBuilder sb = new StringBuilder();
                    sb.append(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")));
                    sb.append(",msg:");
                    sb.append("resultSmsCodeBody is null");
                    bindPhoneView.showMsg(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    BindPhoneView bindPhoneView = BindPhonePresenterImpl.this.view;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_send_error", "string")));
                    sb2.append(",msg:");
                    sb2.append(e);
                    bindPhoneView.showMsg(sb2.toString());
                }
            }
        });
    }

    @Override
    public void bindPhone(@NonNull String uid) {
        // The checks run in order, phone number first and then a non-empty code, so a bad number
        // is reported even when the code is blank.
        String phoneNumber = this.view.getPhoneNumber();
        if (!SdkUtils.isPhoneNumber(phoneNumber)) {
            this.view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_correct_phone_number", "string")));
            return;
        }
        String verificationCode = this.view.getVerificationCode();
        if (TextUtils.isEmpty(verificationCode)) {
            this.view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_verification_code", "string")));
            return;
        }
        // The uid is passed through unchecked here. BindPhoneFragment makes sure it is non-empty
        // before calling.
        this.model.bindPhone(uid, phoneNumber, verificationCode, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultBindPhoneBody resultBindPhoneBody = getBody(ResultBindPhoneBody.class);
                    if (resultBindPhoneBody != null) {
                        if (resultBindPhoneBody.getStatus().equals("ok")) {
                            // The success toast comes before onBindSuccess, which may move to
                            // another screen or close the login view.
                            BindPhonePresenterImpl.this.view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_success", "string")));
                            BindPhonePresenterImpl.this.view.onBindSuccess();
                            return;
                        }
                        LogUtil.warn(resultBindPhoneBody.getErrmsg());
                        BindPhonePresenterImpl.this.view.showMsg(resultBindPhoneBody.getErrmsg());
                        return;
                    }
                    BindPhoneView bindPhoneView = BindPhonePresenterImpl.this.view;
                    StringBuilder sb = new StringBuilder();
                    sb.append(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_fail", "string")));
                    sb.append("msg:resultBindPhoneBody is null");
                    bindPhoneView.showMsg(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    BindPhoneView bindPhoneView = BindPhonePresenterImpl.this.view;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_fail", "string")));
                    sb2.append("msg:");
                    sb2.append(e);
                    bindPhoneView.showMsg(sb2.toString());
                }
            }
        });
    }
}
