/*
 * Runs the visitor-registration screen: it picks a login route from its arguments, shows the
 * issued account and password, and saves a screenshot of that panel. It then counts down three
 * seconds before the presenter completes the login. The presenter must be set through setPresenter
 * before onActivityCreated; otherwise checkPresenter reports an error and closes the screen. When
 * storage writing needs a permission that is missing, onLoginSuccess stops and
 * onRequestPermissionsResult carries on with the screenshot and countdown.
 */
package com.lorlenix.sdk.user.login.visitor;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.user.login.second.select.AccountSelectModel;
import com.lorlenix.sdk.user.login.second.select.SwitchLoginAccountFragment;
import com.lorlenix.sdk.user.login.second.select.SwitchLoginPresenterImpl;
import com.lorlenix.sdk.utils.FileStore;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.ImageLoader;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

/**
 * 游客账号注册
 */

public class VisitorRegisterFragment extends BaseFragment implements VisitorRegisterView {
    private LinearLayout rootLayout;
    private TextView accountTv;
    private TextView pwdTv;
    private TextView tipsTv;
    private TextView countDownTv;
    private ProgressBar countDownPb;

    /**
     * Held between onLoginSuccess and onRequestPermissionsResult, because the permission callback
     * has no other way to reach the login result.
     */
    private ResultLoginBody loginBody;
    private UserInfo loginInfo;
    private VisitorRegisterPresenter presenter;
    /**
     * Read from the arguments; these values decide which login route onActivityCreated takes.
     */
    private String wxCode;
    private String uid;
    private String token;
    private UserInfo accountInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_visitor_register", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        rootLayout = view.findViewById(SdkUtils.getResourceId("wy_root_ll", "id"));
        accountTv = view.findViewById(SdkUtils.getResourceId("xx_account_tv", "id"));
        pwdTv = view.findViewById(SdkUtils.getResourceId("wy_pwd_tv", "id"));
        tipsTv = view.findViewById(SdkUtils.getResourceId("wy_tips_tv", "id"));
        countDownTv = view.findViewById(SdkUtils.getResourceId("wy_count_down_tv", "id"));
        countDownPb = view.findViewById(SdkUtils.getResourceId("wy_count_down_pb", "id"));
        ViewUtil.adaptView(rootLayout);
    }

    /**
     * Returns false and closes the screen when no presenter is set, so callers skip the presenter
     * call.
     */
    private boolean checkPresenter() {
        if (presenter == null) {
            String error = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string"))+",msg :" + VisitorRegisterFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.error(error);
            ToastUtils.showLongToast(error);
            closeView();
            return false;
        }
        return true;
    }

    public static VisitorRegisterFragment newInstance() {
        return new VisitorRegisterFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (backButton != null) {
            backButton.setVisibility(View.GONE);//游客注册界面不显示返回按钮
        }
        // Routes are tried in order: a WeChat code, then a box uid and token (both must be
        // non-empty), then stored account info whose login type is visitor. Anything else,
        // including non-visitor account info or a missing bundle, starts a new visitor login.
        Bundle bundle = getArguments();
        if (bundle!=null){
            this.wxCode = bundle.getString("wx_login_code");
            this.uid = bundle.getString("box_login_uid");
            this.token = bundle.getString("box_login_token");
            this.accountInfo = bundle.getParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")));
            if (!TextUtils.isEmpty(this.wxCode)) {
                //微信登录
                if (checkPresenter()) {
                    // The account panel is hidden for the three routes that reuse an existing
                    // login, since no new account is shown.
                    rootLayout.setVisibility(View.GONE);
                    presenter.loginByWxCode(this.wxCode);
                }
            }else if(!TextUtils.isEmpty(this.uid) && !TextUtils.isEmpty(this.token)){
                //魔盒登陆
                if (checkPresenter()) {
                    rootLayout.setVisibility(View.GONE);
                    presenter.loginByBox(this.uid, this.token);
                }
            }else if(accountInfo!=null && accountInfo.getLoginType().equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")))){
                //携带账号信息登录
                if (checkPresenter()) {
                    rootLayout.setVisibility(View.GONE);
                    presenter.loginByAccountInfo(accountInfo);
                }
            }else {
                if (checkPresenter()) {
                    presenter.startVisitorLogin();
                }
            }
        }else{
            if (checkPresenter()) {
                presenter.startVisitorLogin();
            }
        }


    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showLongToast(msg);
    }

    /**
     * Stores the result first so the permission callback can finish the login later. On API 23 and
     * above the runtime check is used; below that, the package manager is asked instead.
     */
    @Override
    public void onLoginSuccess(UserInfo info,ResultLoginBody loginBody) {
        this.loginBody = loginBody;
        this.loginInfo = info;
        // When storage needs no permission, the method goes straight to the screenshot.
        if (!FileStore.noStoragePermissionNeeded()) {
            int permission = -1;
            Activity activity = getActivity();
            if (activity == null) {
                // Without an attached activity neither the check nor the screenshot can run, so
                // the method stops and no countdown starts.
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                try {
                    PackageManager pm = activity.getPackageManager();
                    permission = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName());
                } catch (Exception e) {
                    LogUtil.error("VisitorRegisterFragment.saveAccountPwdCapture:" + e.getMessage());
                    e.printStackTrace();
                }
            }
            if (permission != PackageManager.PERMISSION_GRANTED) {
                //没有文件读写权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 1 must match the check in onRequestPermissionsResult, and the
                    // return leaves the screenshot and countdown to that callback.
                    WyMiddle.initPermissionDialog(activity,"2");
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);//申请系统授权
                }
                return;
            }
        }
        // The screenshot is taken before the countdown, while the panel still shows the account
        // and password.
        saveAccountScreenshot();
        startEnterCountDown(loginInfo,loginBody);
    }

    @Override
    public void setPresenter(VisitorRegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void closeLoginView(boolean isSuccess, UserInfo account, String extra) {
        // Passes the success flag, account and extra string to WyMiddle unchanged.
        WyMiddle.removeLoginView(isSuccess,account,extra);
    }

    @Override
    public void showRealName(final UserInfo info) {
        // The real-name, phone-binding and account-switch screens all get the account under the
        // same resource-named key and replace the content of wy_base_fragment.
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")),info);
        realNameFragment.setArguments(bundle);
        FragmentUtil.showFragment(getFragmentManager(), realNameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showAskBindPhone(UserInfo info) {
        Fragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")),info);
        askBindPhoneFragment.setArguments(bundle);
        FragmentUtil.showFragment(getFragmentManager(), askBindPhoneFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    /**
     * Runs for three seconds in one-second ticks. onTick shows the whole seconds left by integer
     * division, so a tick at 2990 ms shows 2. When the timer finishes, the presenter completes the
     * login with the info and body passed in.
     */
    public void startEnterCountDown(final UserInfo info, final ResultLoginBody loginBody) {
        countDownPb.setVisibility(View.VISIBLE);
        CountDownTimer timer = new CountDownTimer(3*1000,1000) {
            @Override
            public void onTick(long mills) {
                countDownTv.setText(SdkUtils.getAppContext().getString(SdkUtils.getResourceId("wy_entering_game", "string"),"" + mills/1000));
            }

            @Override
            public void onFinish() {
                presenter.completeLogin(info,loginBody);
            }
        };
        timer.start();
    }

    @Override
    public void showPwd(String pwd) {
        ViewUtil.adaptView(pwdTv);
        pwdTv.setText(pwd);
    }

    @Override
    public void showSwitchAccount(UserInfo info) {
        SwitchLoginAccountFragment switchLoginFragment = SwitchLoginAccountFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), info);
        switchLoginFragment.setArguments(bundle);
        AccountSelectModel selectModel = new AccountSelectModel();
        // The presenter is not kept, because its constructor registers itself with the fragment
        // through setPresenter.
        new SwitchLoginPresenterImpl(switchLoginFragment, selectModel);
        FragmentUtil.showFragment(getFragmentManager(), switchLoginFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showAccount(String account) {
        ViewUtil.adaptView(accountTv);
        accountTv.setText(account);
    }

    /**
     * The tips line is hidden during capture so it stays out of the image, and it is shown again
     * with the saved notice only if saving succeeds. The bitmap is copied before the drawing cache
     * is disabled, because disabling it discards the cached image. When no storage permission is
     * needed, a separate save path is used.
     */
    private void saveAccountScreenshot() {
        tipsTv.setVisibility(View.GONE);
        rootLayout.setDrawingCacheEnabled(true);
        //获取缓存图片
        Bitmap bitmap = Bitmap.createBitmap(rootLayout.getDrawingCache());
        rootLayout.setDrawingCacheEnabled(false);
        //保存图片
        boolean isSaveSuccess = false;
        if (FileStore.noStoragePermissionNeeded()) {
            isSaveSuccess = ImageLoader.saveBitmapWithoutPermission(bitmap);
        } else {
            isSaveSuccess = ImageLoader.saveBitmap(bitmap);
        }
        if (isSaveSuccess) {
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_account_info_saved", "string")));
        }
    }

    @Override
    public void closeView() {
        goBack();
    }

    /**
     * The permission dialog is removed and the countdown starts whatever the outcome, so a denied
     * permission still finishes the login. On denial, the tips line shows a failure string instead
     * of the saved notice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WyMiddle.removePermissionDialog();
        if (permissions.length > 0) {
            if (requestCode == 1 && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //执行保存布局截图
                    saveAccountScreenshot();
                } else {
                    int res = SdkUtils.getResourceId("wy_authorization_permissions_fail", "string");
                    tipsTv.setText(res);
                }
            }
        }
        startEnterCountDown(loginInfo,loginBody);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive the key events handled by the
        // listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Only the release of the back key is consumed; its press returns false, and all other
        // keys pass through.
        getView().setOnKeyListener( new View.OnKeyListener(){

            @Override
            public boolean onKey( View v,  int keyCode, KeyEvent event ) {
                // 屏蔽返回键
                if( event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode ) {
                    return true;
                } else {
                    return false;
                }
            }
        } );
    }
}
