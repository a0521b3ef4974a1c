/*
 * View contract the change-password presenter drives: it supplies the entered old and new
 * passwords, shows messages and receives the final result.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import com.lorlenix.sdk.base.BaseView;

public interface ChangePwdView extends BaseView<ChangePwdPresenter> {

    /**
     * 修改密码结束
     *
     * @param isSuccess
     */
    public void onPwdChanged(boolean isSuccess);

    /**
     * 获取新的密码
     *
     * @return
     */
    public String getNewPwd();

    /**
     * 获取旧密码
     *
     * @return
     */
    public String getOldPwd();

    /**
     * 显示消息
     *
     * @param msg
     */
    public void showMsg(String msg);
}
