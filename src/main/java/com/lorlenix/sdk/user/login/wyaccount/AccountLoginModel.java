/*
 * Data layer for account login and registration: each call sends account and password to the
 * server, and saveAccount stores the result with a login type and third-party id.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * 账号登录/注册数据层
 */
public interface AccountLoginModel {

    void loginWithAccount(String account, String password, Observer<ResponseBody> observer);

    void saveAccount(String uid, String account, String pwd, String token, String loginType, String thirdId);

    void registerAccount(String account, String password, Observer<ResponseBody> observer);
}
