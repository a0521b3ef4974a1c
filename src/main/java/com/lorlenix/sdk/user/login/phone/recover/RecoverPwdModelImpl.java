/*
 * Sends the reset flow's two network requests through ApiClient. Each request is built with
 * RequestFactory, and the caller's observer receives the response; no state is kept here.
 */
package com.lorlenix.sdk.user.login.phone.recover;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;

public class RecoverPwdModelImpl implements RecoverPwdModel {

    @Override
    public void requestSmsCode(String phone, Observer<ResponseBody> observer) {
        // The SMS request carries the forgot-password purpose string from resources plus two empty
        // arguments.
        ApiClient.getInstance().sendSmsCode(RequestFactory.getInstance().buildSms(phone,SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_forget_pwd","string")), "", ""),observer);

    }

    @Override
    public void resetPassword(String phone, String code, String password, Observer<ResponseBody> observer) {
        ApiClient.getInstance().resetPwd(RequestFactory.getInstance().buildResetPwdParams(phone,code,password),observer);
    }
}
