/*
 * Combines account login and registration in one screen and switches between the two modes by
 * changing which controls are visible, tracked by isLoginView and returnToLogin. Arguments set in
 * onCreate choose the starting mode, which onActivityCreated applies once initViews has bound the
 * views. The submit button calls presenter.submit, while startLogin hides this fragment and posts
 * presenter.loginOrRegister(isLoginView). Follow-up screens such as real-name, phone binding,
 * password recovery and the agreement are added into the "wy_base_fragment" container, and
 * onActivityResult receives the mode flag from the forgot-password screen through request code 1.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.sdk.user.login.phone.recover.RecoverPwdModelImpl;
import com.lorlenix.sdk.user.login.phone.recover.RecoverPwdPresenterImpl;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.user.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

/**
 * 账号登录或注册
 */
public class WyAccountRegisterOrLoginFragment extends BaseFragment implements WyAccountLoginView, View.OnClickListener {

    private TextView registerAccountTv, noAccountTv, registerHintTv, forgetPwdTv;
    private TextView userAgreementTv, userPrivacyTv;
    private EditText accountEt, pwdEt;
    private Button registerOrLoginBtn;
    private ImageView eyeIv;
    private LinearLayout rootLayout;

    /**
     * True while the login controls are shown; it also tells loginOrRegister which action to run
     * and is read by goBack.
     */
    private boolean isLoginView = false;
    /**
     * Set only by switchToRegister, so back from a register view reached via login returns to
     * login instead of closing.
     */
    private boolean returnToLogin = false;
    private boolean pwdVisible = false;

    private String savedAccount;

    private AccountLoginPresenter presenter;

    /**
     * Reads isLoginView when it runs, not when it is posted, so the mode at that moment decides
     * login or register.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.loginOrRegister(isLoginView);
        }
    };

    @Override
    public void setPresenter(AccountLoginPresenter presenter) {
        this.presenter = presenter;
    }

    private void initViews(View root) {

        TextView topTv = root.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));
        userAgreementTv = root.findViewById(SdkUtils.getResourceId("wy_register_hint_user_agreement_tv", "id"));
        userPrivacyTv = root.findViewById(SdkUtils.getResourceId("wy_register_hint_user_privacy_tv", "id"));
        registerAccountTv = root.findViewById(SdkUtils.getResourceId("wy_register_account_tv", "id"));
        registerHintTv = root.findViewById(SdkUtils.getResourceId("wy_register_hint_tv", "id"));
        noAccountTv = root.findViewById(SdkUtils.getResourceId("wy_no_account_tv", "id"));
        forgetPwdTv = root.findViewById(SdkUtils.getResourceId("wy_forget_pwd_tv", "id"));

        registerOrLoginBtn = root.findViewById(SdkUtils.getResourceId("wy_register_or_login_btn", "id"));

        accountEt = root.findViewById(SdkUtils.getResourceId("wy_account_et", "id"));
        pwdEt = root.findViewById(SdkUtils.getResourceId("wy_pwd_et", "id"));

        // Attached only to the password field, so the input is hidden when that field loses focus.
        MarqueTextView.hideInputOnFocusLost(pwdEt);

        eyeIv = root.findViewById(SdkUtils.getResourceId("wy_iv_psd_un_look", "id"));
        rootLayout = root.findViewById(SdkUtils.getResourceId("wy_fragment_wk_account_register_or_login_ly", "id"));

        userAgreementTv.setOnClickListener(this);
        userPrivacyTv.setOnClickListener(this);
        registerAccountTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);

        registerOrLoginBtn.setOnClickListener(this);

        eyeIv.setOnClickListener(this);

        ViewUtil.applyStyle(rootLayout);
        ViewUtil.applyClickableStyle(registerOrLoginBtn);
        ViewUtil.applyClickableStyle(userAgreementTv);
        ViewUtil.applyClickableStyle(userPrivacyTv);
        ViewUtil.applyClickableStyle(registerAccountTv);
        ViewUtil.applyClickableStyle(forgetPwdTv);

        ViewUtil.applyStyle(registerHintTv);
        ViewUtil.applyStyle(noAccountTv);
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showLongToast(msg);
    }

    @Override
    public void startLogin() {
        // Hides the view first so it is out of sight during the request; onRedirect brings it back
        // with showFragment.
        if (checkPresenter()) {
            hideFragment();
            // A zero delay still defers the call to a later pass of the handler's message loop,
            // after the current callback returns.
            handler.postDelayed(loginRunnable, 0L);
        }
    }

    @Override
    public void onRedirect() {
        showFragment();
    }

    /**
     * 是否继续
     */
    private boolean checkPresenter() {
        // A null presenter is reported by logging and showing a toast with the class name; callers
        // then do nothing.
        if (presenter == null) {
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + WyAccountRegisterOrLoginFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.log(msg);
            ToastUtils.showLongToast(msg);
            return false;
        }
        return true;
    }


