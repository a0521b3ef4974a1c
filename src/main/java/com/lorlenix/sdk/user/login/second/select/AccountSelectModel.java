/*
 * Gives the account-switch screen its storage and network access. Saved accounts are written,
 * deleted by uid and read back as UserInfo through AccountDb, and login requests go through
 * ApiClient.
 */
package com.lorlenix.sdk.user.login.second.select;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.db.AccountCursor;
import com.lorlenix.sdk.db.AccountDb;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectModel implements SwitchLoginModel {
	@Override
	public void saveAccount(UserInfo userInfo) {
		AccountDb.saveAccount(
				userInfo.getUid(),
				userInfo.getAccount(),
				userInfo.getPwd(),
				userInfo.getToken(),
				userInfo.getLoginType(),
				userInfo.getPhone());
	}

	@Override
	public void deleteAccount(String uid) {
		// The uid is bound as a selection argument, and every stored row with that uid is removed.
		AccountDb.deleteAccounts("uid = ?", new String[]{uid});
	}

	@Override
	public void requestAccountLogin(String account, String pwd, String loginType, Observer<ResponseBody> observer) {
		// Only account, password and login type are filled in. Every other request field is an
		// empty string or null, and the login type is also passed to ApiClient.login.
		ApiClient.getInstance()
				.login(
						RequestFactory.getInstance().buildLoginRequest("", "", account, pwd, loginType, "",
								"", "", "", "", null),
						loginType,
						observer);
	}

	@Override
	public List<UserInfo> loadAccounts() {
		List<UserInfo> userInfos = new ArrayList<>();
		// Rows are read from the first one onward until the cursor is past the end. The finally
		// block closes the cursor even if reading a row throws.
		final AccountCursor accounts = new AccountCursor(AccountDb.queryAccounts());
		try {
			accounts.moveToFirst();
			while (!accounts.isAfterLast()) {
				userInfos.add(accounts.getUserInfo());
				accounts.moveToNext();
			}
		} finally {
			accounts.close();
		}
		return userInfos;
	}
}
