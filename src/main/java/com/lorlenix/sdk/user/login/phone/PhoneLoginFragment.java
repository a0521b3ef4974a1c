/*
 * Renders the phone-plus-SMS-code login form and passes button clicks to a PhoneLoginPresenter
 * that must first be set through setPresenter. The presenter calls back through the PhoneLoginView
 * methods to read the trimmed inputs, show toasts, start the resend countdown, switch to the
 * real-name or bind-phone fragment, or close the login view. The image-captcha row appears only
 * when SdkConfig.imageCaptchaFlag is "1" and SdkConfig.captchaImgUrl is non-empty. Each captcha
 * refresh stores a new SdkConfig.captchaId, and the get-code click sends that id with the typed
 * image code. A phone number passed in the arguments is read in onCreate and written into the
 * field in onActivityCreated, after onCreateView has built the views.
 */
package com.lorlenix.sdk.user.login.phone;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.user.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.ImageLoader;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.Md5Utils;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.SpUtil;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

import java.util.UUID;

/**
 * 手机验证码登录Fragment
 */

public class PhoneLoginFragment extends BaseFragment implements PhoneLoginView, View.OnClickListener {

    /**
     * presenter
     */
    private PhoneLoginPresenter presenter;
    /**
     * 倒计时总时长（秒）
     */
    private int countDown = 60;
    /**
     * 输入手机号
     */
    private EditText phoneNumEt;
    /**
     * 输入验证码
     */
    private EditText verificationCodeEt;
    /**
     * 登录按钮
     */
    private Button loginBtn;
    /**
     * 获取验证码
     */
    private Button getCodeBtn;
    /**
     * 分割线
     */
    private View splitLine;
    /**
     * 手机号码
     */
    private String phoneNum;
    /**
     * 填充内容的布局
     */
    private LinearLayout fragmentLy;
    /**
     * 图片验证码输入布局
     */
    private LinearLayout imageCodeLayout;
    /**
     * 输入图片验证码
     */
    private EditText imageCodeEt;
    /**
     * 显示图片验证码
     */
    private ImageView captchaIv;
    /**
     * 是否已经展示图片验证码输入框
     */
    private boolean imageCodeShown = false;

    /**
     * Undoes what startCountDown changed: it re-enables the button, restores the width saved
     * before the countdown narrowed it, puts back the blue drawable and button style, switches the
     * text to the wy_re_send_verification_code string and hides the split line again.
     */
    private void resetGetCodeButton(int oldWidth) {
        getCodeBtn.setEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeBtn.getLayoutParams();
        layoutParams.width = oldWidth;
        getCodeBtn.setBackground(SdkUtils.getAppContext().getResources().getDrawable(SdkUtils.getResourceId("wy_shape_btn_blue_bg", "drawable")));
        ViewUtil.applyButtonStyle(getCodeBtn);
        getCodeBtn.setTextColor(Color.WHITE);
        // Changing LayoutParams.width in place does not re-measure the view by itself, so
        // requestLayout is needed for the restored width to take effect.
        getCodeBtn.requestLayout();
        getCodeBtn.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_send_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }


    /**
     * Finds each view by resource name through SdkUtils.getResourceId rather than generated ids,
     * then wires listeners and styles; captcha visibility is decided once, here, when the view is
     * created.
     */
    private void initViews(View rootView) {
        phoneNumEt = rootView.findViewById(SdkUtils.getResourceId("wy_phone_num_et", "id"));
        verificationCodeEt = rootView.findViewById(SdkUtils.getResourceId("wy_verification_code_et", "id"));
        loginBtn = rootView.findViewById(SdkUtils.getResourceId("wy_login_btn", "id"));
        fragmentLy = rootView.findViewById(SdkUtils.getResourceId("wy_fragment_phone_login_ly", "id"));
        imageCodeLayout = rootView.findViewById(SdkUtils.getResourceId("wy_enter_image_verification_code_ll", "id"));
        imageCodeEt = rootView.findViewById(SdkUtils.getResourceId("wy_image_verification_code_et", "id"));
        captchaIv = rootView.findViewById(SdkUtils.getResourceId("wy_get_image_verification_code_iv", "id"));
        getCodeBtn = rootView.findViewById(SdkUtils.getResourceId("wy_get_verification_code_btn", "id"));
        splitLine = rootView.findViewById(SdkUtils.getResourceId("wy_split_line_view", "id"));

        //如果输入框失去焦点后隐藏键盘
        MarqueTextView.hideInputOnFocusLost(verificationCodeEt);

        // Both buttons share this fragment as listener; onClick tells them apart by view id.
        loginBtn.setOnClickListener(this);
        getCodeBtn.setOnClickListener(this);
        // Runs after captchaIv is found because it may register the image's click listener and
        // load the first captcha straight away.
        updateImageCodeVisibility();
        ViewUtil.applyLayoutStyle(fragmentLy);
        ViewUtil.applyButtonStyle(getCodeBtn);
        ViewUtil.applyButtonStyle(loginBtn);
    }

