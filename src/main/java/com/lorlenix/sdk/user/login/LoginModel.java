/*
 * Data layer for auto-login with a stored local account: a server login call, plus reading and
 * saving the locally kept account.
 */
package com.lorlenix.sdk.user.login;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.UserInfo;

/**
 * 本地账号自动登录数据层
 */
public interface LoginModel {

    void requestLogin(String account, String pwd, String loginType, Observer<ResponseBody> observer);

    boolean isLocalAccountEmpty();

    UserInfo getLocalAccount();

    void saveAccount(UserInfo userInfo);
}
