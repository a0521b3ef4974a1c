/*
 * Drives the account login and registration screen. submit checks the entered account and password
 * and only then tells the view to start. loginOrRegister hashes the password with md5 and passes
 * it to the model's login or register call. Both answers are handled alike: status "ok" with a
 * user saves the account and hands it to Api's post-login steps, which end in a login result, a
 * bind-phone prompt or a real-name prompt on the view. Any other outcome shows a message and calls
 * onRedirect, and a newly created account may also be reported to fusion and to the register
 * listener.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.text.TextUtils;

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

public class AccountLoginPresenterImpl implements AccountLoginPresenter {

    private WyAccountLoginView view;
    private AccountLoginModel model;

    public AccountLoginPresenterImpl(WyAccountLoginView view, AccountLoginModel model) {
        this.view = view;
        this.model = model;
        // The presenter registers itself in the constructor, so the view has its presenter as soon
        // as it is built.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }


    @Override
    public void submit() {
        String account = view.getAccount();
        String password = view.getPassword();

        // The checks run in order and stop at the first failure, showing a single message: account
        // format (SdkUtils.matchesRegex), then an empty password, then a password shorter than the
        // wy_pwd_min_length integer resource.
        if (!SdkUtils.matchesRegex(account)) {
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_right_account", "string")));
            return;
        }else if(TextUtils.isEmpty(password)){
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_pwd", "string")));
            return;
        }else if(password.length() < SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length", "integer"))){
            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pwd_length", "string")));
            return;
        }

        view.startLogin();
    }

    @Override
    public void loginOrRegister(final boolean login) {
        final String account = view.getAccount();
        // The md5 hash, not the typed password, is what is sent here and later stored by
        // saveAccount and in UserInfo.
        final String password = Md5Utils.md5(view.getPassword());


        if(login){
            model.loginWithAccount(account, password, new WyObserver<ResponseBody>("") {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    super.onNext(responseBody);
                    // Any exception while reading or checking the answer, including a missing
                    // status, falls to the catch, which shows it as a login failure with the
                    // exception text.
                    try {
                        ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);

                        if(resultLoginBody != null){
                            if(resultLoginBody.getStatus().equals("ok")){
                                if(resultLoginBody.getUser() != null){
                                    saveLoginResult(resultLoginBody, account, password,"");
                                }else{
                                    // A failure message with a fixed diagnostic suffix; onRedirect
                                    // follows every failure path, here and in onError.
                                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                                    view.onRedirect();
                                }
                            }else {
                                LogUtil.error(resultLoginBody.getErrmsg());
                                view.showMsg(resultLoginBody.getErrmsg());
                                view.onRedirect();
                            }
                        }else{
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null");
                            view.onRedirect();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                        view.onRedirect();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Network and HTTP errors arrive here; unlike the onNext failures, this class
                    // shows no message of its own and only calls onRedirect.
                    super.onError(e);
                    view.onRedirect();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }else {
            // Registration mirrors the login branch but uses the wy_register_fail text in its
            // messages.
            model.registerAccount(account, password, new WyObserver<ResponseBody>("") {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull ResponseBody responseBody) {
                    super.onNext(responseBody);
                    try {
                        ResultLoginBody resultLoginBody = getBody(ResultLoginBody.class);

                        if(resultLoginBody != null){
                            if(resultLoginBody.getStatus().equals("ok")){
                                if(resultLoginBody.getUser() != null){
                                    saveLoginResult(resultLoginBody, account, password,"");
                                }else{
                                    view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_register_fail", "string")) + ",msg:resultLoginBody.getUser() is null");
                                    view.onRedirect();
                                }
                            }else {
                                view.showMsg(resultLoginBody.getErrmsg());
                                view.onRedirect();
                                LogUtil.error(resultLoginBody.getErrmsg());
                            }
                        }else{
                            view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_register_fail", "string")) + ",msg:resultLoginBody is null");
                            view.onRedirect();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        view.showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_register_fail", "string")) + ",msg:" + e);
                        view.onRedirect();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    view.onRedirect();
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }
            });
        }
    }

    /**
     * 保存登陆信息
     * @param resultLoginBody
     * @param account
     * @param password
     * @param thirdId
     */
    private void saveLoginResult(final ResultLoginBody resultLoginBody, String account, String password, String thirdId){
        // created and report are string flags compared with "1"; null or any other value skips the
        // step. Only a created account is reported to fusion (when report is "1") and to
        // sRegisterAccountListener.
        if(resultLoginBody.getUser().getCreated() != null && resultLoginBody.getUser().getCreated().equals("1")){

            if(resultLoginBody.getUser().getReport() != null && resultLoginBody.getUser().getReport().equals("1")){
                FusionUtil.getInstance().fusionRegister("WyAccount", resultLoginBody.getUser().getId());
            }

            // The register listener is optional and receives only the new uid and token.
            if (WySDK.sRegisterAccountListener != null) {
                WyUserInfo userInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());
                WySDK.sRegisterAccountListener.onRegister(userInfo);
            }
        }

        // The account is stored before handleLoginAction runs, with its login type taken from the
        // wy_login_type_wk_account string. The UserInfo below repeats the same values with an
        // empty phone and the current time in milliseconds.
        model.saveAccount(resultLoginBody.getUser().getId(), account, password, resultLoginBody.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string")), thirdId);

        UserInfo userInfo = new UserInfo(resultLoginBody.getUser().getId(), account, password, resultLoginBody.getUser().getToken(),
                SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string")), "", System.currentTimeMillis());

        handleLoginAction(userInfo, resultLoginBody);
    }


    /**
     * 处理登陆后的操作
     */
    private void handleLoginAction(final UserInfo userInfo, ResultLoginBody resultLoginBody){
        // Api decides which callback follows. finishLogin reports success with an empty message,
        // while the bind-phone and real-name callbacks pass Api's UserInfo to the view rather than
        // this method's.
        Api.getInstance().handleLoginAction(userInfo, resultLoginBody, new Api.LoginActionCallBack() {
            @Override
            public void finishLogin() {
                view.onLoginResult(true, userInfo, "");
            }

            @Override
            public void showAskBindAccount(UserInfo userInfo, String s) {
                view.showBindPhone(userInfo);
            }

            @Override
            public void showRealName(UserInfo userInfo, String s) {
                view.showRealName(userInfo);
            }

        });
    }
}
