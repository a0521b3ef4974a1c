/*
 * Implements AccountLoginModel by delegating to ApiClient with bodies built by RequestFactory, and
 * stores accounts through AccountDb; it holds no state of its own.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.db.AccountDb;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * 账号登录
 */
public class WyAccountLoginModel implements AccountLoginModel {
    @Override
    public void loginWithAccount(String account, String password, Observer<ResponseBody> observer) {
        String type = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string"));
        // Every login field except account, password and type is left empty or null; the same type
        // string is passed again to ApiClient.login.
        ApiClient.getInstance().login(RequestFactory.getInstance().buildLoginRequest("", "", account, password, type, "", "", "", "", "", null), type, observer);
    }

    @Override
    public void saveAccount(String uid, String account, String pwd, String token, String loginType, String thirdId) {
        AccountDb.saveAccount(uid, account, pwd, token, loginType, thirdId);
    }

    @Override
    public void registerAccount(String account, String pwd, Observer<ResponseBody> observer) {
        // The register step sends account and password through queryAccount rather than a
        // dedicated register call.
        ApiClient.getInstance().queryAccount(RequestFactory.getInstance().buildQueryAccountBody(account, pwd), observer);
    }

}
