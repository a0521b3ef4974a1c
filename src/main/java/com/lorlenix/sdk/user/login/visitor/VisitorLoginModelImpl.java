/*
 * Builds the login requests for visitor, WeChat-code, box and token-check logins, and keeps local
 * account records. Each request method resolves its login type from a string resource and passes
 * it both into RequestFactory.buildLoginRequest and to ApiClient.login. The response goes to the
 * caller's observer, and the class holds no state of its own.
 */
package com.lorlenix.sdk.user.login.visitor;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.db.AccountDb;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthApp;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUser;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;

public class VisitorLoginModelImpl implements LoginModel {

    @Override
    public void requestVisitorLogin(Observer<ResponseBody> observer) {
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string"));
        // Visitor login leaves every field empty except the login type, so the request carries no
        // credentials.
        ApiClient.getInstance().login(
                RequestFactory.getInstance().buildLoginRequest("", "", "", "", loginType, "", "", "", "", "", null),
                loginType,
                observer);
    }

    @Override
    public void requestWxLogin(String code, Observer<ResponseBody> observer) {
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string"));
        // The WeChat code goes in the sixth field, and all other string fields stay empty.
        ApiClient.getInstance().login(
                RequestFactory.getInstance().buildLoginRequest("", "", "", "", loginType, code, "", "", "", "", null),
                loginType,
                observer);
    }

    @Override
    public void updateToken(String uid, String token) {
        // Writes the new token for that uid into the local account store.
        AccountDb.updateToken(uid, token);
    }

    @Override
    public void requestBoxLogin(String uid, String token, Observer<ResponseBody> observer) {
        // Box login sends uid and token inside an oauth request in the last argument instead of
        // the string fields; the app part is built with an empty string.
        ReqLoginOauthApp app = new ReqLoginOauthApp("");
        ReqLoginOauthUser user = new ReqLoginOauthUser(uid, token, null);
        ReqLoginOauth req = new ReqLoginOauth(app, user, "");
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_box", "string"));
        ApiClient.getInstance().login(
                RequestFactory.getInstance().buildLoginRequest("", "", "", "", loginType, "", "", "", "", "", req),
                loginType,
                observer);
    }

    @Override
    public void requestTokenCheck(String uid, String account, String pwd, Observer<ResponseBody> observer) {
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_check_token", "string"));
        // Sends uid, the account and the password as the first, third and fourth fields.
        ApiClient.getInstance().login(
                RequestFactory.getInstance().buildLoginRequest(uid, "", account, pwd, loginType, "", "", "", "", "", null),
                loginType,
                observer);
    }

    @Override
    public void saveAccountRecord(String uid, String name, String pwd, String token, String loginType, String phone) {
        AccountDb.saveAccount(uid, name, pwd, token, loginType, phone);
    }
}
