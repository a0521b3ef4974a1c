/*
 * Shows the change-password dialog for the current account and passes the entered passwords to a
 * ChangePwdPresenter, which calls back through showMsg and onPwdChanged. onCreateView inflates the
 * layout and binds every control through initViews. onActivityCreated then sets the title, which
 * needs those fields to be bound already. The finish button only calls submit once setPresenter
 * has attached a presenter. onPwdChanged always closes the login view. It then either ends the
 * session and dismisses the sidebar, or restores the sidebar. While the fragment is resumed, the
 * release of the back key is swallowed, so the dialog closes only through the close icon or a
 * result.
 */
package com.lorlenix.sdk.user.login.wyaccount.changepwd;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.GlobalConfig;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

/**
 * The view side of the change-password screen. Constructing ChangePwdPresenterImpl with this
 * fragment calls setPresenter, and until that happens a tap on finish only logs and toasts an
 * error.
 */
public class ChangePwdFragment extends BaseFragment implements ChangePwdView, View.OnClickListener {

    /**
     * False means the field is masked. Each flag flips after every tap on its eye icon, so the
     * icon, the transformation method and the flag stay in step only if the field starts masked.
     */
    private boolean oldPwdVisible = false;
    private boolean newPwdVisible = false;

    // 修改密码布局
    private LinearLayout llChangePwd;
    //修改密码关闭
    private ImageView wyCloseChangePwdIv;
    /**
     * Bound only so that initViews can hide it. This screen has no visible back control.
     */
    private ImageView backiv;
    // 标题
    private TextView wyTitleTv;
    // 账号
    private TextView wyAccountTv;
    // 密码
    private EditText wyOldPwdTv;
    private EditText wyNewPwdTv;
    // 明文
    private ImageView ivNewPwdUnLook;
    private ImageView ivOldPwdUnLook;
    private Button wyFinishBtn;
    // Presenter
    private ChangePwdPresenter mPresenter;

    /**
     * Returns a bare instance with no arguments. The presenter is attached later through
     * setPresenter.
     */
    public static ChangePwdFragment newInstance() {
        return new ChangePwdFragment();
    }

