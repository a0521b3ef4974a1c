/*
 * Hosts the whole login flow in one dialog: it implements LoginView and swaps screen fragments
 * into the wy_base_fragment container of its layout, building a presenter and model for the
 * screens that need them. Callers get the shared instance from getInstance and call show with a
 * numeric openType string; onCreate then builds a LocalLoginModel and a LoginPresenterImpl, and
 * handleOpenType maps the type to a presenter call that comes back as one of the show methods.
 * Success, failure and parameter errors all end through WyMiddle.removeLoginView, and onRemove
 * dismisses and drops the shared instance.
 */
package com.lorlenix.sdk.user.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseDialogFragment;
import com.lorlenix.sdk.base.GlobalConfig;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.user.login.first.FirstLoginFragment;
import com.lorlenix.sdk.user.login.first.FirstLoginModel;
import com.lorlenix.sdk.user.login.first.FirstLoginPresenterImpl;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.phone.bind.BindPhoneFragment;
import com.lorlenix.sdk.user.login.phone.bind.BindPhonePresenterImpl;
import com.lorlenix.sdk.user.login.phone.bind.BindPhoneRemoteModel;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.user.login.second.select.AccountSelectModel;
import com.lorlenix.sdk.user.login.second.select.SwitchLoginAccountFragment;
import com.lorlenix.sdk.user.login.second.select.SwitchLoginPresenterImpl;
import com.lorlenix.sdk.user.login.wyaccount.changepwd.ChangePwdFragment;
import com.lorlenix.sdk.user.login.wyaccount.changepwd.ChangePwdModel;
import com.lorlenix.sdk.user.login.wyaccount.changepwd.ChangePwdPresenterImpl;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;

public class LoginViewDialogFrame extends BaseDialogFragment implements LoginView {

    public static boolean sDismissed = false;

    // 是否可以取消
    public static boolean sCancelable = true;

    /**
     * Set by LoginPresenterImpl's constructor through setPresenter, and null until handleOpenType
     * builds one, which is what hasPresenter checks.
     */
    private LoginPresenter presenter;

    // 单例模式
    private static volatile LoginViewDialogFrame instance;
    // Handler 处理器
    private Handler handler = new Handler();

    // 自动登录任务：检查 Token
    private Runnable autoLoginTask = new Runnable() {
        @Override
        public void run() {
            // presenter is read when the task runs, not when it is posted.
            presenter.checkToken();
        }
    };

    private String openType = "";

    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void finishLogin(boolean isSuccess, UserInfo userInfo, String msg) {
        // Every exit, success or error, goes through here to WyMiddle.removeLoginView.
        WyMiddle.removeLoginView(isSuccess, userInfo, msg);
    }

    @Override
    public void showFirstLogin() {

        // 显示首次登录界面
        FirstLoginFragment fragment = FirstLoginFragment.newInstance();
        new FirstLoginPresenterImpl(fragment, new FirstLoginModel());
        // 添加片段
        showChildFragment(fragment);
    }

    @Override
    public void showAskBindAccount(UserInfo userInfo) {

        // 显示绑定账号界面
        AskBindPhoneFragment fragment = new AskBindPhoneFragment();
        // 给片段传递数据
        Bundle data = new Bundle();
        // The bundle key is a string resource value rather than a literal; a null userInfo from
        // openAskBindPhone is stored as is.
        data.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        fragment.setArguments(data);

        // 添加片段
        showChildFragment(fragment);
    }

    @Override
    public void showSwitchAccount(UserInfo userInfo) {

        // 显示选择账号账号界面
        SwitchLoginAccountFragment fragment = SwitchLoginAccountFragment.newInstance();

        // 给片段传递数据
        Bundle data = new Bundle();
        // Uses the same key as the other screens; calls from LoginPresenterImpl always pass an
        // account that is not null here.
        data.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        fragment.setArguments(data);

        // 切换账号数据层
        AccountSelectModel selectModel = new AccountSelectModel();
        // 切换账号逻辑
        new SwitchLoginPresenterImpl(fragment, selectModel);

        // 添加片段
        showChildFragment(fragment);
    }

    @Override
    public void showChangePwd() {

        // 显示修改密码界面
        ChangePwdFragment fragment = ChangePwdFragment.newInstance();

        // 修改密码数据层
        ChangePwdModel changePwdModel = new ChangePwdModel();
        // 修改密码逻辑
        new ChangePwdPresenterImpl(fragment, changePwdModel);

        // 添加片段
        showChildFragment(fragment);

    }

    @Override
    public void showRealName(UserInfo userInfo) {

        // Unlike most screens, RealNameFragment gets no presenter here; it only receives the
        // account.
        RealNameFragment fragment = new RealNameFragment();
        // 给片段传递数据
        Bundle data = new Bundle();
        data.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        fragment.setArguments(data);

        // 添加片段
        showChildFragment(fragment);

    }

    @Override
    public void showBindPhone() {


        // 显示绑定手机号码界面
        BindPhoneFragment fragment = BindPhoneFragment.newInstance();

        // 构建用户信息
        UserInfo userInfo = new UserInfo(GlobalConfig.userId, GlobalConfig.userName, "",
                GlobalConfig.userToken, "", "",
                System.currentTimeMillis()
        );

        // 给片段传递数据
        Bundle data = new Bundle();
        // This account info is built from the current user (GlobalConfig), not from the local
        // account store; the fields passed as "" are left empty.
        data.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        data.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_result_action", "string")), "none");
        fragment.setArguments(data);

        // 绑定手机号码数据层
        BindPhoneRemoteModel bindPhoneRemoteModel = new BindPhoneRemoteModel();
        // 绑定手机号码逻辑
        new BindPhonePresenterImpl(fragment, bindPhoneRemoteModel);

        // 添加片段
        showChildFragment(fragment);

    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showLongToast(msg);
    }

