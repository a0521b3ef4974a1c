/*
 * Actions the account-switch view asks of its presenter: log in with a stored account, delete one
 * by uid, and load the saved list.
 */
package com.lorlenix.sdk.user.login.second.select;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BasePresenter;

public interface AccountSelectPresenter extends BasePresenter {
	/**
	 * 保存账号信息并登录
	 */
	void loginWithAccount(UserInfo userInfo);

	/**
	 * 删除账号信息
	 */
	void deleteAccount(String uid);

	/**
	 * 加载已保存的账号列表
	 */
	void loadAccountList();


}
