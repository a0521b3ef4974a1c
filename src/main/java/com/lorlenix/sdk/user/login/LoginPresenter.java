package com.lorlenix.sdk.user.login;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * des:登录界面
 */
public interface LoginPresenter extends BasePresenter {

    // 打开修改密码
    void openChangePwd();

    // 打开实名认证界面
    void openRealName();

    // 打开切换账号界面
    void openSwitchAccount();

    // 打开询问用户是否绑定账号
    void openAskBindPhone();

    // 打开绑定账号界面
    void openBindPhone();

    // 登录前检查token
    void checkToken();
}
