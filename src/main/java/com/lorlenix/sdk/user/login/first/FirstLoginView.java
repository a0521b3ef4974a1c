package com.lorlenix.sdk.user.login.first;

import com.lorlenix.sdk.base.BaseView;

/**
 * Screen callbacks the presenter uses to open the account, visitor, phone and registration
 * screens.
 */
public interface FirstLoginView extends BaseView<FirstLoginPresenter> {
    void showAccountLogin(boolean showAnimation);
    void showVisitorLogin();
    void showBoxVisitorRegister(String uid, String token);
    void showWxVisitorRegister(String code);
    void showPhoneLogin();
}
