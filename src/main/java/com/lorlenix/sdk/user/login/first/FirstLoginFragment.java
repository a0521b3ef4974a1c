/*
 * Shows the first login screen: a row of login-method buttons built from a cached server config,
 * an agreement checkbox that gates every method, and links to the agreement and other screens.
 * initViews reads SpUtil and SdkConfig, puts the methods in a fixed order, and waits until the row
 * container has been laid out before drawing it; refreshOneClick later adds one-click login once a
 * helper reports it enabled. Taps go through onLoginMethodSelected, which handles WeChat,
 * one-click and box itself, or asks the FirstLoginPresenter, which calls back into the show*
 * methods to swap in another fragment. The local agreement flag is copied to
 * SdkConfig.isAgreementChecked before the agreement opens and after a method is chosen.
 */
package com.lorlenix.sdk.user.login.first;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyBoxUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitConfigAdaptionSkin.ResultInitSkinLogin;
import com.lorlenix.sdk.user.login.fast.FastLoginManager;
import com.lorlenix.sdk.user.login.fast.OneKeyLoginHelper;
import com.lorlenix.sdk.user.login.phone.PhoneLoginFragment;
import com.lorlenix.sdk.user.login.phone.PhoneLoginModel;
import com.lorlenix.sdk.user.login.phone.PhoneLoginPresenterImpl;
import com.lorlenix.sdk.user.login.visitor.VisitorLoginModelImpl;
import com.lorlenix.sdk.user.login.visitor.VisitorLoginPresenter;
import com.lorlenix.sdk.user.login.visitor.VisitorRegisterFragment;
import com.lorlenix.sdk.user.login.wyaccount.AccountLoginPresenterImpl;
import com.lorlenix.sdk.user.login.wyaccount.UserAgreementFragment;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountLoginModel;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.sdk.user.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.ImageLoader;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.SpUtil;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirstLoginFragment extends BaseFragment implements FirstLoginView, View.OnClickListener {

    /**
     * Static WeChat API handle, created on each WeChat login attempt and also stored in
     * WySDK.iwxapi.
     */
    public static IWXAPI wxApi;

    /**
     * SpUtil key for a pending WeChat authorization code; onResume reads it, logs in with it, then
     * blanks it.
     */
    public static String wxUserInfoCodeKey = "wx_user_info_code";

    /**
     * Display order for login types; initViews keeps only the types present in the cached config,
     * in this order, so the server's map order has no effect.
     */
    private static final List<String> loginMethodOrder = Arrays.asList(
            "register", "guest", "mobile", "weixin", "one_click", "box"
    );
    /**
     * SpUtil key read in initViews to refresh SdkConfig.readAgreementForLogin.
     */
    public static String agreementReadKey = "isReadAgreementForLogin";

    private FirstLoginPresenter presenter;

    /**
     * Set from the "isSwitchAccount" argument and cleared once the back button has been made
     * visible.
     */
    private boolean switchAccountPending = false;
    /**
     * Whether the user has ticked the agreement box; starts from SdkConfig.isAgreementChecked and
     * is toggled in onClick.
     */
    private boolean agreementChecked = false;
    private TextView contactCustomerTv;
    private TextView privacySelectTv;
    private TextView agreementSelectTv;
    private TextView agreementHitTv;
    private ImageView privacySelectIv;
    /**
     * Layout container from the inflated view; it holds loginMethodContainer, and its width is
     * split among the method buttons.
     */
    private LinearLayout loginMethodRv;
    private LinearLayout privacySelectLl;
    private LinearLayout loginMethodContainer;
    private RelativeLayout rootLayout;
    private ImageView logoIv;
    private TextView titleTv;
    /**
     * Every configured method in display order, including one_click.
     */
    private List<ResultInitSkinLogin.ConfigMap> loginMethods;
    /**
     * The methods actually drawn: loginMethods without one_click until refreshOneClick restores
     * the full list.
     */
    private List<ResultInitSkinLogin.ConfigMap> displayedMethods;

    /**
     * Rebuilds the button row from displayedMethods, giving each button an equal share of the
     * container width; integer division drops the remainder, e.g. 1000 px over 3 methods gives 333
     * px each. Does nothing before initViews has created the container or when no config was
     * cached.
     */
    private void refreshLoginMethods() {
        if (loginMethodContainer == null || displayedMethods == null) return;
        loginMethodContainer.removeAllViews();
        // Width is 0 until the layout pass has run, which is why initViews posts this call.
        int containerWidth = loginMethodRv.getWidth();
        int count = displayedMethods.size();
        if (count > 0) {
            int itemWidth = containerWidth / count;
            for (int i = 0; i < displayedMethods.size(); i++) {
                ResultInitSkinLogin.ConfigMap item = displayedMethods.get(i);
                View view = createLoginMethodView(item, itemWidth);
                loginMethodContainer.addView(view);
            }
        }
    }

    /**
     * Publishes the checkbox state so other screens and later visits start from the same value.
     */
    private void syncAgreementState() {
        SdkConfig.isAgreementChecked = agreementChecked;
    }

    private void openForgetPwd() {
        Fragment mFragmentForgetPwd = ForgetPwdFragment.newInstance();
        // Sets this fragment as the target so the password screen can report back to it.
        mFragmentForgetPwd.setTargetFragment(this, 0x01);
        FragmentUtil.showFragment(getFragmentManager(), mFragmentForgetPwd, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    /**
     * Starts WeChat OAuth: uses the WeChat app id (direct config first, then stored), registers
     * it, checks that WeChat is installed, then sends an authorization request with the user-info
     * scope. A toast is shown and nothing is sent if the id is empty or WeChat is missing.
     */
    private void startWxLogin() {
        String appId = getConfigOrDefault("wxAppId", SdkConfig.wxAppId);
        if (TextUtils.isEmpty(appId)) {
            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_wx_login_parameter_error", "string")));
            return;
        }
        wxApi = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), appId, false);
        wxApi.registerApp(appId);
        // Shares the same API instance with the SDK entry class.
        WySDK.iwxapi = wxApi;
        boolean installed = wxApi.isWXAppInstalled();
        if (!installed){
            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_no_install_wx", "string")));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    /**
     * Inflates one method button of the given width, fills its label, icon and colour from the
     * config entry, and routes icon taps to onLoginMethodSelected with the entry's type.
     */
    private View createLoginMethodView(ResultInitSkinLogin.ConfigMap item, int width) {
        View view = LayoutInflater.from(SdkUtils.getAppContext()).inflate(SdkUtils.getResourceId("wy_login_method_item", "layout"), null);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView imageView = (ImageView) view.findViewById(SdkUtils.getResourceId("wy_login_method_iv", "id"));
        TextView method = (TextView) view.findViewById(SdkUtils.getResourceId("wy_login_method_tv", "id"));
        method.setText(item.text);
        bindMethodStyle(imageView, method, item.type, item.image, item.color);
        imageView.setOnClickListener(v -> onLoginMethodSelected(item.type));
        return view;
    }

    /**
     * Looks up the views, restores the checkbox, chooses logo or app-name title, builds the
     * ordered method lists, and registers the one-click listener. Called from onCreateView, so
     * every field it sets is ready before any click can arrive.
     */
    private void initViews(View rootView) {
        loginMethodRv = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId("wy_login_method_rv", "id"));
        // The buttons go into a new horizontal row added inside the layout container, so
        // refreshLoginMethods can clear and refill it without touching the rest of the layout.
        loginMethodContainer = new LinearLayout(SdkUtils.getAppContext());
        loginMethodContainer.setOrientation(LinearLayout.HORIZONTAL);
        loginMethodContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loginMethodRv.addView(loginMethodContainer);

        LinearLayout llContactCustomer = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId("wy_contact_customer_ll", "id"));
        rootLayout = (RelativeLayout) rootView.findViewById(SdkUtils.getResourceId("wy_fragment_fist_login_ly", "id"));
        logoIv = (ImageView) rootView.findViewById(SdkUtils.getResourceId("wy_logo_iv", "id"));
        titleTv = (TextView) rootView.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));
        contactCustomerTv = (TextView) rootView.findViewById(SdkUtils.getResourceId("wy_contact_customer_tv", "id"));
        privacySelectLl = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId("wy_user_privacy_select_ll", "id"));
        privacySelectTv = (TextView) rootView.findViewById(SdkUtils.getResourceId("wy_user_privacy_select_tv", "id"));
        agreementSelectTv = (TextView) rootView.findViewById(SdkUtils.getResourceId("wy_user_agreement_select_tv", "id"));
        privacySelectIv = (ImageView) rootView.findViewById(SdkUtils.getResourceId("wy_user_privacy_select_iv", "id"));
        agreementHitTv = (TextView) rootView.findViewById(SdkUtils.getResourceId("wy_user_agreement_select_hit_tv", "id"));
        agreementChecked = SdkConfig.isAgreementChecked;
        privacySelectIv.setImageResource(agreementChecked ? SdkUtils.getResourceId("wy_iv_select_true", "drawable") : SdkUtils.getResourceId("wy_iv_select_false", "drawable"));
        contactCustomerTv.setOnClickListener(this);
        privacySelectTv.setOnClickListener(this);
        agreementSelectTv.setOnClickListener(this);
        privacySelectIv.setOnClickListener(this);
        agreementHitTv.setOnClickListener(this);

        contactCustomerTv.setVisibility(SdkConfig.showContactCustomer ? View.VISIBLE : View.GONE);
        titleTv.setText(DeviceUtils.getAppName());
        // A non-empty logo URL replaces the app-name title with the loaded image; otherwise the
        // title is shown and skinned.
        String imageUrl = getConfigOrDefault("wyLogoImUrl", SdkConfig.logoImageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            logoIv.setVisibility(View.VISIBLE);
            titleTv.setVisibility(View.GONE);
            ImageLoader.loadImage(imageUrl, logoIv);
        } else {
            logoIv.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            ViewUtil.applyTextSkin(titleTv);
        }
        // Login method config is read from SpUtil under "wyLoginMethod"; if none is stored, both
        // lists stay null and no buttons are drawn.
        ResultInitSkinLogin login = SpUtil.getInstance().getObject("wyLoginMethod", ResultInitSkinLogin.class);
        if (login != null) {
            Map<String, ResultInitSkinLogin.ConfigMap> configByType = login.getAllLoginConfig();
            List<ResultInitSkinLogin.ConfigMap> loginConfigs = new ArrayList<>();
            for (String type : loginMethodOrder) {
                ResultInitSkinLogin.ConfigMap config = configByType.get(type);
                if (config != null) {
                    loginConfigs.add(config);
                }
            }
            // Kept as a separate copy so displayedMethods can be trimmed without losing one_click.
            loginMethods = new ArrayList<>(loginConfigs);
            displayedMethods = new ArrayList<>(loginMethods);
            // One-click login is only shown once it becomes available
            Iterator<ResultInitSkinLogin.ConfigMap> iterator = displayedMethods.iterator();
            while (iterator.hasNext()) {
                ResultInitSkinLogin.ConfigMap item = iterator.next();
                if ("one_click".equals(item.type)) {
                    iterator.remove();
                }
            }
        }
        // Deferred until the container has been laid out so getWidth returns its real size.
        loginMethodRv.post(new Runnable() {
            @Override
            public void run() {
                FirstLoginFragment.this.refreshLoginMethods();
            }
        });
        // Covers the case where one-click login was already enabled before this screen was built.
        refreshOneClick();
        ViewUtil.applySkin(rootLayout);
        ViewUtil.applyTextSkin(contactCustomerTv);
        ViewUtil.applyTextSkin(privacySelectTv);
        ViewUtil.applyTextSkin(agreementSelectTv);
        ViewUtil.applySkin(agreementHitTv);

        // Re-checks one-click availability each time the SDK reports that one-click login
        // succeeded; failures are ignored.
        WyMiddle.setOneClickLogin(new CallBackListener<String>() {
            @Override
            public void onSuccess(String result) {
                refreshOneClick();
            }

            @Override
            public void onFail(String msg) {
            }
        });
        // Only when the flag is on, it is replaced by the stored value, which defaults to true if
        // none is stored.
        if (SdkConfig.readAgreementForLogin) {
            SdkConfig.readAgreementForLogin = SpUtil.getInstance().getBoolean(agreementReadKey, true);
        }
    }

    /**
     * A config image URL wins over the built-in icon for the type; unknown types with no URL leave
     * the icon unset. A config colour wins over the skin text colour.
     */
    private void bindMethodStyle(ImageView icon, TextView title, String type, String imageUrl, String color) {
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(imageUrl, icon);
        } else {
            Integer iconResId = getLoginMethodIcon(type);
            if (iconResId != null) {
                icon.setImageResource(iconResId);
            }
        }
        if (!TextUtils.isEmpty(color)) {
            title.setTextColor(SdkUtils.parseColor(color));
        } else {
            ViewUtil.applyTextSkin(title);
        }
    }

    /**
     * Returns defVal when it is non-empty; otherwise the SpUtil value for key, or "" if that is
     * empty too. Example: defVal "" with a stored "abc" gives "abc"; defVal "x" gives "x" whatever
     * is stored.
     */
    private String getConfigOrDefault(String key, String defVal) {
        if (TextUtils.isEmpty(defVal)) {
            if (!TextUtils.isEmpty(SpUtil.getInstance().getString(key))) {
                defVal = SpUtil.getInstance().getString(key);
            } else {
                defVal = "";
            }
        }
        return defVal;
    }

    /**
     * Syncs the checkbox state first, then opens the agreement screen; showPrivacy selects the
     * privacy text through the "isUserPrivacy" argument.
     */
    private void openAgreement(boolean showPrivacy) {
        syncAgreementState();
        Fragment f = UserAgreementFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserPrivacy", showPrivacy);
        f.setArguments(bundle);
        FragmentUtil.showFragment(getFragmentManager(), f, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    /**
     * Entry point for every method button. Without the agreement ticked, it either opens the
     * agreement (when reading it is required) or shakes the checkbox row and shows a toast, then
     * stops. Rapid repeat taps are dropped. Types not listed in the switch do nothing.
     */
    private void onLoginMethodSelected(String type) {
        if (!agreementChecked) {
            if (SdkConfig.readAgreementForLogin) {
                openAgreement(false);
            } else {
                privacySelectLl.startAnimation(SdkUtils.createShakeAnimation(5));
                ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_please_check_agreement", "string")));
            }
            return;
        }
        if (SdkUtils.isRapidClick("clickLogin")) {
            return;
        }
        switch (type) {
            case "register":
                if (checkPresenter()) {
                    presenter.openAccountLogin();
                }
                break;
            case "guest":
                if (checkPresenter()) {
                    presenter.openVisitorLogin();
                }
                break;
            case "mobile":
                if (checkPresenter()) {
                    presenter.openPhoneLogin();
                }
                break;
            case "weixin":
                startWxLogin();
                break;
            case "one_click":
                // The one-key helper is used when its app id is set; otherwise the fast-login
                // manager, if its id is set; with neither, nothing happens.
                if (!TextUtils.isEmpty(SdkConfig.oneKeyLoginAppId)) {
                    OneKeyLoginHelper.getInstance().startLogin(getActivity(), this);
                } else if (!TextUtils.isEmpty(SdkConfig.fastLoginAppId)) {
                    FastLoginManager.getInstance().startLogin(getActivity(), this);
                }
                break;
            case "box":
                // Box login runs only when the given channel SDK is active; otherwise a failure
                // toast is shown.
                if (FusionUtil.getInstance().isChannelSdk("com.lorlenix.xbox.sdk.open.XBoxGameSDK")) {
                    if (checkPresenter()) {
                        try {
                            FusionUtil.getInstance().fusionXboxLogin(getActivity(), new CallBackListener<WyBoxUserInfo>() {
                                @Override
                                public void onSuccess(WyBoxUserInfo userInfo) {
                                    // On success, the box uid and token go to the presenter, which
                                    // opens the visitor register screen with them.
                                    presenter.loginBoxVisitor(userInfo.getUid(), userInfo.getToken());
                                }

                                @Override
                                public void onFail(String msg) {
                                    ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + msg);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:" + e);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")) + ",msg:非盒子渠道，请选择其他登录方式！");
                }
                break;
        }

        // Reached only when the agreement is ticked and the tap was not a repeat.
        syncAgreementState();
    }

    /**
     * Built-in icon for each known type; "box" shares the visitor icon; any other type returns
     * null.
     */
    private Integer getLoginMethodIcon(String type) {
        switch (type) {
            case "register":
                return SdkUtils.getResourceId("wy_iv_account_register", "drawable");
            case "guest":
                return SdkUtils.getResourceId("wy_iv_visitor_login", "drawable");
            case "mobile":
                return SdkUtils.getResourceId("wy_iv_phone_login", "drawable");
            case "weixin":
                return SdkUtils.getResourceId("wy_iv_wx_login", "drawable");
            case "one_click":
                return SdkUtils.getResourceId("wy_iv_one_click_login", "drawable");
            case "box":
                return SdkUtils.getResourceId("wy_iv_visitor_login", "drawable");
            default:
                return null;
        }
    }

    /**
     * Returns false, logging and showing a parameter-error toast, when no presenter has been set.
     */
    private boolean checkPresenter() {
        if (presenter == null) {
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string"))
                    + ",msg :"
                    + FirstLoginFragment.class.getSimpleName()
                    + " mPresenter is null";
            LogUtil.printLog(msg);
            ToastUtils.showLongToast(msg);
            return false;
        }
        return true;
    }

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    @Override
    public void setPresenter(FirstLoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The new presenter is not kept here; it is built with the fragment and its model before the
     * fragment is shown in the shared wy_base_fragment container.
     */
    @Override
    public void showAccountLogin(boolean showAnimation) {
        WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_is_login_view", "string")), showAnimation);
        fragment.setArguments(bundle);
        WyAccountLoginModel model = new WyAccountLoginModel();
        new AccountLoginPresenterImpl(fragment, model);
        FragmentUtil.showFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showBoxVisitorRegister(String uid, String token) {
        VisitorRegisterFragment fragment = VisitorRegisterFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("box_login_uid", uid);
        bundle.putString("box_login_token", token);
        fragment.setArguments(bundle);
        VisitorLoginModelImpl model = new VisitorLoginModelImpl();
        new VisitorLoginPresenter(fragment, model);
        FragmentUtil.showFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showWxVisitorRegister(String code) {
        VisitorRegisterFragment fragment = VisitorRegisterFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("wx_login_code", code);
        fragment.setArguments(bundle);
        VisitorLoginModelImpl model = new VisitorLoginModelImpl();
        new VisitorLoginPresenter(fragment, model);
        FragmentUtil.showFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    /**
     * Finds a locally stored visitor account and, if there is one, saves it and passes it to the
     * visitor screen; with several, the last one in cursor order wins.
     */
    @Override
    public void showVisitorLogin() {
        VisitorRegisterFragment fragment = VisitorRegisterFragment.newInstance();
        UserInfo visitorInfo = null;
        List<UserInfo> localList = presenter.getLocalAccounts();
        for (UserInfo info : localList) {
            if (info.getLoginType().equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")))) {
                visitorInfo = info;
            }
        }

        // The login type is checked again here, so only an account of the visitor type is passed
        // on.
        if (visitorInfo != null && visitorInfo.getLoginType().equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_type_visitor", "string")))) {
            SdkUtils.saveUserInfo(null, visitorInfo);
            Bundle bundle = new Bundle();
            bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), visitorInfo);
            fragment.setArguments(bundle);
        }
        VisitorLoginModelImpl model = new VisitorLoginModelImpl();
        new VisitorLoginPresenter(fragment, model);
        FragmentUtil.showFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void showPhoneLogin() {
        PhoneLoginFragment fragment = PhoneLoginFragment.newInstance();
        PhoneLoginModel model = new PhoneLoginModel();
        new PhoneLoginPresenterImpl(fragment, model);
        FragmentUtil.showFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            switchAccountPending = bundle.getBoolean("isSwitchAccount");
            // Shows the back button only in switch-account mode and only if the base class has
            // one.
            if (switchAccountPending && backButton != null) {
                backButton.setVisibility(View.VISIBLE);
                switchAccountPending = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_contact_customer_tv", "id")) {
            openForgetPwd();
        } else if (v.getId() == SdkUtils.getResourceId("wy_user_privacy_select_iv", "id") || v.getId() == SdkUtils.getResourceId("wy_user_agreement_select_hit_tv", "id")) {
            // The icon is chosen from the negated state before the flag flips, so icon and flag
            // agree afterwards.
            privacySelectIv.setImageResource(!agreementChecked ? SdkUtils.getResourceId("wy_iv_select_true", "drawable") : SdkUtils.getResourceId("wy_iv_select_false", "drawable"));
            agreementChecked = !agreementChecked;
        } else if (v.getId() == SdkUtils.getResourceId("wy_user_privacy_select_tv", "id")) {
            openAgreement(true);
        } else if (v.getId() == SdkUtils.getResourceId("wy_user_agreement_select_tv", "id")) {
            openAgreement(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(SdkUtils.getResourceId("wy_dialog_main_login", "layout"), container, false);
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is needed for the key listener below to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key's up event; all other key events pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // 取出缓存
        String code = SpUtil.getInstance().getString(wxUserInfoCodeKey, "");
        if (!TextUtils.isEmpty(code)) {
            presenter.loginByWxCode(code);
            // 取出后置空
            SpUtil.getInstance().putString(wxUserInfoCodeKey, "");
        }
    }

    /**
     * Restores one_click to the button row when one-click is enabled in config and either helper
     * with an app id reports loginEnabled. Does nothing when no method config was loaded.
     */
    public void refreshOneClick() {
        if (SdkConfig.oneClickLoginEnabled) {
            // The one-key path and the fast-login path each need their own helper's loginEnabled.
            boolean isOneClickAvailable = (!TextUtils.isEmpty(SdkConfig.oneKeyLoginAppId) && OneKeyLoginHelper.getInstance().loginEnabled)
                    || (!TextUtils.isEmpty(SdkConfig.fastLoginAppId) && FastLoginManager.getInstance().loginEnabled);
            if (isOneClickAvailable && loginMethods != null && loginMethods.size() > 0) {
                resetDisplayedMethods();
            }
        }
    }

    /**
     * Replaces the displayed list with a full copy of loginMethods and redraws the row;
     * loginMethods must be non-null.
     */
    public void resetDisplayedMethods() {
        if (displayedMethods != null && displayedMethods.size() > 0) {
            displayedMethods.clear();
        }
        displayedMethods = new ArrayList<>(loginMethods);
        refreshLoginMethods();
    }
}
