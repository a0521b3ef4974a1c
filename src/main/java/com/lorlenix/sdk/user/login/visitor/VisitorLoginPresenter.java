/*
 * Runs four login flows: a guest (visitor) login, a token check for a stored account, a box login
 * from a uid and token, and a login from a wx code. Each flow sends its request through the
 * LoginModel with a WyObserver and parses the reply into a ResultLoginBody. On an "ok" reply with
 * a user, it saves the account and hands the result to the view. Otherwise it shows a message and
 * closes the view. Every flow except the visitor one ends in completeLogin, which lets
 * Api.handleLoginAction decide between binding a phone, real-name checking and finishing.
 */
package com.lorlenix.sdk.user.login.visitor;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.Md5Utils;
import com.lorlenix.sdk.utils.SdkUtils;

public class VisitorLoginPresenter implements VisitorRegisterPresenter {

    private LoginModel model;
    private VisitorRegisterView view;

    /**
     * The view gets this presenter only after both fields are assigned, so any call the view makes
     * back into the presenter during setPresenter finds model and view set.
     */
    public VisitorLoginPresenter(VisitorRegisterView visitorRegisterView, LoginModel model) {
        this.view = visitorRegisterView;
        this.model = model;
        view.setPresenter(this);
    }

    /**
     * Nothing is prepared here; each flow starts only when the view calls its method.
     */
    @Override
    public void start() {

    }

