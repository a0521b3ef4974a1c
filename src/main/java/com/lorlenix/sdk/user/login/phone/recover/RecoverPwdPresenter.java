/*
 * Actions the reset screen sends to its presenter: submitting the new password and requesting an
 * SMS code.
 */
package com.lorlenix.sdk.user.login.phone.recover;

import com.lorlenix.sdk.base.BasePresenter;

public interface RecoverPwdPresenter extends BasePresenter {
    /**
     * 提交新密码
     */
    void submit();

    /**
     * 请求短信验证码
     */
    void requestSmsCode();
}
