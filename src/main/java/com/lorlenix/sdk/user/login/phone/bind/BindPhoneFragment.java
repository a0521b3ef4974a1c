/*
 * Collects a phone number and an SMS code, and drives the bind through a BindPhonePresenter that
 * must arrive through setPresenter before any button acts. The presenter calls back into this
 * view: startCountDown after a code is sent, showMsg for errors, and onBindSuccess after binding.
 * Success, or the close button, leads to proceedToNextStep. That step shows the real-name screen
 * or closes the login view, depending on SdkConfig.loginActionType and
 * UserCenterSidebarFrameLayout.bindPhoneFlag. The close button is hidden whenever the action type
 * contains "mobile_must".
 */
package com.lorlenix.sdk.user.login.phone.bind;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.GlobalConfig;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

public class BindPhoneFragment extends BaseFragment implements BindPhoneView, View.OnClickListener {
    private TextView titleText;
    private Button getCodeButton;
    private Button finishButton;
    private ImageView closeButton;
    private View splitLine;
    private EditText phoneEditText;
    private EditText codeEditText;
    private UserInfo accountInfo;
    private BindPhonePresenter presenter;
    private ImageView backIcon;
    private LinearLayout contentLayout;
    /**
     * Length of the resend wait in seconds. The timer runs countDownSeconds * 1000 ms and ticks
     * every 1000 ms.
     */
    private int countDownSeconds = 60;

