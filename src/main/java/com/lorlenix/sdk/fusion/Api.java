package com.lorlenix.sdk.fusion;

import android.app.Activity;
import android.database.Cursor;
import android.text.TextUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.db.AccountCursor;
import com.lorlenix.sdk.db.AccountDb;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauth;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthApp;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUser;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;
import com.lorlenix.sdk.net.result.ResultAccountRemove.ResultAccountRemoveBody;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.sdk.net.result.ResultGetLbServerUrl.ResultGetLbServerUrlBody;
import com.lorlenix.sdk.net.result.ResultLogin.ResulLoginActions;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.net.result.ResultPublic.ResultPublicBody;
import com.lorlenix.sdk.net.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.Md5Utils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class Api {
    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees either null or a
     * fully constructed instance, which double-checked locking needs.
     */
    private static volatile Api sInstance;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second null check inside it stops two threads that both passed the first check from each
     * creating an instance.
     */
    public static Api getInstance() {
        if (sInstance == null) {
            synchronized (Api.class) {
                if (sInstance == null) {
                    sInstance = new Api();
                }
            }
        }
        return sInstance;
    }


    // 是否第一次进入sdk调用登录接口（true 第一次；false 不是第一次）
    private boolean isFirstLogin() {
        // A first login means the local account table has no rows: a count of 0 gives true, and
        // any stored account gives false. The cursor is closed before returning because only the
        // count is needed.
        Cursor cursor = AccountDb.queryAccounts();
        int count = cursor.getCount();
        cursor.close();
        return count <= 0;
    }

    /**
     * The uid is bound to the "?" placeholder as a selection argument rather than pasted into the
     * where clause, so any characters in it are matched literally. Every row whose uid column
     * equals it is deleted.
     */
    private void deleteAccount(String uid) {
        String where = "uid = ?";
        String[] whereValue = {uid};
        AccountDb.deleteAccounts(where, whereValue);
    }

    /**
     * Sends the request only when a removal URL is set, either in SdkConfig.baseUrlAccountRemove
     * or under the "BaseUrlAccountRemove" key in SpUtil. Either one is enough, and with both empty
     * the method returns without doing anything.
     */
    public void accountRemove(final Activity activity) {
        if (TextUtils.isEmpty(SdkConfig.baseUrlAccountRemove) && TextUtils.isEmpty(SpUtil.getInstance().getString("BaseUrlAccountRemove"))){
            return;
        }
        ApiClient.getInstance().accountRemove(RequestFactory.getInstance().buildAccountRemoveRequest(), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                // The base onNext runs first with the raw response, and getBody below takes only a
                // class, so the typed body is read through the base observer after this call.
                super.onNext(responseBody);
                try {
                    ResultAccountRemoveBody body = getBody(ResultAccountRemoveBody.class);

                    if (body != null) {
                        // getStatus is compared as the receiver, so a body without a status throws
                        // a NullPointerException here; the catch below prints it and shows no
                        // toast.
                        if (body.getStatus().equals("ok")) {
                            String msg = "账号注销成功！";
                            ToastUtils.showShortToast(msg);
                            // Success order: the user-center sidebar is dismissed, the local row
                            // for the returned uid is deleted, the SDK logs out, the
                            // switch-account listener hears onLogout, and only then does the
                            // switch-account flow start if it is configured.
                            CenterMagnetView.dismissSidebar();

                            // The local account row is deleted only when the server echoes a uid.
                            // With an empty uid the logout and listener steps still run, but the
                            // saved account stays in the table.
                            if (!TextUtils.isEmpty(body.getUid())){
                                // 删除账号
                                deleteAccount(body.getUid());
                            }

                            // 退出登录
                            WySDK.logout(activity);

                            // The listener is a static field on WySDK and may be unset, so it is
                            // null-checked before onLogout is called.
                            if (WySDK.sSwitchAccountListener != null) {
                                WySDK.sSwitchAccountListener.onLogout();
                            }

                            // 注销账号，是否需要自动触发切换账号
                            if (SdkConfig.switchAccountAfterRemove){
                                WySDK.switchAccount();
                            }

                        } else {
                            // A non-ok status leaves the local account and the session untouched
                            // and only shows the server's errmsg in a toast.
                            String msg = "账号注销失败,msg:" + body.getErrmsg();

                            ToastUtils.showShortToast(msg);
                        }
                    } else {
                        // A body that could not be read is reported to the user with the
                        // network-error string resource rather than a removal-specific message.
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string"));
                        ToastUtils.showShortToast(msg);
                    }
                } catch (Exception e) {
                    // Exceptions thrown while handling the reply are only printed, so the user
                    // sees no toast in this case.
                    e.printStackTrace();
                }

            }

            // Transport errors get only the base handling here, so this method shows no toast of
            // its own for them.
            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    public void visitorLogin(Activity activity, boolean isApiLogin) {
        // With no stored account, a fresh visitor login is requested with login type "0" and no
        // account, so the server can create one.
        if (isFirstLogin()) {
            visitorLoginApi(activity, isApiLogin,null,"0");
            return;
        }

        // getLoginAccountList is never null, but the size check also keeps an empty table from
        // entering the loop.
        List<UserInfo> accountList = getLoginAccountList();
        UserInfo visitorAccount = null;

        if (accountList != null && accountList.size() > 0) {
            // There is no break, so the last visitor account in cursor order wins. For example,
            // rows [A visitor, B phone, C visitor] leave C selected.
            for (UserInfo account : accountList) {
                // The visitor login-type string comes from a string resource and is compared with
                // each stored account's login type; a stored null login type would throw here.
                String loginTypeV = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string"));
                if (account.getLoginType().equals(loginTypeV)) {
                    visitorAccount = account;
                }
            }
        }
        // When no stored account has the visitor type, the request falls back to type "0" with no
        // account, the same as a first login.
        if (visitorAccount != null) {
            String loginTypeV = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string"));
            if (!visitorAccount.getLoginType().equals(loginTypeV)) {
                visitorLoginApi(activity, isApiLogin, null,"0");
                return;
            }

            // A found visitor account logs in again with its stored uid, token, account name and
            // password under the check-token login type from the string resources.
            String checkToken = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_check_token", "string"));
            visitorLoginApi(activity, isApiLogin,visitorAccount, checkToken);
        } else {
            visitorLoginApi(activity, isApiLogin, null,"0");
        }
    }

    private void visitorLoginApi(Activity activity, boolean isApiLogin, UserInfo accountInfo, String loginType) {
        // Empty strings stand for "no stored account", so a new-visitor request sends blank uid,
        // token, account and password.
        String uid = "";
        String token = "";
        String account = "";
        String pwd="";
        if (accountInfo!=null){
            uid = accountInfo.getUid();
            token = accountInfo.getToken();
            account = accountInfo.getAccount();
            pwd = accountInfo.getPwd();
            // The stored account is written to the session through saveUserInfo before the request
            // goes out, so SDK state already holds its uid and token while the reply is pending.
            SdkUtils.saveUserInfo(null, accountInfo);
        }
        // The phone, one-key, login-code, valid-code and quick-login fields are left blank because
        // a visitor login sends none of them.
        String phone = "";
        String oneKeyLogin = "";
        String loginCode = "";
        String validCode = "";
        String quickLoginName = "";
        // The request is built with a null oauth block; only fusionLogin passes one. loginType is
        // also passed to ApiClient.login next to the built request.
        ApiClient.getInstance().login(RequestFactory.getInstance().buildLoginRequest(uid, token, account, pwd, loginType, phone, oneKeyLogin, loginCode, validCode,quickLoginName, null), loginType, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody body = getBody(ResultLoginBody.class);

                    if (body != null) {
                        // On "ok" with a user, the branch depends on whether a stored account was
                        // sent: an existing visitor goes to loginSuccess, and a fresh one goes to
                        // registerSuccess.
                        if (body.getStatus().equals("ok")) {
                            if (body.getUser() != null) {
                                if (accountInfo!=null){
                                    // The stored account object is updated with the server's id
                                    // and token so callers that hold it see the refreshed
                                    // credentials; loginSuccess then saves them to the session and
                                    // database.
                                    accountInfo.setUid(body.getUser().getId());
                                    accountInfo.setToken(body.getUser().getToken());
                                    loginSuccess(activity, body,isApiLogin,"","");
                                } else {
                                    // A fresh visitor goes through registerSuccess, which may send
                                    // the register report and inserts the new account row before
                                    // the login result is delivered.
                                    registerSuccess(activity, body, "visitor",isApiLogin,"","","");
                                }
                            } else {
                                if (WyMiddle.sLoginCallbackListener != null) {
                                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null";
                                    WyMiddle.sLoginCallbackListener.onFail(msg);
                                }
                            }
                        } else {
                            // A "relogin" status triggers one more request with the wk-account
                            // login type, which needs the stored account's credentials; with no
                            // stored account the login fails with a message that says so.
                            if (body.getStatus().equals("relogin")) {
                                String loginTypeWk = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_wk_account", "string"));
                                if (accountInfo != null) {
                                    reLogin(activity, accountInfo, loginTypeWk);

                                } else {
                                    if (WyMiddle.sLoginCallbackListener != null) {
                                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:accountInfo is null";
                                        WyMiddle.sLoginCallbackListener.onFail(msg);
                                    }
                                    // The server's errmsg is logged as an error in the relogin
                                    // case so it is still recorded when the listener receives the
                                    // fixed failure message.
                                    LogUtil.logError(body.getErrmsg());
                                }
                            } else {
                                // Any other non-ok status passes the server's errmsg straight to
                                // the login listener and to the error log.
                                if (WyMiddle.sLoginCallbackListener != null) {
                                    WyMiddle.sLoginCallbackListener.onFail(body.getErrmsg());
                                }
                                LogUtil.logError(body.getErrmsg());

                            }
                        }
                    } else {
                        // A body that could not be read is reported as a login failure whose
                        // message names the null body.
                        if (WyMiddle.sLoginCallbackListener != null) {
                            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null";
                            WyMiddle.sLoginCallbackListener.onFail(msg);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the handling code, such as a missing status, are printed and
                    // then reported to the login listener with the exception text appended.
                    e.printStackTrace();
                    if (WyMiddle.sLoginCallbackListener != null) {
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e;
                        WyMiddle.sLoginCallbackListener.onFail(msg);
                    }
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                e.printStackTrace();

                // Transport errors reach the login listener as the network-error string followed
                // by the exception text.
                if (WyMiddle.sLoginCallbackListener != null) {
                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;
                    WyMiddle.sLoginCallbackListener.onFail(msg);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 账号重连
     */
    private void reLogin(Activity activity, UserInfo loginAccount, String loginType) {
        // Resends the stored credentials under the given login type. Unlike visitorLoginApi, this
        // reply handler has no "relogin" branch, so a second "relogin" status ends in onFail with
        // the server's errmsg and cannot loop.
        String uid = loginAccount.getUid();
        String token = loginAccount.getToken();
        String account = loginAccount.getAccount();
        String pwd = loginAccount.getPwd();

        // The phone, one-key, code and quick-login fields are blank and the oauth block is null,
        // matching a plain account login.
        String phone = "";
        String oneKeyLogin = "";
        String loginCode = "";
        String validCode = "";
        String quickLoginName = "";
        ApiClient.getInstance().login(RequestFactory.getInstance().buildLoginRequest(uid, token, account, pwd, loginType, phone, oneKeyLogin, loginCode, validCode,quickLoginName,null), loginType, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody body = getBody(ResultLoginBody.class);

                    if (body != null) {
                        if (body.getStatus().equals("ok")) {
                            if (body.getUser() != null) {

                                // The account object gets the new id and token and its phone is
                                // cleared before loginSuccess saves the reply.
                                loginAccount.setUid(body.getUser().getId());
                                loginAccount.setToken(body.getUser().getToken());
                                loginAccount.setPhone("");
                                // isApiLogin is passed as false, so the actions in this reply may
                                // open the bind-phone or real-name screen instead of calling the
                                // login listener.
                                loginSuccess(activity, body, false,"","");
                            } else {

                                if (WyMiddle.sLoginCallbackListener != null) {
                                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null";
                                    WyMiddle.sLoginCallbackListener.onFail(msg);
                                }
                            }
                        } else {

                            // Every non-ok status, "relogin" included, fails the login with the
                            // server's errmsg and logs it as an error.
                            if (WyMiddle.sLoginCallbackListener != null) {
                                WyMiddle.sLoginCallbackListener.onFail(body.getErrmsg());
                            }
                            LogUtil.logError(body.getErrmsg());
                        }
                    } else {

                        // A body that could not be read is reported as a login failure naming the
                        // null body.
                        if (WyMiddle.sLoginCallbackListener != null) {
                            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null";
                            WyMiddle.sLoginCallbackListener.onFail(msg);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are printed and reported to the login listener with the exception
                    // text appended.
                    e.printStackTrace();
                    if (WyMiddle.sLoginCallbackListener != null) {
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e;
                        WyMiddle.sLoginCallbackListener.onFail(msg);
                    }
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                e.printStackTrace();
                // Transport errors reach the login listener as the network-error string plus the
                // exception text.
                if (WyMiddle.sLoginCallbackListener != null) {
                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;
                    WyMiddle.sLoginCallbackListener.onFail(msg);

                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Dereferences getUser, so callers must pass a reply whose user is present; the handlers in
     * this class check that first. The session is saved, the stored row for the user id gets the
     * new token, and then resultCpLogin decides between a screen and the listener.
     */
    public void loginSuccess(Activity activity, ResultLoginBody resultLoginBody,boolean isApiLogin,String sceneType, String smsCode) {
        SdkUtils.saveUserInfo(resultLoginBody, null);
        AccountDb.updateToken(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken());

        resultCpLogin(activity, resultLoginBody,isApiLogin,sceneType,smsCode);
    }

    /**
     * The first-registration check needs the created flag to be "1"; the register report also
     * needs report to be "1". loginTypeVisitor is used only as the type for that report.
     */
    private void registerSuccess(final Activity activity, final ResultLoginBody resultLoginBody, String loginTypeVisitor, boolean isApiLogin, String sceneType, String smsCode, String account) {

        if (resultLoginBody.getUser()!=null && resultLoginBody.getUser().getCreated()!=null
                && resultLoginBody.getUser().getCreated().equals("1")){
            // 首次注册
            if (resultLoginBody.getUser().getReport()!=null && resultLoginBody.getUser().getReport().equals("1")) {
                // 注册上报
                FusionUtil.getInstance().fusionRegister(loginTypeVisitor, resultLoginBody.getUser().getId());
            }
        }

        // The session is saved before the account row is inserted, so both are in place when
        // resultCpLogin runs.
        SdkUtils.saveUserInfo(resultLoginBody, null);

        // The account row is stored with the visitor login type from the string resources,
        // whatever loginTypeVisitor holds, and with the MD5 of the returned password and the given
        // account name.
        String loginType = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string"));
        AccountDb.saveAccount(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getName(), Md5Utils.md5(resultLoginBody.getUser().getPassword()), resultLoginBody.getUser().getToken(), loginType,account);
        // resultCpLogin runs last, so any listener or screen it triggers sees the saved session
        // and the stored account.
        resultCpLogin(activity, resultLoginBody, isApiLogin,sceneType,smsCode);
    }

    // 处理登录返回可操作事件
    public static LoginActionResult parseLoginActions(List<ResulLoginActions> list) {
        // Folds the server's action list into one result. Null entries are skipped, unknown types
        // are ignored, and a later entry of the same type overwrites an earlier one. For example,
        // [mobile force "1", real_name force "0", subscribe] gives mobileType "mobile_must",
        // realName "real_name", isSubscribeConnect true and actionType "mobile_must&real_name".
        LoginActionResult result = new LoginActionResult();
        // A null or empty list returns the defaults: empty strings and isSubscribeConnect false,
        // which callers treat as "no extra steps".
        if (list == null || list.isEmpty()) {
            return result;
        }

        for (ResulLoginActions action : list) {
            if (action == null) {
                continue;
            }
            // The constants are the receivers of equals, so a null type or force never throws; a
            // null force counts as not forced.
            String type = action.getType();
            String force = action.getForce();
            if ("subscribe".equals(type)) {
                result.isSubscribeConnect = true;
            }
            // Force "1" turns "mobile" into "mobile_must"; any other force keeps the plain value.
            // Both values contain "mobile", which is what callers test with contains.
            if ("mobile".equals(type)) {
                result.mobileType = "mobile";
                if ("1".equals(force)) {
                    result.mobileType = "mobile_must";
                }
            }
            // Same rule for real name: force "1" gives "real_name_must", otherwise "real_name",
            // and both contain "real_name".
            if ("real_name".equals(type))    {
                result.realName = "real_name";
                if ("1".equals(force)) {
                    result.realName = "real_name_must";
                }
            }
        }

        // The mobile part always comes first in the joined string, and "&" is added only when both
        // parts are present. Mobile alone gives "mobile", real name alone gives "real_name", and
        // neither gives "".
        StringBuilder b = new StringBuilder();

        if (!TextUtils.isEmpty(result.mobileType)){
            b.append(result.mobileType);
        }

        if (!TextUtils.isEmpty(result.realName)) {
            if (b.length() > 0) {
                b.append("&");
            }
            b.append(result.realName);
        }

        // actionType is what callers store in SdkConfig.loginActionType and pass to WyUserInfo;
        // the separate fields stay available for callers that need them.
        result.actionType =b.toString();


        return result;
    }

    private void resultCpLogin(Activity activity, ResultLoginBody resultLoginBody,boolean isApiLogin,String sceneType, String smsCode) {

        // 解析登录可操作事件
        LoginActionResult result = parseLoginActions(resultLoginBody.getActions());
        // The parsed actions and subscribe flag are written to SdkConfig before any branch, so the
        // screens opened below can read them from there.
        String actions = result.actionType;

        SdkConfig.loginActionType =actions;
        SdkConfig.isSubscribeConnect = result.isSubscribeConnect;

        // With no user in the reply, the login fails with the plain login-fail string and nothing
        // is shown.
        if (resultLoginBody.getUser() != null) {
            // This WyUserInfo also carries the joined action string, unlike the two-argument form
            // used by the fusion and immediate-callback paths.
            WyUserInfo userInfo = new WyUserInfo(resultLoginBody.getUser().getId(), resultLoginBody.getUser().getToken(), actions);
            // 切换账号 登录/注册 回调

                if (!isApiLogin) {
                    if (!TextUtils.isEmpty(actions)){
                        // The mobile check comes first, so "mobile_must&real_name" opens only the
                        // bind-phone screen. The method returns there without calling the login
                        // listener, so that call is left to the screen's own flow.
                        if (actions.contains("mobile")){
                            WyMiddle.showAskBindPhoneFragment(true);
                            return;
                        }
                        // Real name is checked only when no mobile action is present; it also
                        // returns without calling the login listener.
                        if (actions.contains("real_name")){
                            WyMiddle.showRealNameFragment(true);
                            return;
                        }
                        // Actions that contain neither key, such as only a subscribe entry, which
                        // leaves actionType empty anyway, reach onSuccess like the no-action case
                        // below.
                        if (WyMiddle.sLoginCallbackListener!=null) {
                            WyMiddle.sLoginCallbackListener.onSuccess(userInfo);
                        }

                    } else {
                        if (WyMiddle.sLoginCallbackListener!=null){
                            WyMiddle.sLoginCallbackListener.onSuccess(userInfo);
                        }
                    }

                } else {
                    if (WyMiddle.sLoginCallbackListener!=null) {
                        WyMiddle.sLoginCallbackListener.onSuccess(userInfo);
                    }
                }

        } else {
            // The listener may be unset; a missing user is then neither reported nor logged.
            if (WyMiddle.sLoginCallbackListener!=null){
                String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string"));

                WyMiddle.sLoginCallbackListener.onFail(msg);
            }

        }

    }

    public List<UserInfo> getLoginAccountList() {
        // Returns a new list, never null: an empty table gives an empty list.
        List<UserInfo> list = new ArrayList<>();
        Cursor cur = AccountDb.queryAccounts();
        // AccountCursor wraps the raw cursor and turns each row into a UserInfo. Closing it in
        // finally also releases the query when getUserInfo throws partway through.
        AccountCursor accountCursor = new AccountCursor(cur);
        try {
            // Rows are added in cursor order, which is the order visitorLogin relies on when it
            // keeps the last visitor account.
            for (accountCursor.moveToFirst(); !accountCursor.isAfterLast(); accountCursor.moveToNext()) {
                list.add(accountCursor.getUserInfo());

            }
        } finally {
            accountCursor.close();
        }


        return list;
    }

    /**
     * 上报接口fusion id
     */
    public void fusionIdReport(String fusionId, String fusionFuid) {
        // Fire-and-forget: the outcome is only logged, no listener is called, and a failed report
        // is not retried.
        ApiClient.getInstance().fusionIdReport(RequestFactory.getInstance().buildFusionIdReportRequest(fusionId, fusionFuid), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultPublicBody body = getBody(ResultPublicBody.class);

                    if (body != null) {
                        // The status is logged on every reply; a non-ok reply also logs the
                        // server's errmsg when one is present.
                        LogUtil.log("id report接口：" + body.getStatus());
                        if (!body.getStatus().equals("ok")) {
                            if (body.getErrmsg() != null) {
                                String msg = "id report接口error:" + body.getErrmsg();
                                LogUtil.log(msg);
                            }
                        }
                    } else {
                        // A body that could not be read is logged with the network-error string
                        // and nothing else happens.
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string"));
                        LogUtil.log(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 华为上报渠道来源
     */
    public void hwReport(String hwData) {
        // An empty or null hwData sends nothing. Otherwise the report is fire-and-forget with
        // log-only results, the same as fusionIdReport.
        if (TextUtils.isEmpty(hwData)){
            return;
        }

        ApiClient.getInstance().hwReport(RequestFactory.getInstance().buildHwReportRequest(hwData), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultPublicBody body = getBody(ResultPublicBody.class);

                    if (body != null) {
                        // The status is logged for every reply, and a non-ok reply with an errmsg
                        // also logs that errmsg.
                        LogUtil.log("华为上报渠道来源：" + body.getStatus());
                        if (!body.getStatus().equals("ok")) {
                            if (body.getErrmsg() != null) {
                                String msg = "华为上报渠道来源error:" + body.getErrmsg();
                                LogUtil.log(msg);
                            }
                        }
                    } else {
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string"));
                        LogUtil.log(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * vivo上报渠道来源
     */
    public void vivoReport(String vivoId, String vivoExtra) {
        // The report is sent when at least one of the two values is non-empty. For example, vivoId
        // "" with a non-empty extra is still sent, while both empty returns at once.
        if (TextUtils.isEmpty(vivoId) && TextUtils.isEmpty(vivoExtra)) {
            return;
        }

        ApiClient.getInstance().vivoReport(RequestFactory.getInstance().buildVivoReportRequest(vivoId, vivoExtra), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultPublicBody body = getBody(ResultPublicBody.class);

                    if (body != null) {
                        // Results are only logged: the status on every reply and the errmsg on a
                        // non-ok reply that carries one.
                        LogUtil.log("vivo上报渠道来源：" + body.getStatus());
                        if (!body.getStatus().equals("ok")) {
                            if (body.getErrmsg() != null) {
                                String msg = "vivo上报渠道来源error:" + body.getErrmsg();
                                LogUtil.log(msg);
                            }
                        }
                    } else {
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string"));
                        LogUtil.log(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 测试上报
     */
    public void testReport(String reportKey, String coinBalance) {
        // Gated like accountRemove: the report is sent only when SdkConfig.baseUrlTestReport or
        // the "BaseUrlTestReport" value in SpUtil is non-empty.
        if (TextUtils.isEmpty(SdkConfig.baseUrlTestReport) && TextUtils.isEmpty(SpUtil.getInstance().getString("BaseUrlTestReport"))){
            return;
        }

        ApiClient.getInstance().testReport(RequestFactory.getInstance().buildTestReportRequest(reportKey, coinBalance), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultPublicBody body = getBody(ResultPublicBody.class);

                    if (body != null) {
                        body.getStatus().equals("ok");
                    } else {
                        // Only a body that could not be read produces a log line here; exceptions
                        // are printed, and transport errors get just the base handling.
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string"));
                        LogUtil.log(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 测试上报，供api调用
     */
    public void testReportApi(String reportKey, String coinBalance) {

        // Delegates unchanged, so the same base-URL gate applies to API callers.
        testReport(reportKey, coinBalance);
    }

    /**
     * 实名认证上报，用于不弹窗的api接口调用
     */
    public void reportRealNameInfo(String name, String idCard) {
        // Needs SdkConfig.uid and token. Without them the no-UI real-name listener gets a
        // please-login failure and no request is sent.
        if (TextUtils.isEmpty(SdkConfig.uid) || TextUtils.isEmpty(SdkConfig.token)) {
            // The listener gets the bare please-login string, while the log line below adds which
            // values were missing.
            CallBackListener cb = WySDK.sCallBackListenerRealNameNoUI;
            if (cb != null) {
                String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string"));

                cb.onFail(msg);
            }
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")) + ",msg:uid or token is null";
            LogUtil.log(msg);
            return;
        }

        // Only the uid and token of this UserInfo are filled from SdkConfig; every other field is
        // blank or 0L, so the request uses just the current session's credentials.
        UserInfo userInfo = new UserInfo(SdkConfig.uid, "", "", SdkConfig.token, "", "", 0L);

        // The typed name and id number travel only inside this request; on success nothing is
        // stored locally.
        ApiClient.getInstance().reportRealName(RequestFactory.getInstance().buildRealNameRequest(name, idCard, userInfo), new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    String msg = null;
                    ResultRealNameBody body = getBody(ResultRealNameBody.class);

                    if (body != null) {
                        // On "ok" the listener gets the literal "ok" and the method returns, so
                        // the success path skips the log line at the end of the try block.
                        if (body.getStatus().equals("ok")) {
                            if (WySDK.sCallBackListenerRealNameNoUI != null) {
                                WySDK.sCallBackListenerRealNameNoUI.onSuccess("ok");
                            }
                            return;
                        } else {

                            // A non-ok reply gives the server's errmsg to both the listener and
                            // the log.
                            if (WySDK.sCallBackListenerRealNameNoUI != null) {
                                WySDK.sCallBackListenerRealNameNoUI.onFail(body.getErrmsg());
                            }
                            msg = body.getErrmsg();
                        }
                    } else {
                        // A body that could not be read fails with the real-name-fail string plus
                        // a note naming the null body; the log gets the bare string.
                        if (WySDK.sCallBackListenerRealNameNoUI != null) {
                            String msg2 = SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string")) + ",msg:resultRealNameBody is null";
                            WySDK.sCallBackListenerRealNameNoUI.onFail(msg2);
                        }
                        msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string"));
                    }
                    LogUtil.log(msg);
                } catch (Exception e) {
                    // Exceptions, such as a missing status, are reported with the real-name-fail
                    // string plus the exception text, then logged and printed.
                    CallBackListener cb = WySDK.sCallBackListenerRealNameNoUI;
                    if (cb != null) {
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string")) + ",msg:" + e;

                        cb.onFail(msg);
                    }
                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_real_name_fail", "string")) + ",msg:" + e;
                    LogUtil.log(msg);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // Transport errors reach the listener and the log as the network-error string plus
                // the exception text.
                CallBackListener cb = WySDK.sCallBackListenerRealNameNoUI;
                if (cb != null) {
                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;

                    cb.onFail(msg);
                }
                String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;
                LogUtil.log(msg);

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 获取乐变客服跳转地址
     */
    public void getLbServerUrl(Activity activity) {
        // Checks SdkConfig.uid and token. On "ok" the URL
        // opens in a browser and the listener is not called; only failures reach it.
        if (TextUtils.isEmpty(SdkConfig.uid) || TextUtils.isEmpty(SdkConfig.token)) {
            // The listener and the log get the same please-login message with the missing-values
            // note.
            CallBackListener cb = WySDK.sCallBackListenerLbService;
            if (cb != null) {
                String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")) + ",msg:uid or token is null";

                cb.onFail(msg);
            }
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")) + ",msg:uid or token is null";
            LogUtil.log(msg);

            return;
        }

        // The request is built without arguments, so any session values it needs come through
        // RequestFactory.
        ApiClient.getInstance().getLbServerUrl(RequestFactory.getInstance().buildLbServerUrlRequest(), new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultGetLbServerUrlBody body = getBody(ResultGetLbServerUrlBody.class);

                    if (body != null) {
                        if (body.getStatus().equals("ok")) {
                            // On "ok" the returned URL opens in a browser and the listener is not
                            // called.
                            SdkUtils.openUrlToWeb(body.getUrl());

                        } else {

                            // On a non-ok reply the listener gets the errmsg behind a fixed
                            // prefix, while the log gets the bare errmsg.
                            if (WySDK.sCallBackListenerLbService != null) {
                                String msg = "乐变获取客服跳转地址接口异常:" + body.getErrmsg();

                                WySDK.sCallBackListenerLbService.onFail(msg);
                            }
                            String msg = body.getErrmsg();
                            LogUtil.log(msg);
                        }
                    } else {
                        // A body that could not be read is reported to the listener and the log
                        // with the same fixed message.
                        if (WySDK.sCallBackListenerLbService != null) {
                            String msg = "乐变获取客服跳转地址接口异常:resultGetLbServerUrlBody is null";

                            WySDK.sCallBackListenerLbService.onFail(msg);
                        }
                        String msg = "乐变获取客服跳转地址接口异常:resultGetLbServerUrlBody is null";
                        LogUtil.log(msg);
                    }
                } catch (Exception e) {
                    // Exceptions, such as a missing status, go to the listener and the log with
                    // the exception text, then the stack trace is printed.
                    if (WySDK.sCallBackListenerLbService != null) {
                        String msg = "乐变获取客服跳转地址接口异常:" + e;

                        WySDK.sCallBackListenerLbService.onFail(msg);
                    }
                    String msg = "乐变获取客服跳转地址接口异常:" + e;
                    LogUtil.log(msg);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // Transport errors reach the listener and the log as the network-error string plus
                // the exception text.
                if (WySDK.sCallBackListenerLbService != null) {
                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;

                    WySDK.sCallBackListenerLbService.onFail(msg);
                }

                String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;
                LogUtil.log(msg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 获取VIP客服跳转地址
     */
    public void getLbVipServerUrl(Activity activity) {
        // Same flow as getLbServerUrl but for the VIP request and listener: the uid and token must
        // be set, "ok" opens the returned URL in a browser without calling the listener, and only
        // failures reach the listener.
        if (TextUtils.isEmpty(SdkConfig.uid) || TextUtils.isEmpty(SdkConfig.token)) {
            CallBackListener cb = WySDK.sCallBackListenerLbVipService;
            if (cb != null) {
                String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")) + ",msg:uid or token is null";

                cb.onFail(msg);
            }
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_login_first", "string")) + ",msg:uid or token is null";
            LogUtil.log(msg);

            return;
        }

        // Uses the VIP request builder but reads the reply into the same body type as the regular
        // service URL.
        ApiClient.getInstance().getLbVipServerUrl(RequestFactory.getInstance().buildLbVipServerUrlRequest(), new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultGetLbServerUrlBody body = getBody(ResultGetLbServerUrlBody.class);

                    if (body != null) {
                        // On "ok" the URL opens and no callback runs, so a caller that waits on
                        // the listener hears nothing on success.
                        if (body.getStatus().equals("ok")) {
                            SdkUtils.openUrlToWeb(body.getUrl());

                        } else {

                            // The listener gets the errmsg with the VIP prefix, while the log gets
                            // only the errmsg.
                            if (WySDK.sCallBackListenerLbVipService != null) {
                                String msg = "乐变获取VIP客服跳转地址接口异常:" + body.getErrmsg();

                                WySDK.sCallBackListenerLbVipService.onFail(msg);
                            }
                            String msg = body.getErrmsg();
                            LogUtil.log(msg);
                        }
                    } else {
                        // A body that could not be read is reported to the VIP listener and the
                        // log with one fixed message.
                        if (WySDK.sCallBackListenerLbVipService != null) {
                            String msg = "乐变获取VIP客服跳转地址接口异常:resultGetLbServerUrlBody is null";

                            WySDK.sCallBackListenerLbVipService.onFail(msg);
                        }
                        String msg = "乐变获取VIP客服跳转地址接口异常:resultGetLbServerUrlBody is null";
                        LogUtil.log(msg);
                    }
                } catch (Exception e) {
                    // Exceptions go to the VIP listener and the log with the exception text and
                    // are printed.
                    if (WySDK.sCallBackListenerLbVipService != null) {
                        String msg = "乐变获取VIP客服跳转地址接口异常:" + e;

                        WySDK.sCallBackListenerLbVipService.onFail(msg);
                    }
                    String msg = "乐变获取VIP客服跳转地址接口异常:" + e;
                    LogUtil.log(msg);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // Transport errors reach the VIP listener and the log as the network-error string
                // plus the exception text.
                if (WySDK.sCallBackListenerLbVipService != null) {
                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;

                    WySDK.sCallBackListenerLbVipService.onFail(msg);
                }

                String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;
                LogUtil.log(msg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 使用第三方返回的uid与token进行融合登录
     */
    public void fusionLogin(String source, String appId, String uid, String token, ReqLoginOauthUserExtend extend) {
        // The third-party credentials travel only inside the oauth block, built from the app id,
        // the third-party user and the source.
        ReqLoginOauthApp app = new ReqLoginOauthApp(appId);
        ReqLoginOauthUser user = new ReqLoginOauthUser(uid, token, extend);

        ReqLoginOauth oauth = new ReqLoginOauth(app, user, source);

        // The SDK's own uid, token, account, password and code fields are blank and the login type
        // is "0", so the server identifies the user by the oauth block alone.
        String uid2 = "";
        String token2 = "";
        String account = "";
        String pwd = "";
        String phone = "";
        String loginType = "0";
        String oneKeyLogin = "";
        String loginCode = "";
        String validCode = "";
        String quickLoginName = "";
        ApiClient.getInstance().login(RequestFactory.getInstance().buildLoginRequest(uid2, token2, account, pwd, loginType, phone, oneKeyLogin, loginCode, validCode,quickLoginName,oauth), loginType, new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    ResultLoginBody body = getBody(ResultLoginBody.class);

                    if (body != null) {
                        if (body.getStatus().equals("ok")) {
                            if (body.getUser() != null) {
                                // This WyUserInfo has no action string; it is passed to the
                                // register listener here.
                                WyUserInfo userInfo = new WyUserInfo(body.getUser().getId(), body.getUser().getToken());
                                // The session is saved and the account row is stored under the
                                // visitor login type with an empty account name before any
                                // callback, so listeners see the saved state.
                                SdkUtils.saveUserInfo(body, null);
                                AccountDb.saveAccount(body.getUser().getId(), body.getUser().getName(), body.getUser().getPassword(), body.getUser().getToken(), SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")),"");

                                // The oauth user from the reply is kept on FusionUtil only when
                                // both levels are present; otherwise its earlier value stays.
                                if (body.getUser().getOauth()!=null && body.getUser().getOauth().getUser()!=null){
                                    FusionUtil.getInstance().resultLoginUserOauthUser = body.getUser().getOauth().getUser();
                                }
                                // Registration handling needs created "1". The register report
                                // uses the source as its type and also needs report "1", while the
                                // register listener fires on created "1" alone, before the login
                                // result is delivered.
                                if (body.getUser().getCreated()!=null && body.getUser().getCreated().equals("1")){
                                    // 首次注册

                                    if (body.getUser().getReport()!=null && body.getUser().getReport().equals("1")){
                                        // 注册上报
                                        FusionUtil.getInstance().fusionRegister(source,body.getUser().getId());
                                    }
                                    if (WySDK.sRegisterAccountListener!=null){
                                        WySDK.sRegisterAccountListener.onRegister(userInfo);
                                    }
                                }

                                // A microgame flag of "1" starts FusionUtil's microgame app-login
                                // action, with an empty string argument, before the login result
                                // is delivered.
                                if (body.getUser().getMicrogame_app_login()!=null && body.getUser().getMicrogame_app_login().equals("1")){
                                    FusionUtil.getInstance().fusionMicrogameAppLoginAction("");
                                }
                                // resultFusionLogin is the final step and decides between a bind
                                // or real-name screen and the fusion login listener.
                                resultFusionLogin(body);

                            } else {
                                // An "ok" reply without a user fails the fusion login and stores
                                // nothing.
                                if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody.getUser() is null";
                                    WySDK.sCallBackListenerFusionSdkLogin.onFail(msg);
                                }
                            }
                        } else {


                            // Any non-ok status, "relogin" included, fails with the server's
                            // errmsg; fusion login has no relogin step.
                            if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                                WySDK.sCallBackListenerFusionSdkLogin.onFail(body.getErrmsg());
                            }
                            LogUtil.logError(body.getErrmsg());
                        }
                    } else {

                        // A body that could not be read fails the fusion login with a message
                        // naming the null body.
                        if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:resultLoginBody is null";
                            WySDK.sCallBackListenerFusionSdkLogin.onFail(msg);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions, such as a missing status, are printed and reported to the fusion
                    // login listener with the exception text.
                    e.printStackTrace();
                    if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e;
                        WySDK.sCallBackListenerFusionSdkLogin.onFail(msg);
                    }
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                e.printStackTrace();
                // Transport errors reach the fusion login listener as the network-error string
                // plus the exception text.
                if (WySDK.sCallBackListenerFusionSdkLogin != null) {
                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;
                    WySDK.sCallBackListenerFusionSdkLogin.onFail(msg);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    private void resultFusionLogin(ResultLoginBody body) {
        // 解析事件
        LoginActionResult result = parseLoginActions(body.getActions());
        // The parsed actions and subscribe flag go to SdkConfig first, as in resultCpLogin, so the
        // screens can read them.
        String actions = result.actionType;
        SdkConfig.loginActionType = actions;
        SdkConfig.isSubscribeConnect = result.isSubscribeConnect;

        // Callers reach this method only after checking that the user is present, which this line
        // depends on.
        WyUserInfo userInfo = new WyUserInfo(body.getUser().getId(), body.getUser().getToken());
        // FusionUtil.isShowBindMobileOrRealName decides whether actions may open screens. When it
        // is false, onSuccess fires below even for "mobile_must".
        if (FusionUtil.getInstance().isShowBindMobileOrRealName){
            if (!TextUtils.isEmpty(actions)){
                // Mobile beats real name, as in resultCpLogin. Opening a screen returns without
                // calling the fusion login listener.
                if (actions.contains("mobile")){

                    WyMiddle.showAskBindPhoneFragment(true);
                    return;
                }
                if (actions.contains("real_name")){
                    WyMiddle.showRealNameFragment(true);

                    return;
                }
                // Actions that contain neither key still end in onSuccess.
                if (WySDK.sCallBackListenerFusionSdkLogin!=null) {
                    WySDK.sCallBackListenerFusionSdkLogin.onSuccess(userInfo);
                }

            } else {

                if (WySDK.sCallBackListenerFusionSdkLogin!=null){
                    WySDK.sCallBackListenerFusionSdkLogin.onSuccess(userInfo);
                }
            }

            // This return keeps the onSuccess call below from running a second time after the flag
            // branch has handled the result.
            return;
        }

        if (WySDK.sCallBackListenerFusionSdkLogin!=null){
            WySDK.sCallBackListenerFusionSdkLogin.onSuccess(userInfo);
        }
    }

    /**
     * 融合支付下单
     */
    public void fusionPay(String productId, WyPayInfo payInfo, ReqCreateOrderExtend extend) {

        // Creates an order on the server and returns its id to the fusion pay listener; it does
        // not take payment itself.
        ApiClient.getInstance().createOrder(RequestFactory.getInstance().buildCreateOrderRequest(productId, payInfo, extend), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);

                try {
                    ResultCreateOrderBody resultCreateOrderBody = getBody(ResultCreateOrderBody.class);

                    if (resultCreateOrderBody != null) {
                        // A missing status throws here and is reported through the catch below
                        // with the pay-fail string.
                        if (resultCreateOrderBody.getStatus().equals("ok")) {

                            if (resultCreateOrderBody.getOrder() != null) {
                                if (resultCreateOrderBody.getOrder().getSign() != null) {
                                    // The sign is stored on FusionUtil before the listener runs,
                                    // so the listener can read it for the order it receives.
                                    FusionUtil.getInstance().fusionSign = resultCreateOrderBody.getOrder().getSign();

                                }
                                String orderId = "";
                                // onSuccess fires only when the order carries an id. An order
                                // without an id produces no callback at all, although a non-null
                                // sign is still stored.
                                if (resultCreateOrderBody.getOrder().getId() != null) {
                                    orderId = resultCreateOrderBody.getOrder().getId();

                                    if (WySDK.sCallBackListenerFusionPay != null) {
                                        WySDK.sCallBackListenerFusionPay.onSuccess(orderId);
                                    }
                                }

                            } else {

                                // An "ok" reply without an order fails with the pay-fail string
                                // plus a note naming the null order.
                                if (WySDK.sCallBackListenerFusionPay != null) {
                                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")) + ",msg:resultCreateOrderBody.getOrder() is null";

                                    WySDK.sCallBackListenerFusionPay.onFail(msg);
                                }
                            }

                        } else {

                            // A non-ok reply is logged as an error before the listener receives
                            // the server's errmsg.
                            LogUtil.logError(resultCreateOrderBody.getErrmsg());
                            if (WySDK.sCallBackListenerFusionPay != null) {

                                WySDK.sCallBackListenerFusionPay.onFail(resultCreateOrderBody.getErrmsg());
                            }
                        }
                    } else {
                        // A body that could not be read fails with the pay-fail string plus a note
                        // naming the null body.
                        if (WySDK.sCallBackListenerFusionPay != null) {
                            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")) + ",msg:resultCreateOrderBody is null";

                            WySDK.sCallBackListenerFusionPay.onFail(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions are printed and reported with the pay-fail string plus the
                    // exception text.
                    if (WySDK.sCallBackListenerFusionPay != null) {
                        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")) + ",msg:" + e;
                        WySDK.sCallBackListenerFusionPay.onFail(msg);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // Transport errors reach the pay listener as the network-error string plus the
                // exception text.
                if (WySDK.sCallBackListenerFusionPay != null) {
                    String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e;
                    WySDK.sCallBackListenerFusionPay.onFail(msg);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Supplied by the caller of handleLoginAction, which calls exactly one of these methods per
     * call: the bind step when actions contain "mobile", otherwise the real-name step when they
     * contain "real_name", otherwise finishLogin.
     */
    public interface LoginActionCallBack {
        /**
         * 显示询问绑定账号fragment
         */
        void showAskBindAccount(UserInfo accountInfo, String actions);

        /**
         * 显示实名认证fragment
         */
        void showRealName(UserInfo accountInfo, String actions);

        /**
         * 关闭登录页面
         */
        void finishLogin();
    }

    /**
     * 处理登录后逻辑
     */
    public void handleLoginAction(UserInfo accountInfo, ResultLoginBody resultLoginBody, LoginActionCallBack callBack) {

        // 保存用户信息
        SdkUtils.saveUserInfo(resultLoginBody, null);

        //解析多个actions事件
        LoginActionResult result = parseLoginActions(resultLoginBody.getActions());
        // The session and the SdkConfig action fields are written before any callback, so both the
        // immediate listener call and the chosen step see them.
        String actions = result.actionType;
        SdkConfig.loginActionType =actions;
        SdkConfig.isSubscribeConnect = result.isSubscribeConnect;
        // 立即返回登录回调结果
        if ((WyMiddle.mIsCallBackImmediately) && WyMiddle.sLoginCallbackListener != null && accountInfo != null) {

            // The immediate callback needs mIsCallBackImmediately, a listener and a non-null
            // account. It fires before the action check, so with it on the login listener hears
            // success even when a bind or real-name step follows.
            WyUserInfo info = new WyUserInfo(accountInfo.getUid(), accountInfo.getToken());
            WyMiddle.sLoginCallbackListener.onSuccess(info);
        }
        if (!TextUtils.isEmpty(actions)){
            // Mobile is checked first, so "mobile_must&real_name" gives only showAskBindAccount.
            // Both step callbacks get the account and the full action string.
            if (actions.contains("mobile")){
                callBack.showAskBindAccount(accountInfo,actions);
                return;
            }
            if (actions.contains("real_name")){
                callBack.showRealName(accountInfo,actions);
                return;
            }

        }

        // Reached when actions are empty or contain neither key. callBack is used on every path,
        // so it must not be null.
        callBack.finishLogin();
    }

    /**
     * Filled by parseLoginActions; the defaults, empty strings and false, mean the reply had no
     * known actions.
     */
    public static class LoginActionResult {
        /**
         * The joined string callers store and test with contains, for example
         * "mobile_must&real_name", or "" when neither mobile nor real name is present.
         */
        public String actionType ="";
        /**
         * True when any action has type "subscribe"; it is copied to SdkConfig.isSubscribeConnect.
         */
        public boolean isSubscribeConnect = false;
        /**
         * "", "mobile" or "mobile_must", the last when the mobile action has force "1".
         */
        public String mobileType = "";
        /**
         * "", "real_name" or "real_name_must", the last when the real-name action has force "1".
         */
        public String realName = "";
    }
}