    @Override
    public void startVisitorLogin() {
        // The observer is built with an empty string argument, like every request in this class.
        // Its callbacks run the whole response handling.
        model.requestVisitorLogin(new WyObserver<ResponseBody>("") {

            // The Disposable is not stored, so this presenter holds no handle to cancel the
            // request.
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                // getBody takes no body argument, so the parsing below relies on what the base
                // onNext records from this body. The super call must stay first.
                super.onNext(body);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        // A null status would throw a NullPointerException here. The catch block
                        // below then turns it into the generic failure message and closes the
                        // view.
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                // The created and report flags are compared as the string "1" and
                                // null-checked first. The listener fires whenever created is "1",
                                // and fusionRegister runs only when report is also "1". For
                                // example, created "1" with report "0" notifies the listener but
                                // skips fusionRegister.
                                if (resultLoginBody.getUser().getCreated() != null && resultLoginBody.getUser().getCreated().equals("1")) {
                                    if (resultLoginBody.getUser().getReport() != null && resultLoginBody.getUser().getReport().equals("1")) {
                                        FusionUtil.getInstance().fusionRegister("visitor", resultLoginBody.getUser().getId());
                                    }
                                    if (WySDK.sRegisterAccountListener != null) {
                                        WyUserInfo wyUserInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                        WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                                    }
                                }
                                // The UserInfo carries the server's plain password and the
                                // localized visitor login-type label. Its last two arguments are
                                // an empty string and the current time in milliseconds.
                                UserInfo userInfo = new UserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), "", System.currentTimeMillis());
                                saveVisitorLogin(userInfo, resultLoginBody);
                                // Returning here skips the closeView below, leaving the view open
                                // so onLoginSuccess can take over.
                                return;
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                            }
                        } else {
                            view.showMsg(resultLoginBody.getErrmsg());
                            LogUtil.e(resultLoginBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                    }
                    // Reached by each failure branch: a null body, a status other than "ok", or a
                    // null user.
                    view.closeView();
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    view.closeView();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On a request error this flow only closes the view, without showing or logging a
                // message.
                super.onError(e);
                view.closeView();
            }
        });
    }


    /**
     * Unlike the other flows, the visitor login fills the account and password fields in the view
     * and reports success straight to the view, without passing through completeLogin.
     */
    private void saveVisitorLogin(UserInfo userInfo, ResultLoginBody resultLoginBody) {
        String name = resultLoginBody.getUser().getName();
        String pwd = resultLoginBody.getUser().getPassword();
        view.showAccount(name);
        view.showPwd(pwd);
        // The stored record gets the MD5 of the password, while the UserInfo handed to the view
        // still holds the plain value from the server.
        model.saveAccountRecord(resultLoginBody.getUser().getId(), name, Md5Utils.md5(pwd), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")), "");
        view.onLoginSuccess(userInfo, resultLoginBody);
    }

    /**
     * Used by the token-check flow. It only refreshes the token of the existing record for this
     * uid instead of writing a new account record.
     */
    private void saveTokenLogin(UserInfo userInfo, ResultLoginBody resultLoginBody) {
        model.updateToken(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
        completeLogin(userInfo, resultLoginBody);
    }

    /**
     * Writes a full account record tagged with the given login-type label, then continues into
     * completeLogin.
     */
    private void saveLoginWithType(UserInfo userInfo, ResultLoginBody resultLoginBody, String type) {
        String name = resultLoginBody.getUser().getName();
        String pwd = resultLoginBody.getUser().getPassword();
        model.saveAccountRecord(resultLoginBody.getUser().getId(), name, Md5Utils.md5(pwd), resultLoginBody.getUser().getToken(), type, "");
       completeLogin(userInfo, resultLoginBody);
    }

    /**
     * Api.handleLoginAction receives the user and the reply and calls back exactly one of the
     * three methods below. That picks whether the view asks to bind a phone, asks for real-name
     * info, or closes the login view.
     */
    @Override
    public void completeLogin(UserInfo userInfo, ResultLoginBody resultLoginBody) {
        Api.getInstance().handleLoginAction(userInfo, resultLoginBody, new Api.LoginActionCallBack() {
            @Override
            public void showAskBindAccount(UserInfo userInfo, String extraData) {
                // extraData is not used. The request to bind an account is shown as a
                // phone-binding prompt.
                view.showAskBindPhone(userInfo);
            }

            @Override
            public void showRealName(UserInfo userInfo, String extraData) {
                view.showRealName(userInfo);
            }

            @Override
            public void finishLogin() {
                // Closes the login view with true and the userInfo given to completeLogin, not a
                // copy rebuilt from the reply.
                view.closeLoginView(true, userInfo, "");
            }
        });
    }

    @Override
    public void loginByAccountInfo(UserInfo userInfo) {
        // The check uses the uid, account and password already held in the stored UserInfo. No new
        // credentials are entered here.
        model.requestTokenCheck(userInfo.getUid(), userInfo.getAccount(), userInfo.getPwd(), new WyObserver<ResponseBody>("") {

            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A request error here both shows and logs the failure text with the exception
                // appended before closing the view.
                super.onError(e);
                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                view.closeView();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                // The caller's UserInfo is changed in place: uid and token come
                                // from the reply and phone is reset to empty. The same object then
                                // goes on to saveTokenLogin.
                                userInfo.setUid(resultLoginBody.getUser().getId());
                                userInfo.setToken(resultLoginBody.getUser().getToken());
                                userInfo.setPhone("");
                                saveTokenLogin(userInfo, resultLoginBody);
                                return;
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                                LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                            }
                        } else if (resultLoginBody.getStatus().equals("relogin")) {
                            view.showMsg(resultLoginBody.getErrmsg());
                            LogUtil.e(resultLoginBody.getErrmsg());
                            view.showSwitchAccount(userInfo);
                            return;
                        } else {
                            view.showMsg(resultLoginBody.getErrmsg());
                            LogUtil.e(resultLoginBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                        LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                    }
                    // Closes the view after each failure branch that did not return early.
                    view.closeView();
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    view.closeView();
                }

            }
        });
    }

    @Override
    public void loginByBox(String uid, String token) {
        // The observer handles the box login reply the same way as the wx-code flow. The
        // differences are the register tag "box" and a logout call on a failed status.
        model.requestBoxLogin(uid, token, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A request error reports the network-error text rather than the login-failure
                // text.
                super.onError(e);
                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
                LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
                view.closeView();
            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                if (resultLoginBody.getUser().getCreated() != null && resultLoginBody.getUser().getCreated().equals("1")) {
                                    if (resultLoginBody.getUser().getReport() != null && resultLoginBody.getUser().getReport().equals("1")) {
                                        // fusionRegister gets the tag "box" and the user id, only
                                        // for a newly created user whose report flag is "1".
                                        FusionUtil.getInstance().fusionRegister("box", resultLoginBody.getUser().getId());
                                    }
                                    if (WySDK.sRegisterAccountListener != null) {
                                        WyUserInfo wyUserInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                        WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                                    }
                                }
                                // The same box login-type label is looked up twice: once for the
                                // UserInfo and once as the type stored in the account record.
                                UserInfo userInfo = new UserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_box", "string")), "", System.currentTimeMillis());
                                saveLoginWithType(userInfo, resultLoginBody, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_box", "string")));
                                return;
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                                LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                            }
                        } else {
                            // A status other than "ok" first calls fusionXboxLogout, then shows
                            // and logs the server's errmsg.
                            FusionUtil.getInstance().fusionXboxLogout();
                            view.showMsg(resultLoginBody.getErrmsg());
                            LogUtil.e(resultLoginBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                        LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                    }
                    view.closeView();
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    view.closeView();
                }
            }
        });
    }

    @Override
    public void loginByWxCode(String wxCode) {
        // Sends the code as given. The reply handling mirrors loginByBox with the tag "weixin" and
        // the wx login-type label.
        model.requestWxLogin(wxCode, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
                LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
                view.closeView();
            }

            @Override
            public void onNext(@NonNull ResponseBody body) {
                super.onNext(body);
                try {
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);
                    if (resultLoginBody != null) {
                        if (resultLoginBody.getStatus().equals("ok")) {
                            if (resultLoginBody.getUser() != null) {
                                if (resultLoginBody.getUser().getCreated() != null && resultLoginBody.getUser().getCreated().equals("1")) {
                                    if (resultLoginBody.getUser().getReport() != null && resultLoginBody.getUser().getReport().equals("1")) {
                                        // Only for a newly created user with report "1" is
                                        // fusionRegister called, with the tag "weixin".
                                        FusionUtil.getInstance().fusionRegister("weixin", resultLoginBody.getUser().getId());
                                    }
                                    if (WySDK.sRegisterAccountListener != null) {
                                        WyUserInfo wyUserInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                                        WySDK.sRegisterAccountListener.onRegister(wyUserInfo);
                                    }
                                }
                                UserInfo userInfo = new UserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), resultLoginBody.getUser().getPassword(), resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string")), "", System.currentTimeMillis());
                                // saveLoginWithType stores the record under the wx label and then
                                // runs completeLogin for the bind, real-name or finish step.
                                saveLoginWithType(userInfo, resultLoginBody, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wx", "string")));
                                return;
                            } else {
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                                LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                            }
                        } else {
                            // Unlike loginByBox, a failed status here makes no logout call; it
                            // only shows and logs errmsg.
                            view.showMsg(resultLoginBody.getErrmsg());
                            LogUtil.e(resultLoginBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                        LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                    }
                    view.closeView();
                } catch (Exception e) {
                    // Any exception while parsing or saving, including a null status, ends in the
                    // failure message plus the exception text, and the view closes.
                    e.printStackTrace();
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    LogUtil.e(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                    view.closeView();
                }
            }
        });
    }
}
