/*
 * Runs the phone-based password reset screen: the user enters a phone number, an SMS code and a
 * new password, and clicks are handed to the presenter. The presenter reads the inputs back
 * through getPhone, getCode and getNewPassword, and answers through showMsg, showCountDown and
 * showAccountInfo. After a successful reset the entry form is hidden and the account, the new
 * password and a return-to-login button are shown. A phone number passed in the arguments is read
 * in onCreate and copied into the field in onActivityCreated, after onCreateView has bound the
 * views. The presenter must be attached through setPresenter before any click, or hasPresenter
 * reports an error instead of acting.
 */
package com.lorlenix.sdk.user.login.phone.recover;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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

import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.user.login.wyaccount.AccountLoginPresenterImpl;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountLoginModel;
import com.lorlenix.sdk.user.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

public class RecoverPwdFragment extends BaseFragment implements RecoverPwdView, View.OnClickListener {

    /**
     * Set through setPresenter; RecoverPwdPresenterImpl's constructor calls it, so building that
     * presenter is enough to attach it.
     */
    private RecoverPwdPresenter presenter;

    //手机号
    private EditText phoneEdit;

    //验证码
    private EditText codeEdit;

    //新密码输入框
    private EditText pwdEdit;

    //眼睛图标
    private ImageView togglePwdIcon;
    //标记当前状态是否为显示密码状态
    private boolean pwdVisible = false;

    //获取验证码
    private Button getCodeBtn;

    //倒计时的分割线
    private View splitLine;

    //完成按钮
    private Button finishBtn;

    //重新登陆按钮
    private Button returnLoginBtn;

    //父界面的整体布局
    private LinearLayout recoverPwdLayout;
    private LinearLayout phoneNumLayout;
    private LinearLayout pwdLayout;
    private LinearLayout verificationCodeLayout;

    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;

    //账号
    private TextView accountText;

    //密码
    private TextView passwordText;

    /**
     * Null until showAccountInfo stores the reset account; goBackLogin passes it on so the login
     * screen can be prefilled.
     */
    private String account;

    //倒计时秒数
    private int countDownSeconds = 60;

    /**
     * Phone number taken from the fragment arguments in onCreate; null when there are no arguments
     * or the key is absent, in which case the field stays empty.
     */
    private String phoneNum;

    public static RecoverPwdFragment newInstance() {
        RecoverPwdFragment fragment = new RecoverPwdFragment();
        return fragment;
    }

