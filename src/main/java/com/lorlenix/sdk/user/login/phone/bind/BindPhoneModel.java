/*
 * Data layer for binding a phone number to a user: it requests an SMS code, then submits that code
 * with the uid.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * 绑定手机号数据层
 */
public interface BindPhoneModel {

    void requestSmsCode(String phoneNumber, Observer<ResponseBody> observer);

    void bindPhone(String uid, String phoneNumber, String verificationCode, Observer<ResponseBody> observer);
}
