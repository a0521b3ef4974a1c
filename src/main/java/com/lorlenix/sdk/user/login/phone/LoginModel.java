/*
 * Data layer for phone login by SMS code: sends the code (with an image code and captcha id), logs
 * in with it, and stores the resulting account.
 */
package com.lorlenix.sdk.user.login.phone;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * 手机验证码登录数据层
 */
public interface LoginModel {

    void loginWithSmsCode(String phoneNum, String verificationCode, Observer<ResponseBody> observer);

    void sendSmsCode(String phoneNum, String imgCode, String captchaId, Observer<ResponseBody> observer);

    void saveAccount(String uid, String name, String pwd, String token, String loginType, String phone);
}
