/*
 * View callbacks used by the visitor presenter: showing the issued account and password and the
 * login result, and opening the real-name, phone-binding or account-switch screens. It also covers
 * showing messages and closing the screen or the whole login.
 */
package com.lorlenix.sdk.user.login.visitor;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;

public interface VisitorRegisterView extends BaseView<VisitorRegisterPresenter> {

    void onLoginSuccess(UserInfo info,ResultLoginBody loginBody);

    void closeLoginView(boolean isSuccess, UserInfo account, String extra);

    void showRealName(UserInfo info);

    void showAskBindPhone(UserInfo info);

    void showPwd(String pwd);

    void showSwitchAccount(UserInfo info);

    void showAccount(String account);

    /**
     * 关闭界面
     */
    void closeView();

    void showMsg(String msg);
}
