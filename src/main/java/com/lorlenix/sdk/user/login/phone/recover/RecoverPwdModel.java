/*
 * Data layer for password recovery: it requests an SMS code for a phone, then resets the password
 * with that code.
 */
package com.lorlenix.sdk.user.login.phone.recover;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * 找回密码数据层
 */
public interface RecoverPwdModel {

    void requestSmsCode(String phone, Observer<ResponseBody> observer);

    void resetPassword(String phone, String code, String password, Observer<ResponseBody> observer);
}
