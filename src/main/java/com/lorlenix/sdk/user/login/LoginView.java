package com.lorlenix.sdk.user.login;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;

/**
 * des:登录界面
 */
public interface LoginView extends BaseView<LoginPresenter> {

    /**
     * 用户选择绑定帐号
     */
    void showAskBindAccount(UserInfo userInfo);

    /**
     * 显示后续登录界面
     */
    void showSwitchAccount(UserInfo userInfo);

    /**
     * 开始自动登录
     */
    void startAutoLogin();

    /**
     * 显示绑定手机号码界面
     */
    void showBindPhone();


    /**
     * 显示修改密码界面
     */
    void showChangePwd();


    /**
     * 显示实名认证界面
     */
    void showRealName(UserInfo userInfo);

    /**
     * 显示首次登录界面
     */
    void showFirstLogin();


    /**
     * 隐藏加载界面
     */
    void hideLoading();

    /**
     * 显示
     *
     * @param msg 内容
     */
    void showMsg(String msg);

    /**
     * 登录后续逻辑处理
     */
    void finishLogin(boolean isSuccess, UserInfo userInfo, String msg);
}
