/*
 * Contract for the change-password presenter: one submit action on top of BasePresenter.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import com.lorlenix.sdk.base.BasePresenter;

public interface ChangePwdPresenter extends BasePresenter {

    public void submit();

}
