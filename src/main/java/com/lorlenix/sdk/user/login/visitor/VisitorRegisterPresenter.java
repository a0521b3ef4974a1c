/*
 * Presenter actions for the visitor screen: one method per login route, plus completeLogin, which
 * the view calls with the stored result when its countdown ends.
 */
package com.lorlenix.sdk.user.login.visitor;

import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BasePresenter;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;

public interface VisitorRegisterPresenter extends BasePresenter {

    void startVisitorLogin();

    void completeLogin(UserInfo info, ResultLoginBody loginBody);

    void loginByWxCode(String code);

    void loginByBox(String uid, String token);

    void loginByAccountInfo(UserInfo accountInfo);
}
