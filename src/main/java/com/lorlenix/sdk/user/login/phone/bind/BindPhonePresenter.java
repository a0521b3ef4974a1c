/*
 * Presenter contract: request an SMS code, then bind the number to a uid.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import com.lorlenix.sdk.base.BasePresenter;

public interface BindPhonePresenter extends BasePresenter {
    void requestVerificationCode();

    void bindPhone(String uid);
}