    /**
     * Left empty: this dialog has no loading view of its own, so the presenter's calls have no
     * effect here.
     */
    @Override
    public void hideLoading() {

    }

    /**
     * Dismisses the shared instance, which need not be this object, and clears it so the next
     * getInstance creates a new dialog.
     */
    public void onRemove() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }


    @Override
    public void startAutoLogin() {
        // Posting with a delay of 0 moves checkToken to a later pass of the Handler's message
        // queue, after the current callback, such as onCreate, has returned.
        if (hasPresenter()) {
            // 延迟 0秒执行
            handler.postDelayed(autoLoginTask, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created; STYLE_NO_FRAME leaves the window's look
        // to the wy_transparent_theme style.
        setStyle(BaseDialogFragment.STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme", "style"));
        // openType is set by show() and kept in the saved state, so a dialog the system recreates
        // takes it back and stands in for the old instance; an instance created any other way
        // still has "" and takes the error branch.
        if (savedInstanceState != null) {
            openType = savedInstanceState.getString("openType", "");
            instance = this;
        }
        // Presenter setup and the first screen happen in onCreate, so each creation, recreation
        // included, builds a new model and presenter.
        if (!TextUtils.isEmpty(openType)) {
            handleOpenType(openType);
        } else {
            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")) + ",msg:openType is null");
            LogUtil.error("登录参数异常：openType is null.");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("openType", openType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(SdkUtils.getResourceId("wy_dialog_login", "layout"), container, false);
        // The translucent background is only applied when the fragment shows as a dialog with a
        // window and SdkConfig.translucentBackground is set; otherwise the theme's background
        // stays.
        if (getShowsDialog() && getDialog() != null && getDialog().getWindow() != null) {
            if (SdkConfig.translucentBackground) {
                getDialog().getWindow().setBackgroundDrawableResource(SdkUtils.getResourceId("wy_translucence", "color"));
            }
        }
        return rootView;
    }


    /**
     * 显示子元素层
     *
     * @param fragment 要显示的片段
     */
    private void showChildFragment(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes any screen already in the container, so one login screen shows at a
        // time; commit throws IllegalStateException if called after the dialog's state has been
        // saved.
        transaction.replace(SdkUtils.getResourceId("wy_base_fragment", "id"), fragment);
        transaction.commit();
    }


    /**
     * 获取 LoginViewDialogFrame 实例
     *
     * @return LoginViewDialogFrame 单例
     */
    public static LoginViewDialogFrame getInstance() {

        // Double-checked locking on the volatile field: the first read avoids locking once an
        // instance exists, and the second check keeps two threads from both creating one.
        if (instance == null) {

            synchronized (LoginViewDialogFrame.class) {

                if (instance == null) {

                    instance = new LoginViewDialogFrame();
                }
            }
        }


        return instance;
    }


    /**
     * 显示登录框
     *
     * @param openType   打开方式
     * @param cancelable 是否可以取消
     */
    public void show(Activity activity, String openType, boolean cancelable) {

        // openType is set on this object, but the dialog shown is the shared instance; calling
        // show on the result of getInstance makes them the same.
        this.openType = openType;
        sCancelable = cancelable;

        if (activity != null) {
            instance.show(activity.getFragmentManager(), openType);
            // openType also serves as the fragment tag, and the dialog is made non-cancelable
            // whatever the cancelable argument, which is stored in sCancelable.
            instance.setCancelable(false);
        }
        else {
            // 登录参数异常
            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")) + ",msg:activity is null");
            LogUtil.error("登录参数异常：activity is null.");
        }

    }

    private void handleOpenType(String openType) {
        // 初始化数据层
        LocalLoginModel model = new LocalLoginModel();
        // The constructor calls setPresenter on this view, which is how presenter is set before
        // hasPresenter runs.
        new LoginPresenterImpl(this, model);
        // 根据打开方式显示对应界面
        if (hasPresenter()) {
            if (!TextUtils.isEmpty(openType)) {
                // openType must be a decimal integer string; "2", for example, reaches
                // openChangePwd and then showChangePwd. A non-numeric value makes parseInt throw
                // NumberFormatException, and values outside 0 to 5 close the view with a parameter
                // error.
                switch (Integer.parseInt(openType)) {
                    case 0:
                        presenter.start();
                        break;
                    case 1:
                        presenter.openSwitchAccount();
                        break;
                    case 2:
                        presenter.openChangePwd();
                        break;
                    case 3:
                        presenter.openBindPhone();
                        break;
                    case 4:
                        presenter.openRealName();
                        break;
                    case 5:
                        presenter.openAskBindPhone();
                        break;
                    default:
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")) + ",msg:" + "openType is not defined");
                        WyMiddle.removeLoginView(false, null, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")) + ",msg:" + "openType is not defined");
                        break;
                }
            } else {
                ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")) + ",msg:" + "openType is null");
                WyMiddle.removeLoginView(false, null, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")) + ",msg:" + "openType is null");
            }
        } else {
            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")) + ",msg:" + "mPresenter is null");
            WyMiddle.removeLoginView(false, null, SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_parameter_error", "string")) + ",msg:" + "mPresenter is null");
        }
    }

    private boolean hasPresenter() {
        if (presenter == null) {
            // On a missing presenter the error is toasted and the login is closed as failed, so
            // callers only need to stop when false is returned.
            String errorMsg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + "," + "msg :" + LoginViewDialogFrame.class.getSimpleName() +
                    " mPresenter is null";
            ToastUtils.showLongToast(errorMsg);
            finishLogin(false, null, errorMsg);
            return false;
        } else {
            return true;
        }
    }


}
