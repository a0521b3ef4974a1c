/*
 * Logs in again with an account stored on the device and sends the outcome to an account-selection
 * view. The constructor binds itself to the view, so creating it is enough to wire up the screen.
 * loginWithAccount sends the stored account and password to the model, and the observer parses the
 * response body. A good result fills in uid and token, saves the account and hands control to
 * Api.handleLoginAction, whose callbacks open real-name, open phone binding or close the login
 * view. Each failure path shows a message and resets the view.
 */
package com.lorlenix.sdk.user.login.second.select;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

public class SwitchLoginPresenterImpl implements AccountSelectPresenter {
    private AccountSelectView view;
    private SwitchLoginModel model;

    public SwitchLoginPresenterImpl(AccountSelectView view, SwitchLoginModel model) {
        this.view = view;
        this.model = model;
        // Because the presenter registers itself here, callers can construct it without keeping a
        // reference, as the visitor screen does.
        view.setPresenter(this);
    }

    /**
     * Resets the view and saves the account before Api decides the next step; each of the three
     * callbacks maps to one view action.
     */
    private void handleLoginResult(final UserInfo info, final ResultLoginBody loginBody){
        view.resetView();
        model.saveAccount(info);
        Api.getInstance().handleLoginAction(info, loginBody, new Api.LoginActionCallBack() {
            @Override
            public void showRealName(UserInfo userinfo, String actionId) {
                view.openRealName(userinfo);
            }

            @Override
            public void showAskBindAccount(UserInfo userinfo, String actionId) {
                view.openBindPhone(userinfo);
            }

            @Override
            public void finishLogin() {
                view.closeLogin(true,info,"");
            }
        });
    }

    @Override
    public void start() {

    }

    private void requestLogin(final UserInfo userInfo, final String type) {

        // The observer captures userInfo, so the uid and token returned by the server are written
        // into the same object the caller passed in.
        model.requestAccountLogin(userInfo.getAccount(), userInfo.getPwd(), type,new WyObserver<ResponseBody>("") {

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
                view.resetView();
            }

            @Override
            public void onNext(@NonNull ResponseBody value) {
                super.onNext(value);
                try {
                    // getBody takes no argument, so it reads state held by the observer after
                    // super.onNext rather than the value parameter directly.
                    ResultLoginBody loginBody = getBody(ResultLoginBody.class);
                    if (loginBody != null) {
                        // Success needs status "ok" and a non-null user; the phone is set to empty
                        // rather than kept from the stored record.
                        if (loginBody.getStatus().equals("ok")) {
                            if (loginBody.getUser() != null) {
                                userInfo.setUid(loginBody.getUser().getId());
                                userInfo.setToken(loginBody.getUser().getToken());
                                userInfo.setPhone("");
                                handleLoginResult(userInfo, loginBody);
                            } else {
                                String errorMsg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null";
                                view.showMsg(errorMsg);
                                view.resetView();
                            }
                        } else {
                            view.showMsg(loginBody.getErrmsg());
                            view.resetView();
                            LogUtil.log(loginBody.getErrmsg());
                        }
                    } else {
                        String errorMsg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null";
                        view.showMsg(errorMsg);
                        view.resetView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e;
                    view.showMsg(errorMsg);
                    view.resetView();
                }
            }
        });
    }

    @Override
    public void loginWithAccount(UserInfo account) {
        // Stores the chosen account through SdkUtils before the request is sent, so this happens
        // whether or not the login succeeds.
        SdkUtils.saveUserInfo(null,account);
        requestLogin(account, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string")));
    }

    @Override
    public void deleteAccount(String uid) {
        model.deleteAccount(uid);
    }

    @Override
    public void loadAccountList() {
        // The model returns its stored list directly, and the list is passed straight to the
        // popup.
        view.showAccountPopup(model.loadAccounts());
    }
}
