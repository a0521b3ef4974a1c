/*
 * Shows a prompt that offers to bind a phone number or to keep logging in without one. Account
 * info arrives in the arguments, is read in onCreate and is passed on to whichever screen comes
 * next. Binding opens BindPhoneFragment with a new presenter and remote model. Continuing reads
 * SdkConfig.loginActionType to choose between the real-name screen, forced or optional, and
 * closing the login view as a success. When the action type contains "mobile_must", binding opens
 * at once while the view is built.
 */
package com.lorlenix.sdk.user.login.phone.bind;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.user.login.realname.RealNameFragment;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewUtil;

public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout bindPhoneLayout;
    private TextView bindPhoneButton;
    private TextView continueLoginButton;
    /**
     * Read from the arguments in onCreate. It stays null when no arguments were given, and null is
     * then passed on unchanged.
     */
    private UserInfo accountInfo;

    private void initViews(View view) {
        this.bindPhoneLayout = view.findViewById(SdkUtils.getResourceId("wy_bind_phone_rl", "id"));
        this.bindPhoneButton = view.findViewById(SdkUtils.getResourceId("wy_bind_phone_btn", "id"));
        this.continueLoginButton = view.findViewById(SdkUtils.getResourceId("wy_continue_login_btn", "id"));
        this.bindPhoneButton.setOnClickListener(this);
        this.continueLoginButton.setOnClickListener(this);
        // Any action type containing "mobile_must", such as "mobile_must&real_name", opens the
        // bind screen here, before the styling below runs.
        if (SdkConfig.loginActionType.contains("mobile_must")) {
            showBindPhoneFragment();
        }
        ViewUtil.styleContainer(this.bindPhoneLayout);
        ViewUtil.styleButton(this.continueLoginButton);
        ViewUtil.styleButton(this.bindPhoneButton);
    }

    private void showBindPhoneFragment() {
        // Constructing the presenter is enough, because its constructor hands itself to the
        // fragment through setPresenter. This must happen before the fragment is used, since its
        // buttons report a parameter error while no presenter is set.
        BindPhoneFragment bindPhoneFragment = BindPhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), this.accountInfo);
        bindPhoneFragment.setArguments(bundle);
        new BindPhonePresenterImpl(bindPhoneFragment, new BindPhoneRemoteModel());
        FragmentUtil.showFragment(getFragmentManager(), bindPhoneFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    private void checkRealNameAndContinue() {
        // An empty action type skips the matching below and closes the login view as a success
        // with an empty message.
        if (!TextUtils.isEmpty(SdkConfig.loginActionType)) {
            // 65535 marks no match. Each hash test below is paired with an exact equals check, so
            // only a true string match sets a case.
            char c = 65535;
            int hashCode = SdkConfig.loginActionType.hashCode();
            if (hashCode != -567446880) {
                if (hashCode == 1463592264 && SdkConfig.loginActionType.equals("mobile&real_name")) {
                    c = 0;
                }
            } else if (SdkConfig.loginActionType.equals("mobile&real_name_must")) {
                c = 1;
            }
            // Example: "mobile&real_name" gives 0 and an optional real-name step, and
            // "mobile&real_name_must" gives 1 and a forced one. "mobile_must&real_name" matches
            // neither, so it falls through and closes the view.
            if (c == 0) {
                showRealNameFragment(this.accountInfo, false);
                return;
            } else if (c == 1) {
                showRealNameFragment(this.accountInfo, true);
                return;
            }
        }
        closeLoginView(true, this.accountInfo, "");
    }

    /**
     * Passes the account info and the isCoerce flag under keys whose names come from string
     * resources, then shows the real-name screen in the shared base container.
     */
    public void showRealNameFragment(UserInfo userInfo, boolean isCoerce) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")), userInfo);
        bundle.putBoolean(SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_coerce", "string")), isCoerce);
        realNameFragment.setArguments(bundle);
        FragmentUtil.showFragment(getFragmentManager(), realNameFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    public void closeLoginView(boolean isSuccess, UserInfo userInfo, String msg) {
        WyMiddle.removeLoginView(isSuccess, userInfo, msg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == SdkUtils.getResourceId("wy_bind_phone_btn", "id")) {
            showBindPhoneFragment();
        } else if (view.getId() == SdkUtils.getResourceId("wy_continue_login_btn", "id")) {
            checkRealNameAndContinue();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.accountInfo = getArguments().getParcelable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_account_info", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(SdkUtils.getResourceId("wy_dialog_ask_bind_phone", "layout"), viewGroup, false);
        // Passing this works because the fragment, through BaseFragment, is a touch listener, so
        // touches on the root view are handled there.
        inflate.setOnTouchListener(this);
        initViews(inflate);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
                // Every other key passes through.
                return KeyEvent.ACTION_UP == keyEvent.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }
}
