/*
 * Screen contract for the presenter: read the three trimmed inputs, show messages, start the code
 * countdown and switch to the account result.
 */
package com.lorlenix.sdk.user.login.phone.recover;

import com.lorlenix.sdk.base.BaseView;

public interface RecoverPwdView extends BaseView<RecoverPwdPresenter> {

    /**
     * 重置密码完成后，显示重新登录界面
     * @param account 账号
     * @param password 密码
     */
    void showAccountInfo(String account, String password);

    void showMsg(String msg);

    void showCountDown();

    /**
     * 获取手机号
     */
    String getPhone();

    /**
     * 获取验证码
     */
    String getCode();

    /**
     * 获取新密码
     */
    String getNewPassword();

}
