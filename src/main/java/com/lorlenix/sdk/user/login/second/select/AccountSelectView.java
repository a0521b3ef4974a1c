/*
 * Callbacks the presenter drives on the account-switch screen. They show the saved-account popup,
 * open the real-name or bind-phone step, close the login view, restore the screen and show
 * messages.
 */
package com.lorlenix.sdk.user.login.second.select;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseView;

import java.util.List;

public interface AccountSelectView extends BaseView<AccountSelectPresenter> {
	/**
	 * 打开实名认证界面
	 */
	void openRealName(UserInfo accountInfo);

	/**
	 * 展示账号列表弹窗
	 */
	void showAccountPopup(List<UserInfo> userInfo);

	/**
	 * 关闭登录界面
	 */
	void closeLogin(boolean isLoginSuccess, UserInfo accountInfo, String msg);

	/**
	 * 打开绑定手机号界面
	 */
	void openBindPhone(UserInfo accountInfo);

	/**
	 * 重置界面
	 */
	void resetView();

	/**
	 * 展示信息
	 */
	void showMsg(String msg);

}
