package com.lorlenix.sdk.user.login.phone;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * Implemented by PhoneLoginPresenterImpl, which registers itself on the view.
 */
public interface PhoneLoginPresenter extends BasePresenter {

    /**
     * 登录
     */
    void login();

    /**
     * 获取验证码
     * @param imageCode 图片验证码
     * @param captchaId 图片验证码id
     */
    void requestSmsCode(String imageCode, String captchaId);
}
