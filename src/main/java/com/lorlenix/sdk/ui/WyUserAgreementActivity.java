/*
 * Shows a privacy consent screen whose text holds two tappable links, each opening an agreement
 * fragment, and turns a tap on the consent or refuse button into a single outcome. onCreate skips
 * the screen when a stored flag records an earlier consent; otherwise initViews wires the buttons
 * and the link spans. handleResult records the choice, then either launches the host app's main
 * activity or reports a failure, and marks the screen as decided before finishing. onStop and
 * onDestroy then act on the decided and privacyAccepted flags that handleResult set.
 */
package com.lorlenix.sdk.ui;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.BaseActivity;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.user.login.wyaccount.UserAgreementFragment;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.SpUtil;

public class WyUserAgreementActivity
        extends BaseActivity
        implements View.OnClickListener {

    private TextView agreementTextView;
    private Button consentButton;
    private Button refuseButton;

    /**
     * Set only by handleResult; while it is false, onStop restarts the app and kills the process,
     * so every normal exit from this screen must go through handleResult first.
     */
    private boolean decided = false;
    /**
     * Read in onDestroy to send the success callback; the failure callback is sent directly from
     * handleResult instead.
     */
    boolean privacyAccepted = false;

    /**
     * Class name read from manifest meta-data in onCreate; when it is empty, no activity is
     * launched after consent.
     */
    private String mainActivityName = "";


    /**
     * The isUserPrivacy argument chooses which text the fragment shows: true from the privacy
     * policy link, false from the user agreement link.
     */
    private void showAgreementFragment(boolean isUserPrivacy) {
        Fragment userAgreementFragment = UserAgreementFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isUserPrivacy", isUserPrivacy);
        bundle.putBoolean("isShowDialog", true);
        userAgreementFragment.setArguments(bundle);
        FragmentUtil.showFragment(getFragmentManager(), userAgreementFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    private void handleResult(boolean accepted, String policyText) {
        LogUtil.log("用户隐私政策：" + policyText);
        this.privacyAccepted = accepted;
        if (accepted) {
            // The consent flag is stored only when SdkConfig.privacyPolicyEnabled is on; with the
            // switch off, onCreate finds no flag and shows the screen again on the next launch.
            if (SdkConfig.privacyPolicyEnabled) {
                SpUtil.getInstance().putBoolean("showPrivacyPolicy", true);
            }
            if (!TextUtils.isEmpty(this.mainActivityName)) {
                Intent intent = new Intent();
                // The component is resolved inside the app's own package, so mainActivityName must
                // name a class in that package.
                intent.setComponent(new ComponentName(SdkUtils.getAppContext().getPackageName(), this.mainActivityName));
                startActivity(intent);
            }
        } else {
            CallBackListener<String> cb = WySDK.sCallBackListenerPrivacyPolicy;
            if (cb != null) {
                cb.onFail(policyText);
            }
            if (SdkConfig.privacyPolicyEnabled) {
                // With the switch off, a refusal only reports the failure and closes the screen;
                // with it on, the app is restarted and this process killed, so the code after this
                // branch is not reached.
                ActivityStack.getInstance().restartApp(SdkUtils.getAppContext());
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        // Set before finish so that the onStop which follows does not treat this as leaving
        // without a decision.
        this.decided = true;
        finish();
    }

    /**
     * Back is swallowed, so the screen can only be left through one of the two buttons or by
     * leaving the app, which onStop handles.
     */
    @Override
    public void onBackPressed() {
    }


    private void initViews() {
        this.agreementTextView = this.findViewById(SdkUtils.getResourceId("wy_user_agreement_tv", "id"));
        this.consentButton = this.findViewById(SdkUtils.getResourceId("wy_privacy_policy_consent_btn", "id"));
        this.refuseButton = this.findViewById(SdkUtils.getResourceId("wy_privacy_policy_refuse_btn", "id"));

        this.consentButton.setOnClickListener(this);
        this.refuseButton.setOnClickListener(this);

        setupAgreementText();
    }

    public void setupAgreementText() {
        SpannableStringBuilder textSpan = new SpannableStringBuilder();
        textSpan.append(SdkUtils.getStringById(SdkUtils.getResourceId("wy_privacy_policy_content", "string")));
        // Fixed character ranges of the two links inside the policy text
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // setSpan treats the end index as exclusive, so each range covers six characters (59–64
        // and 66–71); the policy string must be at least 72 characters long or
        // SpannableStringBuilder throws IndexOutOfBoundsException.
        textSpan.setSpan(underlineSpan, 59, 65, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textSpan.setSpan(new UnderlineSpan(), 66, 72, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan userAgreementClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WyUserAgreementActivity.this.showAgreementFragment(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Recolors the link text with the wy_base_bg color, while super still applies the
                // default link underline.
                ds.setColor(SdkUtils.getColor(SdkUtils.getResourceId("wy_base_bg", "color")));
            }
        };
        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WyUserAgreementActivity.this.showAgreementFragment(true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(SdkUtils.getColor(SdkUtils.getResourceId("wy_base_bg", "color")));
            }
        };
        // These clickable ranges must stay equal to the underline ranges above; changing one pair
        // means changing the other.
        textSpan.setSpan(userAgreementClick, 59, 65, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textSpan.setSpan(privacyPolicyClick, 66, 72, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        this.agreementTextView.setText(textSpan);
        // LinkMovementMethod lets taps on the ClickableSpans reach their onClick; without it the
        // links would only be drawn.
        this.agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        boolean accepted;
        String statement;
        if (view.getId() == SdkUtils.getResourceId("wy_privacy_policy_refuse_btn", "id")) {
            accepted = false;
            statement = "用户拒绝隐私协议";
        } else {
            // Clicks from any view other than the two buttons are ignored.
            if (view.getId() != SdkUtils.getResourceId("wy_privacy_policy_consent_btn", "id")) {
                return;
            }
            accepted = true;
            statement = "用户同意隐私协议";
        }
        handleResult(accepted, statement);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(SdkUtils.getResourceId("wy_dialog_privacy_policy", "layout"));
        this.mainActivityName = WySDK.getXmlMeta("xx_main_activity");
        // A consent stored on an earlier run skips the UI entirely: initViews never runs, and
        // handleResult immediately launches the main activity and finishes.
        if (SpUtil.getInstance().getBoolean("showPrivacyPolicy", false)) {
            handleResult(true, "用户同意隐私协议");
        } else {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The success callback is sent only once the screen is destroyed, after the main activity
        // has already been started.
        if (this.privacyAccepted) {
            CallBackListener<String> cb = WySDK.sCallBackListenerPrivacyPolicy;
            if (cb != null) {
                cb.onSuccess("用户同意隐私协议");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen without a decision closes the app
        if (!this.decided) {
            ActivityStack.getInstance().restartApp(SdkUtils.getAppContext());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
