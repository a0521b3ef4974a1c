/*
 * Shows the forgot-password help page, with contact rows for a QQ number, a phone number and a
 * customer-service web link. Each row is filled from SdkConfig and hidden when its value is empty.
 * onCreateView inflates the layout and wires listeners through initViews, and onActivityCreated
 * then fills or hides the rows, so the views exist before their text is set. onClick dispatches
 * taps by resolved resource id to a QQ chat intent, a dialer intent, a web page, or a hidden
 * gesture where seven icon taps within two seconds push WyCheckInfoFragment.
 */
package com.lorlenix.sdk.user.login.wyaccount.WyForgetPwd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener{
    private TextView qqText;
    private TextView serviceText;
    private TextView phoneText;
    private ImageView serviceImage, qqImage, phoneImage;

    private LinearLayout rootLayout;
    private LinearLayout phoneLayout;
    private LinearLayout qqLayout;

    private ImageView iconImage;

    private Button contactButton;

    /**
     * Hidden-gesture state: clickTimes keeps the last clickCount tap times, oldest first, and the
     * gesture fires when all of them fall within clickIntervalMs.
     */
    private int clickCount = 7;
    private long[] clickTimes = new long[clickCount];
    private long clickIntervalMs = 2000;

    private void initViews(View view){
        // Views are looked up by name through SdkUtils.getResourceId rather than R constants, so
        // each name here must exist in the inflated wy_dialog_forget_pwd layout.
        rootLayout = (LinearLayout)view.findViewById(SdkUtils.getResourceId("wy_root_ll", "id"));
        qqLayout = (LinearLayout)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_q_ll", "id"));
        phoneLayout = (LinearLayout)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_phone_ll", "id"));
        serviceText = (TextView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_service_tv", "id"));
        qqText = (TextView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_q_tv", "id"));
        phoneText = (TextView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_phone_tv", "id"));
        iconImage = (ImageView)view.findViewById(SdkUtils.getResourceId("wy_customer_icon_iv", "id"));

        contactButton = (Button)view.findViewById(SdkUtils.getResourceId("wy_contact_customer", "id"));
        serviceImage = (ImageView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_service_iv", "id"));
        qqImage = (ImageView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_q_iv", "id"));
        phoneImage = (ImageView)view.findViewById(SdkUtils.getResourceId("wy_please_call_customer_phone_iv", "id"));

        contactButton.setOnClickListener(this);
        qqText.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        iconImage.setOnClickListener(this);


        ViewUtil.adaptLayout(rootLayout);
        ViewUtil.adaptView(contactButton);
        ViewUtil.adaptView(iconImage);
        ViewUtil.adaptView(serviceImage);
        ViewUtil.adaptView(qqImage);
        ViewUtil.adaptView(phoneImage);
        ViewUtil.adaptLayout(serviceText);
        ViewUtil.adaptLayout(qqText);
        ViewUtil.adaptLayout(phoneText);
    }

    public static ForgetPwdFragment newInstance() {
        ForgetPwdFragment fragment = new ForgetPwdFragment();
        return fragment;
    }

    private void showCheckInfoFragment(){
        WyCheckInfoFragment fragment = WyCheckInfoFragment.newInstance();
        // Adds the check-info page into the container with id wy_base_fragment, using the fragment
        // manager that hosts this page.
        FragmentUtil.addFragment(getFragmentManager(), fragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_forget_pwd", "layout"), container,false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every field set by initViews is ready before the rows are
        // filled from SdkConfig.
        if(TextUtils.isEmpty(SdkConfig.customerServiceUrl)){
            contactButton.setVisibility(View.GONE);
        }

        // Row text is the localized label followed by the raw value; an empty value hides the
        // whole row so it cannot be tapped.
        if(!TextUtils.isEmpty(SdkConfig.customerQq)){
            String qqTips = SdkUtils.getStringById(SdkUtils.getResourceId("wy_contact_customer_q", "string"));
            qqText.setText(qqTips + SdkConfig.customerQq);
        }else{
            qqLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(SdkConfig.customerPhone)){
            String phoneTips = SdkUtils.getStringById(SdkUtils.getResourceId("wy_contact_customer_service", "string"));
            phoneText.setText(phoneTips + SdkConfig.customerPhone);
        }else{
            phoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name at runtime, so dispatch uses chained comparisons
        // instead of a switch.
        if(v.getId() == SdkUtils.getResourceId("wy_back_login_btn", "id")) {
            getFragmentManager().popBackStack();
        }else if(v.getId() == SdkUtils.getResourceId("wy_please_call_customer_q_tv", "id")){
            try {
                // Deep link that asks the installed QQ client to open a chat with customerQq; with
                // no handler, startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + SdkConfig.customerQq + "&version=1";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                startActivity(intent);
            }catch (ActivityNotFoundException e){
                ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
            }
        }else if(v.getId() == SdkUtils.getResourceId("wy_please_call_customer_phone_tv", "id")){
            try {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is involved.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SdkConfig.customerPhone));
                startActivity(dial);
            }catch (ActivityNotFoundException e){
                ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
            }
        }else if(v.getId() == SdkUtils.getResourceId("wy_customer_icon_iv", "id")){
            // Opens the check-info page after several quick taps on the icon
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            // Slots shift left one place, dropping the oldest time, and the newest time goes in
            // the last slot.
            clickTimes[clickTimes.length - 1]  = SystemClock.uptimeMillis();

            // Example: taps at 1000, 1300, ..., 2800 ms of uptime leave clickTimes[0] = 1000,
            // which is at least 2800 - 2000, so the page opens on the seventh tap; unfilled zero
            // slots fail this test once uptime passes two seconds.
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickIntervalMs)) {
                showCheckInfoFragment();
                // Clearing the window means seven new taps are needed; without it, every further
                // quick tap would push the page again.
                clickTimes = new long[clickCount];
            }
        }else if(v.getId() == SdkUtils.getResourceId("wy_contact_customer", "id")){
            // Checked again here even though the button is already hidden when the URL is empty.
            if(!TextUtils.isEmpty(SdkConfig.customerServiceUrl)){
                SdkUtils.openUrlToWeb(SdkConfig.customerServiceUrl);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
