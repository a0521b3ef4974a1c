/*
 * Sends a password change to the server: RequestFactory builds the body from the old and new
 * passwords, and ApiClient posts it and hands the answer to the observer.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;

public class ChangePwdModel implements ChangePwdRepository {
    @Override
    public void changePwd(String oldPwd, String newPwd, Observer<ResponseBody> observer) {
        // Both passwords arrive already md5-hashed; the current user goes with the request.
        ApiClient.getInstance().changePwd(RequestFactory.getInstance().buildChangePwdRequest(oldPwd, newPwd), observer);
    }
}
