/*
 * Implements LoginModel over the local account store AccountDb and the login call of ApiClient:
 * requestLogin sends the credentials, and the other methods read and write stored accounts.
 */
package com.lorlenix.sdk.user.login;

import android.database.Cursor;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.db.AccountCursor;
import com.lorlenix.sdk.db.AccountDb;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;

public class LocalLoginModel implements LoginModel {
    @Override
    public void requestLogin(String account, String pwd, String loginType, Observer<ResponseBody> observer) {
        // Only account, password and loginType are filled in; the other request fields are empty
        // strings or null, and the result arrives later through observer.
        ApiClient.getInstance().login(RequestFactory.getInstance().buildLoginRequest("", "", account, pwd, loginType,
                "", "", "", "", "", null), loginType, observer);
    }

    @Override
    public boolean isLocalAccountEmpty() {
        Cursor cursor = AccountDb.queryAccounts();
        int count = cursor.getCount();
        cursor.close();
        // True when the query returns no rows; the cursor is closed before returning.
        return count <= 0;
    }

    @Override
    public UserInfo getLocalAccount() {

        AccountCursor cursor = new AccountCursor(AccountDb.queryAccounts());
        UserInfo userInfo = null;
        // Only the first row of the query is read; null comes back when there are none.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            userInfo = cursor.getUserInfo();
        }
        cursor.close();
        return userInfo;
    }

    @Override
    public void saveAccount(UserInfo userInfo) {
        AccountDb.saveAccount(userInfo.getUid(), userInfo.getAccount(), userInfo.getPwd(), userInfo.getToken(),
                userInfo.getLoginType(), userInfo.getPhone());
    }
}
