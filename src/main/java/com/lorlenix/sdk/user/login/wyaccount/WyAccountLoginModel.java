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
public class WyAccountLoginModel implements AccountForm {
    @Override
    public void loginWithAccount(String account, String password, Observer<ResponseBody> observer) {
        String type = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string"));
        ApiClient.getInstance().login(RequestFactory.getInstance().buildLoginRequest("", "", account, password, type, "", "", "", "", "", null), type, observer);
    }

    @Override
    public void reportAccount(String account, String pwd, String lastLoginTime, String loginTime, String accountType, String argticleId) {
        AccountDb.saveAccount(account, pwd, lastLoginTime, loginTime, accountType, argticleId);
    }

    @Override
    public void queryAccount(String account, String pwd, Observer<ResponseBody> observer) {
        ApiClient.getInstance().queryAccount(RequestFactory.getInstance().buildQueryAccountBody(account, pwd), observer);
    }

}
