/*
 * Sends the two bind-phone requests through the shared ApiClient, building each body with
 * RequestFactory and leaving the results to the caller's observer. The SMS request tags its
 * purpose with the wy_sms_code_phone_bind string resource and passes its last two fields empty.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;

public class BindPhoneRemoteModel implements BindPhoneModel {
    @Override
    public void requestSmsCode(String phoneNumber, Observer<ResponseBody> observer) {
        ApiClient.getInstance().sendSmsCode(RequestFactory.getInstance().buildSms(phoneNumber, SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_phone_bind", "string")), "", ""), observer);
    }

    @Override
    public void bindPhone(String uid, String phoneNumber, String verificationCode, Observer<ResponseBody> observer) {
        ApiClient.getInstance().bindPhone(RequestFactory.getInstance().bindPhoneRequest(uid, phoneNumber, verificationCode), observer);
    }
}
