/*
 * Defines the callbacks a login presenter uses to read input, redirect the user and report
 * results.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;

public interface WyAccountLoginView extends BaseView<AccountLoginPresenter> {

    void showRealName(UserInfo user);

    void onLoginResult(boolean result, UserInfo userInfo, String error);

    void showBindPhone(UserInfo user);

    void onRedirect();

    void startLogin();

    String getAccount();

    String getPassword();

    void showMsg(String msg);

}
