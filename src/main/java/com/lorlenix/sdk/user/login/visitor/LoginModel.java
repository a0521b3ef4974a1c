/*
 * Data layer for visitor, WeChat and box login: one request for each login kind, a token check for
 * a known account, and local storage of either a refreshed token or a full account record.
 */
package com.lorlenix.sdk.user.login.visitor;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * 游客、微信、盒子登录数据层
 */
public interface LoginModel {

    void requestVisitorLogin(Observer<ResponseBody> observer);

    void requestWxLogin(String code, Observer<ResponseBody> observer);

    void updateToken(String uid, String token);

    void requestBoxLogin(String uid, String token, Observer<ResponseBody> observer);

    void requestTokenCheck(String uid, String account, String pwd, Observer<ResponseBody> observer);

    void saveAccountRecord(String uid, String name, String pwd, String token, String loginType, String phone);
}