    public static WyAccountRegisterOrLoginFragment newInstance() {
        return new WyAccountRegisterOrLoginFragment();
    }

    @Override
    public void onKeyboardShown() {
    }

    @Override
    public void goBack() {
        // Trace: opened in login mode, tap register, so isLoginView is false and returnToLogin is
        // true; back shows login and clears returnToLogin; back again finds isLoginView true,
        // clears it and leaves through super.goBack.
        if (isLoginView) {
            this.isLoginView = false;
        } else if (returnToLogin) {
            returnToLogin = false;
            showLoginMode();
            return;
        }
        super.goBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Modes are applied here rather than in onCreate because the views only exist after
        // onCreateView; the saved account is filled in after showLoginMode, which clears both
        // fields first.
        if (isLoginView) {
            showLoginMode();
            if (!TextUtils.isEmpty(savedAccount)) {
                accountEt.setText(savedAccount);
            }
        } else {
            showRegisterMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Request code 1 matches setTargetFragment in openForgetPwd; only the flag is updated
            // here, and the visible mode is not redrawn.
            if (1 == requestCode) {
                if (data != null) {
                    isLoginView = data.getBooleanExtra(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_is_login_view", "string")), false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_register_hint_user_agreement_tv", "id")) {
            // 用户协议
            openUserAgreement(false);
        } else if (v.getId() == SdkUtils.getResourceId("wy_register_hint_user_privacy_tv", "id")) {
            // 用户隐私
            openUserAgreement(true);
        } else if (v.getId() == SdkUtils.getResourceId("wy_register_account_tv", "id")) {
            // 切换注册账号界面
            if (!SdkConfig.registerDisabled) {
                switchToRegister();
            }
        } else if (v.getId() == SdkUtils.getResourceId("wy_forget_pwd_tv", "id")) {
            // 找回密码
            openRecoverPwd();
        } else if (v.getId() == SdkUtils.getResourceId("wy_contact_customer_tv", "id")) {
            // 找回密码
            openForgetPwd();
        } else if (v.getId() == SdkUtils.getResourceId("wy_register_or_login_btn", "id")) {
            // 注册 或 登录
            if (checkPresenter()) {
                // The presenter does the validation and the choice of action; this fragment only
                // supplies the input through getAccount and getPassword.
                callPresenterLogin();
            }
        } else if (v.getId() == SdkUtils.getResourceId("wy_iv_psd_un_look", "id")) {
            // 切换密码显示
            if (!pwdVisible) {
                // HideReturnsTransformationMethod shows the password as plain text; the flag is
                // flipped after the swap, so false means the password is currently hidden.
                eyeIv.setImageResource(SdkUtils.getResourceId("wy_iv_psd_look", "drawable"));
                pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                eyeIv.setImageResource(SdkUtils.getResourceId("wy_iv_psd_unlook", "drawable"));
                pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdVisible = !pwdVisible;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getBoolean defaults to false, so without this key the fragment opens in register
            // mode; the account is kept to prefill login mode later.
            isLoginView = bundle.getBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_is_login_view", "string")));
            savedAccount = bundle.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_wk_account", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(SdkUtils.getResourceId("wy_dialog_account_register_or_login", "layout"), container, false);
        layout.setOnTouchListener(this);
        initViews(layout);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示登录界面
     */
    private void showLoginMode() {
        // Both fields are cleared on every switch, so text typed in one mode never carries into
        // the other.
        isLoginView = true;
        accountEt.setText("");
        pwdEt.setText("");

        if (SdkConfig.registerDisabled) {
            noAccountTv.setVisibility(View.GONE);
            registerAccountTv.setVisibility(View.GONE);
        } else {
            noAccountTv.setVisibility(View.VISIBLE);
            registerAccountTv.setVisibility(View.VISIBLE);
        }
        forgetPwdTv.setVisibility(View.VISIBLE);
        registerHintTv.setVisibility(View.GONE);
        userAgreementTv.setVisibility(View.GONE);
        userPrivacyTv.setVisibility(View.GONE);
        // The int overload of setText treats the value as a string resource id and loads that
        // string.
        registerOrLoginBtn.setText(SdkUtils.getResourceId("wy_login", "string"));
    }

    /**
     * 显示注册界面
     */
    private void showRegisterMode() {
        accountEt.setText("");
        pwdEt.setText("");

        noAccountTv.setVisibility(View.GONE);
        registerAccountTv.setVisibility(View.GONE);

        forgetPwdTv.setVisibility(View.GONE);
        registerHintTv.setVisibility(View.VISIBLE);
        userAgreementTv.setVisibility(View.VISIBLE);
        userPrivacyTv.setVisibility(View.VISIBLE);
        registerOrLoginBtn.setText(SdkUtils.getResourceId("wy_register", "string"));
    }

    /**
     * 切换注册
     */
    private void switchToRegister() {
        isLoginView = false;
        returnToLogin = true;
        showRegisterMode();
    }

    /**
     * 检查并登录或注册
     */
    private void callPresenterLogin() {
        presenter.submit();
    }

    /**
     * 打开找回密码界面
     */
    private void openRecoverPwd() {
        RecoverPwdFragment fragment = RecoverPwdFragment.newInstance();
        RecoverPwdModelImpl model = new RecoverPwdModelImpl();
        // The presenter is built from the fragment and the model and is not stored here.
        new RecoverPwdPresenterImpl(fragment, model);
        FragmentUtil.addFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    /**
     * 打开找回密码界面
     */
    private void openForgetPwd() {
        ForgetPwdFragment fragment = ForgetPwdFragment.newInstance();
        fragment.setTargetFragment(this, 1);
        FragmentUtil.addFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public String getAccount() {
        // Both getters trim whitespace, so an input of only spaces reaches the presenter as an
        // empty string.
        return accountEt.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return pwdEt.getText().toString().trim();
    }

    @Override
    public void showRealName(UserInfo info) {
        RealNameFragment newFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        // The user is passed as a Parcelable under the "wy_key_account_info" key string;
        // showBindPhone below uses the same key.
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), info);
        newFragment.setArguments(bundle);
        FragmentUtil.addFragment(getFragmentManager(), newFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showBindPhone(UserInfo info) {
        AskBindPhoneFragment newFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), info);
        newFragment.setArguments(bundle);
        FragmentUtil.addFragment(getFragmentManager(), newFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void onLoginResult(boolean success, UserInfo userInfo, String msg) {
        // The outcome of the login is forwarded to WyMiddle.removeLoginView together with the user
        // and the message.
        WyMiddle.removeLoginView(success, userInfo, msg);
    }


    /**
     * 打开协议界面
     *
     * @param isUserPrivacy // 是否是用户隐私
     */
    private void openUserAgreement(boolean isUserPrivacy) {
        UserAgreementFragment f = UserAgreementFragment.newInstance();

        Bundle bundle = new Bundle();
        // Only "isUserPrivacy" is set, so the agreement screen reads showDialog as false and
        // applies its must-read check to the agreement.
        bundle.putBoolean("isUserPrivacy", isUserPrivacy);
        f.setArguments(bundle);

        FragmentUtil.addFragment(getFragmentManager(), f, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

}
