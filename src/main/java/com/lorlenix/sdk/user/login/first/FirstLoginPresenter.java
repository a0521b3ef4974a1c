/*
 * Actions the first login screen can ask for: listing stored accounts, finishing WeChat or box
 * login, and opening each login screen.
 */
package com.lorlenix.sdk.user.login.first;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BasePresenter;

import java.util.List;

public interface FirstLoginPresenter extends BasePresenter {
    List<UserInfo> getLocalAccounts();
    void loginByWxCode(String code);
    void loginBoxVisitor(String uid, String token);
    void openAccountLogin();
    void openVisitorLogin();
    void openPhoneLogin();
}
