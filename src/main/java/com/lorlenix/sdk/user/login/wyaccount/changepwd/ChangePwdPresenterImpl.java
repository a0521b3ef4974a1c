/*
 * Validates and submits a password change for the current account. Submit reads both passwords
 * from the view, requires each to reach a minimum length taken from a resource, MD5-hashes both
 * and sends them through the repository. On an "ok" status the new hash is saved to AccountDb for
 * GlobalConfig.userName. The view is then told that the change succeeded, and the switch-account
 * listener gets onLogout. Every other outcome only shows a message.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.base.GlobalConfig;
import com.lorlenix.sdk.db.AccountDb;
import com.lorlenix.sdk.net.result.ResultChangePwd.ResultChangePwdBody;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.Md5Utils;
import com.lorlenix.sdk.utils.SdkUtils;

public class ChangePwdPresenterImpl implements ChangePwdPresenter {

    private ChangePwdRepository mRepository;
    private ChangePwdView mView;

    /**
     * Calling setPresenter here is what wires the fragment's mPresenter, so the presenter must be
     * built after its view.
     */
    public ChangePwdPresenterImpl(ChangePwdView changePwdView, ChangePwdRepository changePwdRepository) {
        mView = changePwdView;
        mRepository = changePwdRepository;
        mView.setPresenter(this);
    }

    @Override
    public void submit() {
        // 获取旧密码、新密码
        String oldPwd = mView.getOldPwd();

        String newPwd = mView.getNewPwd();

        //密码长度是否通过
        if (newPwd.length() < SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length", "integer")) ||
                oldPwd.length() < SdkUtils.getInteger(SdkUtils.getResourceId("wy_pwd_min_length", "integer"))) {
            int res = SdkUtils.getResourceId("wy_pwd_length", "string");
            mView.showMsg(SdkUtils.getStringById(res));
            return;
        }

        // Only MD5 hashes are passed to the repository. The plain text never leaves this method.
        oldPwd = Md5Utils.md5(oldPwd);
        // Final so the anonymous observer can save the same hash to AccountDb once the change
        // succeeds.
        final String sendNewPwd = Md5Utils.md5(newPwd);
        // 调用network change pwd
        mRepository.changePwd(oldPwd, sendNewPwd, new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Transport errors are left to WyObserver. This class shows nothing to the view
                // for them.
                super.onError(e);
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // A null parsed body takes the else branch below and shows the
                    // wy_recover_pwd_fail text plus ",msg:resultChangePwdBody is null".
                    ResultChangePwdBody resultChangePwdBody = getBody(ResultChangePwdBody.class);
                    if (resultChangePwdBody != null) {
                        // Success
                        if (resultChangePwdBody.getStatus().equals("ok")) {
                            // 保存新密码
                            AccountDb.updatePassword(GlobalConfig.userName, sendNewPwd);
                            // The view closes the dialog and logs out before the host's listener
                            // is told about the logout.
                            mView.onPwdChanged(true);
                            if (WySDK.sSwitchAccountListener != null) {
                                //Called when logging out
                                WySDK.sSwitchAccountListener.onLogout();
                            }
                        } else {
                            // 服务端返回失败
                            LogUtil.warn(resultChangePwdBody.getErrmsg());
                            // The server's errmsg is shown as it is. The dialog stays open so the
                            // user can retry.
                            mView.showMsg(resultChangePwdBody.getErrmsg());
                        }
                    } else {
                        int res = SdkUtils.getResourceId("wy_recover_pwd_fail", "string");
                        mView.showMsg(SdkUtils.getStringById(res) + ",msg:resultChangePwdBody is null");
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling the response ends here, a null status
                    // included (its equals call throws), and the user sees the wy_recover_pwd_fail
                    // text with the exception appended.
                    e.printStackTrace();
                    int res = SdkUtils.getResourceId("wy_recover_pwd_fail", "string");
                    mView.showMsg(SdkUtils.getStringById(res) + ",msg:" + e);
                    LogUtil.warn("Exception:" + e);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }
        });
    }

    @Override
    public void start() {
    }

}
