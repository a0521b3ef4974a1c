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

/**
 * Every request goes through ApiClient.login. The same type string is placed inside the request
 * and also passed as its second argument.
 */
public class VisitorLoginModelImpl implements LoginModel {

    @Override
    public void requestVisitorLogin(Observer<ResponseBody> observer) {
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string"));
        // A visitor login sends only the type. All account fields are empty.
        ApiClient.getInstance().login(
                RequestFactory.getInstance().buildLoginRequest("", "", "", "", loginType, "", "", "", "", "", null),
                loginType,
                observer);
    }

    @Override
    public void requestWxLogin(String refreshToken, Observer<ResponseBody> observer) {
        //refreshToken作为微信授权所需的code
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string"));
        // The code is passed as the sixth argument of buildLoginRequest, and the other fields are
        // left empty.
        ApiClient.getInstance().login(
                RequestFactory.getInstance().buildLoginRequest("", "", "", "", loginType, refreshToken, "", "", "", "", null),
                loginType,
                observer);
    }

    @Override
    public void saveAccount(String account, String pwd) {
        AccountDb.updateToken(account, pwd);
    }

    /**
     * Box login places uid and token in an OAuth request object passed as the last argument. The
     * plain fields stay empty.
     */
    @Override
    public void requestBoxLogin(String uid, String token, Observer<ResponseBody> observer) {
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
    public void requestTokenCheck(String uid, String originToken, String pwd, Observer<ResponseBody> observer) {
        String type_check_token = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_check_token", "string"));
        // Sends uid, the original token and the password as the first, third and fourth fields.
        ApiClient.getInstance().login(
                RequestFactory.getInstance().buildLoginRequest(uid, "", originToken, pwd, type_check_token, "", "", "", "", "", null),
                type_check_token,
                observer);
    }

    @Override
    public void saveAccountRecord(String account, String token, String uid, String loginType, String wxOpenId, String wxCode) {
        AccountDb.saveAccount(account, token, uid, loginType, wxOpenId, wxCode);
    }
}
