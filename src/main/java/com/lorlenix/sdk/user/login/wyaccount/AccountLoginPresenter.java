package com.lorlenix.sdk.user.login.wyaccount;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * 账号登录/注册
 */
public interface AccountLoginPresenter extends BasePresenter {

    // 校验输入
    void submit();

    // login 为 true 时登录，否则注册
    void loginOrRegister(boolean login);
}
