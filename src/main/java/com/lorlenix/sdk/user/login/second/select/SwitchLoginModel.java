/*
 * Data layer for switching accounts: it lists, saves and deletes (by uid) locally kept accounts,
 * and logs in with a chosen account's credentials.
 */
package com.lorlenix.sdk.user.login.second.select;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.UserInfo;

import java.util.List;

/**
 * 切换账号数据层
 */
public interface SwitchLoginModel {

    void saveAccount(UserInfo userInfo);

    void deleteAccount(String uid);

    void requestAccountLogin(String account, String pwd, String loginType, Observer<ResponseBody> observer);

    List<UserInfo> loadAccounts();
}
