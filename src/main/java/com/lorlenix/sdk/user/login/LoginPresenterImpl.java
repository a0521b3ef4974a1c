/*
 * Drives the login dialog: start picks the first screen from the local account store and the
 * logout and auto-login flags, and checkToken replays the stored account against the server. The
 * constructor registers the presenter with its view, so building it is what wires the pair.
 * loginByAccount handles server replies: a good reply updates the account, saves it and hands over
 * to Api.handleLoginAction, whose callbacks choose between binding, real-name and finishing, while
 * every failure path hides loading and falls back to the switch-account screen.
 */
package com.lorlenix.sdk.user.login;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * des:登录界面
 */
public class LoginPresenterImpl implements LoginPresenter {

    private LoginView view;
    private LoginModel model;

    public LoginPresenterImpl(LoginView view, LoginModel model) {
        this.view = view;
        this.model = model;
        // The view keeps this reference, so code that builds a presenter need not hold one itself.
        this.view.setPresenter(this);
    }


    /**
     * 处理登录帐号
     *
     * @param info            登录帐号信息
     * @param resultLoginBody 登录结果
     */
    private void handleLoginResult(final UserInfo info, ResultLoginBody resultLoginBody) {

        // 隐藏加载
        view.hideLoading();
        // 保存账号
        model.saveAccount(info);

        // 处理登录帐号逻辑
        Api.getInstance().handleLoginAction(info, resultLoginBody, new Api.LoginActionCallBack() {
            // The msg passed by Api is not shown; the view opens its own bind prompt for the
            // account.
            @Override
            public void showAskBindAccount(UserInfo userInfo, String msg) {
                // 询问绑定
                view.showAskBindAccount(userInfo);
            }

            @Override
            public void showRealName(UserInfo userInfo, String msg) {
                // 显示实名认证
                view.showRealName(userInfo);
            }

            // Reports success with the info updated in onNext, so the caller receives the new uid
            // and token.
            @Override
            public void finishLogin() {
                // 完成登录
                view.finishLogin(true, info, "");
            }
        });
    }


    /**
     * 通过账号登录
     *
     * @param info      登录帐号信息
     * @param loginType 登录类型
     */
    private void loginByAccount(final UserInfo info, String loginType) {
        // 调用模型层
        model.requestLogin(info.getAccount(), info.getPwd(), loginType, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {

                // getBody below is only called after super.onNext has received the response.
                super.onNext(responseBody);
                try {
                    // 获取解析的对象
                    ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);

                    // A null body, a status other than "ok", a missing user, or any exception (a
                    // null status makes equals throw) all end the same way: hide loading and show
                    // the switch-account screen for the same account.
                    if (resultLoginBody != null) {

                        // 错误处理
                        if (!resultLoginBody.getStatus().equals("ok")) {
                            // 提示错误
                            view.showMsg(resultLoginBody.getErrmsg());
                            // 隐藏加载
                            view.hideLoading();
                            // 显示切换账号
                            view.showSwitchAccount(info);

                            // 日志
                            LogUtil.error(resultLoginBody.getErrmsg());
                        } else {
                            // 用户信息不为空
                            if (resultLoginBody.getUser() != null) {

                                // 更新用户Id & token &
                                info.setUid(resultLoginBody.getUser().getId());
                                // uid and token are replaced and the phone cleared before
                                // handleLoginResult saves the account, so the store gets the
                                // server's values.
                                info.setToken(resultLoginBody.getUser().getToken());
                                info.setPhone("");
                                // 处理登录方式响应的事件,直到关闭SDK界面
                                handleLoginResult(info, resultLoginBody);

                            } else {

                                // 服务器数据异常
                                view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + "resultLoginBody.getUser() is null");
                                // 隐藏加载
                                view.hideLoading();
                                // 显示切换账号
                                view.showSwitchAccount(info);

                            }
                        }
                    } else {

                        // 服务器数据异常
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + "resultLoginBody is null");

                        // 隐藏加载
                        view.hideLoading();
                        // 显示切换账号
                        view.showSwitchAccount(info);

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // 登录调用异常
                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);

                    // 隐藏加载
                    view.hideLoading();

                    // 显示切换账号
                    view.showSwitchAccount(info);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Network or stream errors take the same fallback as a bad reply.
                super.onError(e);

                // 隐藏加载
                view.hideLoading();
                // 显示切换账号
                view.showSwitchAccount(info);
            }

            @Override
            public void onComplete() {
                super.onComplete();

            }
        });

    }

    @Override
    public void start() {

        // 是否是首次登录
        if (model.isLocalAccountEmpty()) {

        // 显示首次登录界面
        view.showFirstLogin();
        // With no stored account neither switch-account nor auto login applies, so the logout flag
        // is neither read nor reset.
        return;
    }
        // 通过是否退出登录判断显示自动登录
        if (WyMiddle.sIsLogout || WyMiddle.getAutoLoginState()) {

            // 获取登录帐号
            UserInfo info = model.getLocalAccount();
            // A logout or the auto-login state skips automatic login and shows the stored account
            // for the user to choose, and the logout flag is reset afterwards. For example, one
            // stored account with both flags false goes to startAutoLogin, which posts checkToken.
            if (info != null) {
                // 显示后续登录界面
                view.showSwitchAccount(info);
            } else {
                // 显示首次登录界面
                view.showFirstLogin();
            }

            // 设置重置可以切换账号
            WyMiddle.sIsLogout = false;

        } else {

            // 开始自动登录
            view.startAutoLogin();

        }
    }


    @Override
    public void openSwitchAccount() {
        // 获取登录帐号
        UserInfo info = model.getLocalAccount();
        // Falls back to first login when the store is empty, the same as start.
        if (info != null) {
            // 显示后续登录界面
            view.showSwitchAccount(info);
        } else {
            // 显示首次登录界面
            view.showFirstLogin();
        }
    }

    @Override
    public void openAskBindPhone() {
        // getLocalAccount can return null here, and that value is passed to the view as is.
        UserInfo info = model.getLocalAccount();
        view.showAskBindAccount(info);
    }

    @Override
    public void openBindPhone() {
        view.showBindPhone();
    }

    @Override
    public void openChangePwd() {
        view.showChangePwd();
    }

    @Override
    public void openRealName() {
        UserInfo info = model.getLocalAccount();
        view.showRealName(info);
    }

    @Override
    public void checkToken() {

        // 获取登录帐号
        UserInfo info = model.getLocalAccount();
        if (info != null) {
            // The login type is a dedicated string resource used with the stored account and
            // password, so the reply goes through the same handling as any account login; the
            // stored account is handed to SdkUtils.saveUserInfo first.
            String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_check_token", "string"));
            SdkUtils.saveUserInfo(null, info);
            loginByAccount(info, loginType);
        } else {
            // 显示首次登录界面
            view.showFirstLogin();
        }
    }
}