    /**
     * @return True: 正常, False: 错误
     */
    private boolean checkPresenter() {
        // The presenter is null until setPresenter runs, which PhoneLoginPresenterImpl's
        // constructor does; the message is both logged and toasted, and callers return without
        // acting.
        if (presenter == null) {
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" + PhoneLoginFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.logError(msg);
            ToastUtils.showLongToast(msg);
            return false;
        }
        return true;
    }

    /**
     * Returning "" when the field is absent lets onClick test emptiness and pass the value to the
     * presenter without a null check.
     */
    private String getImageCode() {
        if (imageCodeEt == null) {
            return "";
        }
        return imageCodeEt.getText().toString().trim();
    }

    private void updateImageCodeVisibility() {
        if (imageCodeLayout == null) {
            return;
        }
        // Both conditions must hold, e.g. flag "1" with an empty captchaImgUrl still hides the
        // row.
        boolean show = SdkConfig.imageCaptchaFlag.equals("1") && !TextUtils.isEmpty(SdkConfig.captchaImgUrl);
        if (show) {
            imageCodeLayout.setVisibility(View.VISIBLE);
            imageCodeShown = true;
            if (captchaIv != null) {
                // Tapping the image loads a new captcha, which also replaces SdkConfig.captchaId.
                captchaIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshImageCode();
                    }
                });
                refreshImageCode();
            }
        } else {
            imageCodeLayout.setVisibility(View.GONE);
            imageCodeShown = false;
            // With no captcha shown, the id is cleared so the SMS request sends an empty
            // captchaId.
            SdkConfig.captchaId = "";
        }
    }

    public static PhoneLoginFragment newInstance() {
        return new PhoneLoginFragment();
    }

    /**
     * Called by the presenter once the server accepts an SMS request; the button is disabled and
     * restyled white with black text while it shows the remaining seconds at the
     * wy_count_down_width dimension.
     */
    @Override
    public void startCountDown() {
        splitLine.setVisibility(View.VISIBLE);
        getCodeBtn.setEnabled(false);
        getCodeBtn.setTextColor(Color.BLACK);
        getCodeBtn.setBackgroundColor(Color.WHITE);
        getCodeBtn.setText(countDown + "");
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getCodeBtn.getLayoutParams();
        // The width is saved before it is overwritten so onFinish can restore it; it is final
        // because the anonymous timer reads it.
        final int oldWidth = layoutParams.width;
        layoutParams.width = (int) SdkUtils.getDimension(SdkUtils.getResourceId("wy_count_down_width", "dimen"));
        getCodeBtn.requestLayout();

        // With countDown 60 this runs 60000 ms and ticks every 1000 ms; the text set above shows
        // 60 until the first tick replaces it.
        new CountDownTimer(countDown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 45300 ms left shows 45.
                getCodeBtn.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                resetGetCodeButton(oldWidth);
            }
        }.start();
    }

    /**
     * Replaces the content of the wy_base_fragment container with RealNameFragment, passing
     * userInfo as a Parcelable under the key held by the wy_key_account_info string;
     * showAskBindPhone uses the same key.
     */
    @Override
    public void showRealName(UserInfo userInfo) {
        RealNameFragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        realNameFragment.setArguments(bundle);
        FragmentUtil.replaceFragment(getFragmentManager(), realNameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public void setPresenter(PhoneLoginPresenter mPresenter) {
        presenter = mPresenter;
    }

    /**
     * Hands the outcome to WyMiddle.removeLoginView; PhoneLoginPresenterImpl only ever passes true
     * with an empty message.
     */
    @Override
    public void finishLogin(boolean isSuccess, UserInfo userInfo, String msg) {
        WyMiddle.removeLoginView(isSuccess, userInfo, msg);
    }

    /**
     * Trimmed so stray spaces around the number do not fail the presenter's isPhoneNumber check.
     */
    @Override
    public String getPhoneNum() {
        return phoneNumEt.getText().toString().trim();
    }

    /**
     * Same hand-off as showRealName, but to AskBindPhoneFragment.
     */
    @Override
    public void showAskBindPhone(UserInfo userInfo) {
        AskBindPhoneFragment askBindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        askBindPhoneFragment.setArguments(bundle);
        FragmentUtil.replaceFragment(getFragmentManager(), askBindPhoneFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public String getVerificationCode() {
        return verificationCodeEt.getText().toString().trim();
    }

    /**
     * Shows the same long toast as showMsg; the presenter uses it only for the phone-number error
     * in login.
     */
    @Override
    public void showInputError(String errMessage) {
        ToastUtils.showLongToast(errMessage);
    }

    /**
     * The URL is captchaImgUrl (or, when that is empty, the stored "wyCaptchaImgUrl") plus
     * "id=<captchaId>", joined with "&" if it already has a query
     * and "?" otherwise. For example, ".../img?x=1" becomes ".../img?x=1&id=...".
     */
    @Override
    public void refreshImageCode() {
        // Nothing loads when the image view is missing or when neither captchaImgUrl nor the
        // stored "wyCaptchaImgUrl" value is set.
        if (captchaIv == null
                || (TextUtils.isEmpty(SdkConfig.captchaImgUrl) && TextUtils.isEmpty(SpUtil.getInstance().getString("wyCaptchaImgUrl")))) {
            return;
        }
        String url = !TextUtils.isEmpty(SdkConfig.captchaImgUrl) ? SdkConfig.captchaImgUrl : SpUtil.getInstance().getString("wyCaptchaImgUrl");
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        // With captchaIdSeed set, the id is its MD5, so every refresh reuses the same id;
        // otherwise each refresh gets a new random UUID.
        String captchaId = !TextUtils.isEmpty(SdkConfig.captchaIdSeed) ? Md5Utils.md5(SdkConfig.captchaIdSeed) : UUID.randomUUID().toString();
        // Stored globally so onClick sends this id along with the code the user types for this
        // image.
        SdkConfig.captchaId = captchaId;
        sb.append("id=").append(captchaId);
        ImageLoader.load(sb.toString(), captchaIv, true);
    }

    @Override
    public void showMsg(String message) {
        ToastUtils.showLongToast(message);
    }

    /**
     * Runs after onCreateView, so phoneNumEt exists here; a null or empty phoneNum from the
     * arguments leaves the field as inflated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNumEt.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        int loginBtnId = SdkUtils.getResourceId("wy_login_btn", "id");
        if (v.getId() == loginBtnId) {
            if (!checkPresenter()) {
                return;
            }
            presenter.login();
        } else if (v.getId() == SdkUtils.getResourceId("wy_get_verification_code_btn", "id")) { //获取验证码
            if (!checkPresenter()) {
                return;
            }
            // While the captcha row is shown, an empty image code stops the request with a toast;
            // when the row is hidden, the request goes ahead with the cleared captchaId.
            if (imageCodeShown && TextUtils.isEmpty(getImageCode())) {
                ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_image_verification_code", "string")));
                return;
            }
            // getImageCode is called again and yields the same trimmed text that was checked
            // above.
            presenter.requestSmsCode(getImageCode(), SdkConfig.captchaId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key is the value of the wy_key_phone_num string; without arguments phoneNum
            // stays null and no prefill happens.
            phoneNum = arguments.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_phone_num", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(SdkUtils.getResourceId("wy_dialog_phone_login", "layout"), container, false);
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }
}
