/*
 * Sets up the one-tap SDK with the app key and opens its dialog-style authorization page. The page
 * theme is rebuilt on every login attempt. The page reports to listeners borrowed from the
 * FastLoginManager singleton: the page-open result closes this helper's loading dialog, and the
 * login result starts the server login. The helper's own state is just that single loading dialog.
 */
package com.lorlenix.sdk.user.login.fast;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.DigestUtil;
import com.lorlenix.sdk.utils.SdkUtils;

public class OneKeyLoginHelper {

    private ProgressDialog progressDialog;
    public boolean loginEnabled = false;
    private OneKeyLoginHelper() {}

    /**
     * The holder class is loaded only on the first getInstance call, and the JVM's class
     * initialisation guarantees a single instance without locking.
     */
    private static class SingletonHolder {
        private static final OneKeyLoginHelper INSTANCE = new OneKeyLoginHelper();
    }

    public static OneKeyLoginHelper getInstance() {
        return OneKeyLoginHelper.SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     */
    public void init() {

        // The result is only logged, with code 1022 logged as success and any other code as
        // failure; nothing is reported to the caller, and startLogin does not wait for it.
        OneKeyLoginManager.getInstance().init(SdkUtils.getAppContext(), SdkConfig.appKey, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                if (code == 1022) {
                    DigestUtil.logDebug("闪验sdk初始化成功，可以预取号");

                } else {
                    DigestUtil.logDebug("闪验sdk初始化失败");
                }
            }
        });
    }

    private ShanYanUIConfig buildUiConfig() {
        // All three drawables are looked up by resource name each time the config is built, from
        // the application context.
        Drawable btnDrawable = SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_yj_login_btn_bg", "drawable"));
        Drawable bgDrawable = SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_coupon_un_select_list_bg", "drawable"));
        Drawable returnDrawable = SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_iv_back", "drawable"));
        String privacyUrl = SdkConfig.privacyUrl;

        // The 350 and 240 here match the dialog width and height used for the gateway auth page in
        // FastLoginManager.init.
        return new ShanYanUIConfig.Builder()
                .setDialogTheme(true, 350,
                        240,
                        0, 0, false)
                //权限页背景图
                .setAuthBGImgPath(bgDrawable)
                .setNavText("")
                //导航返回按钮图片
                .setNavReturnImgPath(returnDrawable)
                //设置返回按钮宽高
                .setNavReturnBtnWidth(DeviceUtils.dpToPxInt(25.0F))
                .setNavReturnBtnHeight(DeviceUtils.dpToPxInt(25.0F))
                .setNavReturnBtnOffsetX(20)
                //设置Dialog右上角返回按钮相对Dialog右侧边缘的偏移
                .setNavReturnBtnOffsetRightX(300)
                .setLogoHidden(true)
                .setNumFieldOffsetY(0)
                .setNumberBold(true)
                //手机号码字体大小
                .setNumberSize(25)
                .setSloganOffsetY(40)
                .setSloganTextSize(13)
                //登录按钮
                .setLogBtnOffsetY(70)
                .setLogBtnWidth(250)
                .setLogBtnHeight(50)
                .setLogBtnText("一键登录")
                .setLogBtnTextSize(18)
                .setLogBtnImgPath(btnDrawable)
                .setCheckBoxHidden(true)
                .setCheckBoxWH(15, 15)
                //设置隐私条款到左边距
                .setPrivacyOffsetX(20)
                //设置勾选框和勾选框提示信息的偏移量
                .setcheckBoxOffsetXY(0, 0)
                .setPrivacyOffsetBottomY(20)
                .setPrivacyOffsetGravityLeft(true)
                .setPrivacyTextSize(12)
                //用户协议
                .setAppPrivacyOne("用户协议", privacyUrl != null ? privacyUrl : "")
                .setAppPrivacyColor(Color.parseColor("#919095"), Color.parseColor("#FF0000"))
                .setPrivacySmhHidden(true)
                .setPrivacyText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_hit", "string")) + "《", "》和《","》、《","","》")
                //运营商协议调整到后端
                .setOperatorPrivacyAtLast(true)
                .build();
    }

    /**
     * The loading dialog is shown before the auth page opens; the auth page's answer closes it.
     */
    public void startLogin(Activity activity, Fragment fragment) {
        //显示加载框
        showLoading(activity, SdkUtils.getStringById(SdkUtils.getResourceId("wy_fast_login_loading_hide", "string")));

        // Built anew on every login, so a changed SdkConfig.privacyUrl shows up on the next
        // attempt; a null URL becomes "".
        ShanYanUIConfig uiConfig = buildUiConfig();

        OneKeyLoginManager.getInstance().setAuthThemeConfig(uiConfig, null);
        // The open result goes to OpenAuthListener, which closes the dialog shown above, and the
        // login result goes to OneKeyLoginCallback, which sends the token to the server.
        OneKeyLoginManager.getInstance().openLoginAuth(true, new FastLoginManager.OpenAuthListener(FastLoginManager.getInstance()), new FastLoginManager.OneKeyLoginCallback(FastLoginManager.getInstance()));
    }

    /**
     * 显示加载弹框
     */
    public void showLoading(Context context, String msg) {
        // Each call dismisses the stored dialog and replaces it with a new one, and the context
        // must be an Activity that can host it.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The new dialog takes the place of the one just dismissed, so at most one is ever
        // tracked.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 关闭加载弹框：授权页打开或打开失败时
     */
    public void hideLoading() {
        // Called by OpenAuthListener whether the page opened or failed, and does nothing if no
        // dialog is held.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