    /**
     * Undoes startCountDown. It re-enables the button, restores the width captured there, puts
     * white text on blue and offers a re-send.
     */
    private void resetGetCodeButton(int width) {
        this.getCodeButton.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getCodeButton.getLayoutParams();
        // width is the value startCountDown saved before it narrowed the button, and requestLayout
        // below applies it.
        layoutParams.width = width;
        this.getCodeButton.setBackground(SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_shape_btn_blue_bg", "drawable")));
        ViewUtil.styleButton(this.getCodeButton);
        this.getCodeButton.setTextColor(Color.WHITE);
        this.getCodeButton.requestLayout();
        this.getCodeButton.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_send_verification_code", "string")));
        // Hides the divider that startCountDown made visible.
        this.splitLine.setVisibility(View.GONE);
    }

    private void initViews(View view) {
        this.titleText = view.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));
        this.getCodeButton = view.findViewById(SdkUtils.getResourceId("wy_get_verification_code_btn", "id"));
        this.finishButton = view.findViewById(SdkUtils.getResourceId("wy_finish_btn", "id"));
        this.splitLine = view.findViewById(SdkUtils.getResourceId("wy_split_line_view", "id"));
        this.closeButton = view.findViewById(SdkUtils.getResourceId("wy_close_bing_phone_iv", "id"));
        this.phoneEditText = view.findViewById(SdkUtils.getResourceId("wy_phone_num_et", "id"));
        this.codeEditText = view.findViewById(SdkUtils.getResourceId("wy_verification_code_et", "id"));
        this.contentLayout = view.findViewById(SdkUtils.getResourceId("wy_fragment_bind_phone_ly", "id"));
        this.finishButton.setOnClickListener(this);
        this.getCodeButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        MarqueTextView.hideInputOnFocusLost(this.codeEditText);
        // When the number is mandatory, hiding close takes away this screen's button for skipping
        // the bind.
        if (SdkConfig.loginActionType.contains("mobile_must")) {
            this.closeButton.setVisibility(View.GONE);
        }
        // backIcon may be absent from this layout, so onActivityCreated checks it for null before
        // hiding it.
        this.backIcon = view.findViewById(SdkUtils.getResourceId("wy_back_iv", "id"));
        ViewUtil.styleContainer(this.contentLayout);
        ViewUtil.styleButton(this.getCodeButton);
        ViewUtil.styleButton(this.finishButton);
    }

    /**
     * Guards every presenter call. The presenter arrives only through setPresenter, normally from
     * BindPhonePresenterImpl's constructor. A fragment made with newInstance alone logs and toasts
     * a parameter error instead of acting.
     */
    private boolean checkPresenter() {
        if (this.presenter != null) {
            return true;
        }
        String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + BindPhoneFragment.class.getSimpleName() + " mPresenter is null";
        LogUtil.error(msg);
        ToastUtils.showLongToast(msg);
        return false;
    }

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    private void proceedToNextStep() {
        // When binding started from the user-center sidebar (bindPhoneFlag true), any real-name
        // step is skipped and the code goes straight to closeLoginView, which then restores the
        // sidebar.
        if (!UserCenterSidebarFrameLayout.bindPhoneFlag && !TextUtils.isEmpty(SdkConfig.loginActionType)) {
            char c = 65535;
            switch (SdkConfig.loginActionType) {
                case "mobile&real_name":
                    c = 0;
                    break;
                case "mobile_must&real_name":
                    c = 1;
                    break;
                case "mobile&real_name_must":
                    c = 2;
                    break;
                case "mobile_must&real_name_must":
                    c = 3;
                    break;
            }
            // The real_name half sets the flag. "mobile&real_name" and "mobile_must&real_name"
            // give an optional step, and the two "real_name_must" values give a forced one. Any
            // other value, such as plain "mobile_must", closes the login view as a success.
            if (c == 0 || c == 1) {
                showRealNameFragment(this.accountInfo, false);
                return;
            } else if (c == 2 || c == 3) {
                showRealNameFragment(this.accountInfo, true);
                return;
            }
        }
        closeLoginView(true, this.accountInfo, "");
    }

    /**
     * The presenter calls this after the server accepts an SMS request. Disabling the button stops
     * a second request until the timer ends. Example: the label starts at "60", and a tick with
     * 59,980 ms left shows 59 because integer division drops the remainder. onFinish then restores
     * the original width and style.
     */
    @Override
    public void startCountDown() {
        this.splitLine.setVisibility(View.VISIBLE);
        this.getCodeButton.setEnabled(false);
        // While disabled, the button shows black text on a white background.
        this.getCodeButton.setTextColor(Color.BLACK);
        this.getCodeButton.setBackgroundColor(Color.WHITE);
        this.getCodeButton.setText(this.countDownSeconds + "");
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.getCodeButton.getLayoutParams();
        // Saved before the width is replaced, so onFinish can put it back.
        final int originalWidth = layoutParams.width;
        layoutParams.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_count_down_width", "dimen"));
        this.getCodeButton.requestLayout();
        new CountDownTimer(this.countDownSeconds * 1000, 1000) {
            @Override
            public void onFinish() {
                BindPhoneFragment.this.resetGetCodeButton(originalWidth);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                BindPhoneFragment.this.getCodeButton.setText((millisUntilFinished / 1000) + "");
            }
        }.start();
    }

    public void showRealNameFragment(UserInfo userInfo, boolean isCoerce) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        bundle.putBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(bundle);
        FragmentUtil.showFragment(getFragmentManager(), realNameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void setPresenter(BindPhonePresenter bindPhonePresenter) {
        this.presenter = bindPhonePresenter;
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showLongToast(msg);
    }

    public void closeLoginView(boolean isSuccess, UserInfo userInfo, String msg) {
        WyMiddle.removeLoginView(isSuccess, userInfo, msg);
        // The sidebar is brought back after the login view is removed only when binding started
        // from the sidebar.
        if (UserCenterSidebarFrameLayout.bindPhoneFlag) {
            CenterMagnetView.restoreSidebar();
        }
    }

    @Override
    public String getPhoneNumber() {
        // Trimmed before the presenter checks it with SdkUtils.isPhoneNumber.
        return this.phoneEditText.getText().toString().trim();
    }

    @Override
    public String getVerificationCode() {
        return this.codeEditText.getText().toString().trim();
    }

    @Override
    public void onBindSuccess() {
        // Flags the user center to refresh on its next resume, then moves on to the next step.
        UserCenterSidebarFrameLayout.refreshOnResume = true;
        proceedToNextStep();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setText with an int treats it as a string resource id, so the title comes from the
        // wy_bind_phone string.
        this.titleText.setText(SdkUtils.getResourceId("wy_bind_phone", "string"));
        if (this.backIcon != null) {
            this.backIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == SdkUtils.getResourceId("wy_finish_btn", "id")) {
            // The uid comes from the account info when it has one, and otherwise from
            // GlobalConfig.userId. With neither, binding is refused with a parameter-error toast
            // before the presenter is consulted.
            String uid = "";
            if (!(this.accountInfo == null || TextUtils.isEmpty(this.accountInfo.getUid()))) {
                uid = this.accountInfo.getUid();
            } else if (!TextUtils.isEmpty(GlobalConfig.userId)) {
                uid = GlobalConfig.userId;
            }
            if (!TextUtils.isEmpty(uid)) {
                if (checkPresenter()) {
                    this.presenter.bindPhone(uid);
                }
            } else {
                showMsg(SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")));
            }
        } else if (view.getId() == SdkUtils.getResourceId("wy_get_verification_code_btn", "id")) {
            if (checkPresenter()) {
                this.presenter.requestVerificationCode();
            }
        } else if (view.getId() == SdkUtils.getResourceId("wy_close_bing_phone_iv", "id")) {
            // Closing skips binding but takes the same next-step path as a successful bind,
            // without setting refreshOnResume.
            proceedToNextStep();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // accountInfo stays null without arguments, which leaves GlobalConfig.userId as the
            // uid source in onClick.
            this.accountInfo = getArguments().getParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(SdkUtils.getResourceId("wy_dialog_bind_phone", "layout"), viewGroup, false);
        inflate.setOnTouchListener(this);
        initViews(inflate);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            // Consume the back key release so the dialog cannot be dismissed with it
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                return KeyEvent.ACTION_UP == keyEvent.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }
}
