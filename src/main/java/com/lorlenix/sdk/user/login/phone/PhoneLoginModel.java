/*
 * Turns phone-login actions into ApiClient calls whose requests RequestFactory builds, and
 * delivers each raw ResponseBody to the caller's RxJava Observer for parsing. It also writes
 * logged-in accounts to AccountDb.
 */
package com.lorlenix.sdk.user.login.phone;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.db.AccountDb;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * 手机验证码登录数据层
 */

public class PhoneLoginModel implements LoginModel {
    @Override
    public void loginWithSmsCode(String phoneNum, String verificationCode, Observer<ResponseBody> observer) {
        // Only the fifth argument (login type) and the seventh and eighth (phone, code) carry
        // values; the same login-type string is passed again to ApiClient.login.
        ApiClient.getInstance().login(RequestFactory.getInstance().buildLoginRequest(
                "",
                "",
                "",
                "",
                SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")),
                "",
                phoneNum,
                verificationCode,
                "",
                "",
                null), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_phone_verification_code", "string")), observer);
    }

    @Override
    public void sendSmsCode(String phoneNum, String imgCode, String captchaId, Observer<ResponseBody> observer) {
        // imgCode and captchaId may both be empty when the fragment shows no image captcha.
        ApiClient.getInstance().sendSmsCode(RequestFactory.getInstance().buildSms(phoneNum, SdkUtils.getStringById(SdkUtils.getResourceId("wy_sms_code_login", "string")), imgCode, captchaId), observer);
    }

    @Override
    public void saveAccount(String userId, String loginName, String password, String token, String loginType, String phoneNum) {
        AccountDb.saveAccount(userId, loginName, password, token, loginType, phoneNum);
    }
}
