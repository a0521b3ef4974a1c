/*
 * Screen contract the presenter drives: it reads the number and code, shows messages, starts the
 * countdown and reports success.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import com.lorlenix.sdk.base.BaseView;

public interface BindPhoneView extends BaseView<BindPhonePresenter> {
    void startCountDown();

    String getPhoneNumber();

    String getVerificationCode();

    void onBindSuccess();

    void showMsg(String str);
}