    @Override
    public void setPresenter(RecoverPwdPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds a fresh login fragment in login mode with the reset account, pairs it with a new
     * model and presenter, and replaces this screen in the wy_base_fragment container. The
     * presenter object is not stored here; it only receives the view and model.
     */
    private void goBackLogin(){
        WyAccountRegisterOrLoginFragment view = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // Bundle keys are themselves read from string resources, so the login fragment must look
        // them up through the same resource names to find these values.
        bundle.putBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_is_login_view","string")),true);
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_wk_account","string")),account);
        view.setArguments(bundle);
        WyAccountLoginModel model = new WyAccountLoginModel();
        new AccountLoginPresenterImpl(view, model);
        FragmentUtil.showFragment(getFragmentManager(), view, SdkUtils.getResourceId("wy_base_fragment","id"));
    }

    @Override
    public void showAccountInfo(String account, String password) {
        // Kept so the return-to-login button can pass the account on.
        this.account = account;

        //隐藏部分控件，显示部分控件
        finishBtn.setVisibility(View.GONE);
        phoneNumLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        verificationCodeLayout.setVisibility(View.GONE);

        accountLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        returnLoginBtn.setVisibility(View.VISIBLE);

        accountText.setText(account);
        passwordText.setText(password);

    }

    @Override
    public void goBack() {
        // Pops the back stack, returning to whatever screen was shown before this one.
        getFragmentManager().popBackStack();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showLongToast(msg);
    }

    @Override
    public void showCountDown() {
        // 把获取验证码按钮变为倒计时分割线
        splitLine.setVisibility(View.VISIBLE);
        // Disabling the button stops further code requests until the countdown ends and
        // resetGetCodeButton enables it again.
        getCodeBtn.setEnabled(false);
        getCodeBtn.setTextColor(Color.BLACK);
        getCodeBtn.setBackgroundColor(Color.WHITE);
        getCodeBtn.setText(countDownSeconds + "");

        // 倒计时的时候 内容和按钮之间的间距变小
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) getCodeBtn.getLayoutParams();
        // The width is saved before it is changed, so resetGetCodeButton can put it back; it is
        // final so the anonymous timer can capture it.
        final int originalWidth = mParams.width;
        mParams.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_count_down_width","dimen"));
        // The width is edited on the existing LayoutParams object, so requestLayout is needed
        // before the new width is measured.
        getCodeBtn.requestLayout();

        // Counts down 60000 ms in 1000 ms steps; each tick shows the whole seconds left,
        // truncated, so 59400 ms shows "59". onFinish undoes the countdown look.
        CountDownTimer countDownTimer = new CountDownTimer(countDownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                resetGetCodeButton(originalWidth);
            }
        };
        countDownTimer.start();

    }

    /**
     * 恢复获取验证码按钮
     *
     * @param originalWidth 获取验证码按钮原始宽度
     */
    private void resetGetCodeButton(int originalWidth) {
        getCodeBtn.setEnabled(true);
        LinearLayout.LayoutParams reSetParams = (LinearLayout.LayoutParams) getCodeBtn.getLayoutParams();
        reSetParams.width = originalWidth;
        getCodeBtn.setBackground(SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_shape_btn_blue_bg","drawable")));
        ViewUtil.applyButtonStyle(getCodeBtn);
        getCodeBtn.setTextColor(Color.WHITE);
        getCodeBtn.requestLayout();
        getCodeBtn.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_send_verification_code","string")));
        splitLine.setVisibility(View.GONE);
    }

    @Override
    public String getPhone() {
        // Input is trimmed, so a field holding only spaces reads as "" and fails the presenter's
        // checks.
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return codeEdit.getText().toString().trim();
    }

    @Override
    public String getNewPassword() {
        return pwdEdit.getText().toString().trim();
    }


    /**
     * phoneEdit is already bound here because onCreateView runs before onActivityCreated; the
     * field is only filled when a number was passed in.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneEdit.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up at run time, so they are not constants and cannot be switch
        // labels; an if/else chain compares them instead.
        if (v.getId() == SdkUtils.getResourceId("wy_finish_btn","id")) {
            if (hasPresenter()) {
                presenter.submit();
            }
        } else if (v.getId() == SdkUtils.getResourceId("wy_return_login_btn","id")) {// 立即登陆按钮
            goBackLogin();
        }  else if(v.getId()==SdkUtils.getResourceId("wy_get_verification_code_btn","id")){// 获取验证码按钮
            if(hasPresenter()){
                presenter.requestSmsCode();
            }
        }else if(v.getId() == SdkUtils.getResourceId("wy_iv_psd_un_look","id")){// 切换明文/密文显示密码，默认是密文显示
            // Masked to plain text, or plain text back to masked, with the icon kept in step; the
            // flag is flipped only after the new state is applied.
            if(!pwdVisible){
                togglePwdIcon.setImageResource(SdkUtils.getResourceId("wy_iv_psd_look","drawable"));
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }else {
                togglePwdIcon.setImageResource(SdkUtils.getResourceId("wy_iv_psd_unlook","drawable"));
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdVisible = !pwdVisible;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment comes from newInstance and no arguments were set,
        // so the phone number is then left null.
        if(getArguments() != null){
            phoneNum = getArguments().getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_phone_num","string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(SdkUtils.getResourceId("wy_dialog_recover_pwd","layout"), container, false);
        // This class implements only OnClickListener, so the touch listener it passes here comes
        // from BaseFragment.
        root.setOnTouchListener(this);
        bindViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 消费返回键的抬起事件
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==  KeyEvent.ACTION_UP);
            }
        });
    }

    /**
     * Guards every presenter call from onClick; when no presenter is attached it logs the problem,
     * shows it as a toast and returns false.
     */
    private boolean hasPresenter() {
        if (presenter == null) {
            String detailMsg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error","string")) + ",msg :" + RecoverPwdFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.logError(detailMsg);
            ToastUtils.showLongToast(detailMsg);
            return false;
        }
        return true;
    }

    /**
     * Must run before any presenter callback, because every view field it assigns is used by
     * showCountDown, showAccountInfo and the getters.
     */
    private void bindViews(View rootView) {
        //父界面的整体布局
        recoverPwdLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId("wy_recover_pwd_ll","id"));
        TextView titleText = (TextView) rootView.findViewById(SdkUtils.getResourceId("wy_title_tv","id"));
        phoneNumLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId("wy_enter_phone_num_ll","id"));
        pwdLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId("wy_enter_pwd_ll","id"));
        verificationCodeLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId("wy_enter_verification_code_ll","id"));

        accountLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId("wy_account_ll","id"));
        passwordLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId("wy_wy_password_ll","id"));
        togglePwdIcon = (ImageView) rootView.findViewById(SdkUtils.getResourceId("wy_iv_psd_un_look","id"));
        pwdEdit = (EditText) rootView.findViewById(SdkUtils.getResourceId("wy_pwd_et","id"));

        returnLoginBtn = (Button) rootView.findViewById(SdkUtils.getResourceId("wy_return_login_btn","id"));
        finishBtn = (Button) rootView.findViewById(SdkUtils.getResourceId("wy_finish_btn","id"));

        phoneEdit = (EditText) rootView.findViewById(SdkUtils.getResourceId("wy_phone_num_et","id"));
        codeEdit = (EditText) rootView.findViewById(SdkUtils.getResourceId("wy_verification_code_et","id"));
        getCodeBtn = (Button) rootView.findViewById(SdkUtils.getResourceId("wy_get_verification_code_btn","id"));
        splitLine = rootView.findViewById(SdkUtils.getResourceId("wy_split_line_view","id"));

        accountText = (TextView) rootView.findViewById(SdkUtils.getResourceId("wy_account_tv","id"));
        passwordText = (TextView) rootView.findViewById(SdkUtils.getResourceId("wy_password_tv","id"));

        // These four listeners all lead to onClick, which tells the controls apart by view id.
        returnLoginBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        togglePwdIcon.setOnClickListener(this);

        MarqueTextView.hideInputOnFocusLost(pwdEdit);
        MarqueTextView.hideInputOnFocusLost(codeEdit);

        ViewUtil.applyLayoutStyle(recoverPwdLayout);//整体布局
        ViewUtil.applyButtonStyle(getCodeBtn);
        ViewUtil.applyButtonStyle(finishBtn);//完成按钮
        ViewUtil.applyButtonStyle(returnLoginBtn);
    }

}
