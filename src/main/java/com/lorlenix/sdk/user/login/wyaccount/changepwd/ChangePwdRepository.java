/*
 * Data layer for a password change; the observer receives the server's answer.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * 修改密码数据层
 */
public interface ChangePwdRepository {

    void changePwd(String oldPwd, String newPwd, Observer<ResponseBody> observer);
}