    @Override
    public void setPresenter(ChangePwdPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 修改密码回调
     *
     * @param isSuccess
     */
    @Override
    public void onPwdChanged(boolean isSuccess) {
        // Runs on every outcome, including the close icon (which passes false), so the dialog
        // always disappears before the sidebar is handled.
        WyMiddle.removeLoginView(true, null, "");
        if (isSuccess) {
            // After a successful change the session is ended and the sidebar dismissed. A failed
            // or cancelled change only restores the sidebar.
            WySDK.logout(getActivity());
            CenterMagnetView.dismissSidebar();
        } else {
            CenterMagnetView.restoreSidebar();
        }
    }

    @Override
    public String getNewPwd() {
        // Trimmed, so "  abc123 " reaches the presenter as "abc123". The presenter's
        // minimum-length check and the hash both use the trimmed value.
        return wyNewPwdTv.getText().toString().trim();
    }

    @Override
    public String getOldPwd() {
        // Trimmed the same way as the new password, so surrounding spaces are never part of the
        // old password that gets hashed and sent.
        return wyOldPwdTv.getText().toString().trim();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int res;
        // 设置标题
        res = SdkUtils.getResourceId("wy_change_pwd_title", "string");
        // wyTitleTv is non-null here only because onCreateView, which runs before
        // onActivityCreated, has already called initViews.
        wyTitleTv.setText(getString(res));
    }

    @Override
    public void onClick(View v) {
        // 完成
        if (v.getId() == SdkUtils.getResourceId("wy_finish_btn", "id")) {
            if (checkPresenter()) {
                // A null presenter makes checkPresenter report the error, and nothing is
                // submitted.
                mPresenter.submit();
            }
        }
        //关闭
        else if (v.getId() == SdkUtils.getResourceId("wy_close_change_pwd_iv", "id")) {
            // 关闭弹窗
            onPwdChanged(false);
        }
        // 显示密码
        else if (v.getId() == SdkUtils.getResourceId("wy_iv_psd_un_look", "id")) {
            // The first tap shows the "look" drawable and switches to
            // HideReturnsTransformationMethod to reveal the text. The next tap switches back to
            // the "unlook" drawable and PasswordTransformationMethod.
            if (!newPwdVisible) {
                ivNewPwdUnLook.setImageResource(SdkUtils.getResourceId("wy_iv_psd_look", "drawable"));
                wyNewPwdTv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ivNewPwdUnLook.setImageResource(SdkUtils.getResourceId("wy_iv_psd_unlook", "drawable"));
                wyNewPwdTv.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            newPwdVisible = !newPwdVisible;
        }
        // 显示密码
        else if (v.getId() == SdkUtils.getResourceId("wy_iv_old_psd_un_look", "id")) {
            // Same toggle as the new-password field, kept independently through oldPwdVisible.
            if (!oldPwdVisible) {
                ivOldPwdUnLook.setImageResource(SdkUtils.getResourceId("wy_iv_psd_look", "drawable"));
                wyOldPwdTv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ivOldPwdUnLook.setImageResource(SdkUtils.getResourceId("wy_iv_psd_unlook", "drawable"));
                wyOldPwdTv.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            oldPwdVisible = !oldPwdVisible;
        }

    }

    @Override
    public void showMsg(String string) {
        // Every presenter message, including server error text, is shown as a long toast.
        ToastUtils.showLongToast(string);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int res = SdkUtils.getResourceId("wy_dialog_change_pwd", "layout");
        View view = inflater.inflate(res, container, false);
        // 根布局的触摸事件交给本 Fragment 处理
        view.setOnTouchListener(this);
        // Must run before the view is returned, since onActivityCreated and onClick use the bound
        // fields without null checks.
        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置 View 可接受焦点
        getView().setFocusableInTouchMode(true);
        // The root view takes focus so that its key listener below receives key events.
        getView().requestFocus();
        // Only ACTION_UP of KEYCODE_BACK is consumed. The down event and all other keys return
        // false and pass on.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 拦截 back 键抬起事件
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 初始化各个控件
     *
     * @param view
     */
    private void initViews(View view) {
        // Each control is looked up by resource name at runtime, so a renamed id in the layout
        // leaves its field null, and the listener and adapt calls below would then throw.
        int id;
        // Start registering the controls ~
        id = SdkUtils.getResourceId("wy_change_pwd_ll", "id");
        llChangePwd = view.findViewById(id);
        id = SdkUtils.getResourceId("wy_title_tv", "id");
        wyTitleTv = view.findViewById(id);
        id = SdkUtils.getResourceId("wy_account_tv", "id");
        wyAccountTv = view.findViewById(id);
        id = SdkUtils.getResourceId("wy_old_pwd_tv", "id");
        wyOldPwdTv = view.findViewById(id);
        id = SdkUtils.getResourceId("wy_new_pwd_tv", "id");
        wyNewPwdTv = view.findViewById(id);
        id = SdkUtils.getResourceId("wy_iv_psd_un_look", "id");
        ivNewPwdUnLook = view.findViewById(id);
        id = SdkUtils.getResourceId("wy_iv_old_psd_un_look", "id");
        ivOldPwdUnLook = view.findViewById(id);
        id = SdkUtils.getResourceId("wy_finish_btn", "id");
        wyFinishBtn = view.findViewById(id);
        //关闭
        id = SdkUtils.getResourceId("wy_close_change_pwd_iv", "id");
        wyCloseChangePwdIv = view.findViewById(id);
        //后退
        id = SdkUtils.getResourceId("wy_back_iv", "id");
        backiv = view.findViewById(id);
        // Hidden unconditionally, so no back navigation is offered from this dialog.
        backiv.setVisibility(View.GONE);

        // The close icon, the finish button and both eye icons all route to onClick, which tells
        // them apart by resolved id.
        wyCloseChangePwdIv.setOnClickListener(this);

        wyFinishBtn.setOnClickListener(this);
        ivNewPwdUnLook.setOnClickListener(this);
        ivOldPwdUnLook.setOnClickListener(this);
        // Only the new-password field gets this focus-loss behaviour; the old-password field does
        // not.
        MarqueTextView.hideInputOnFocusLost(wyNewPwdTv);
        // Load current account ~
        String account = GlobalConfig.userName;
        wyAccountTv.setText(account);
        ViewUtil.adaptLayout(llChangePwd);
        ViewUtil.adaptButton(wyFinishBtn);
    }

    /**
     * 检测 Presenter 是否被初始化
     */
    private boolean checkPresenter() {
        // With no presenter, both the log and the toast show the wy_parameter_error text followed
        // by ",msg :ChangePwdFragment mPresenter is null".
        if (mPresenter == null) {
            int res = SdkUtils.getResourceId("wy_parameter_error", "string");
            String string = SdkUtils.getStringById(res);
            string += "," + "msg :" + ChangePwdFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.error(string);
            ToastUtils.showLongToast(string);
            return false;
        }
        return true;
    }

    @Override
    public void goBack() {
        // Pops the top entry of this fragment's manager back stack.
        getFragmentManager().popBackStack();
    }

}
