package com.lorlenix.sdk.user.login.phone;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;

/**
 * The presenter calls startCountDown only after the server accepts an SMS request. It calls
 * refreshImageCode when the server answers with error code 10001.
 */
public interface PhoneLoginView extends BaseView<PhoneLoginPresenter> {
    /**
     * 开启倒计时
     */
    void startCountDown();

    /**
     * 显示实名信息
     * @param userInfo 用户信息
     */
    void showRealName(UserInfo userInfo);

    /**
     * 结束登录
     * @param isSuccess 是否成功
     * @param userInfo 用户信息
     * @param msg 附加信息
     */
    void finishLogin(boolean isSuccess, UserInfo userInfo, String msg);

    /**
     * @return 获取输入的手机号
     */
    String getPhoneNum();

    /**
     * 展示询问绑定手机号
     * @param userInfo 用户信息
     */
    void showAskBindPhone(UserInfo userInfo);

    /**
     * @return 输入的验证码
     */
    String getVerificationCode();

    /**
     * 显示输入信息错误
     * @param errMessage 错误原因
     */
    void showInputError(String errMessage);

    /**
     * 刷新图片验证码
     */
    void refreshImageCode();

    /**
     * 显示信息
     * @param errmsg 信息
     */
    void showMsg(String errmsg);
}
