/*
 * Shows a diagnostic page listing the SDK configuration, the channel and click ids from
 * FusionUtil, the host package name and a digest of the current request parameters. initViews does
 * all the work during onCreateView: it builds the text once and shows the version field only for
 * packages that are neither original nor channel builds. A hidden gesture on the title row calls
 * FusionUtil's report for the hosting activity. It needs seven taps within two seconds with the
 * product id typed into that field.
 */
package com.lorlenix.sdk.user.login.wyaccount.WyForgetPwd;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.utils.DigestUtil;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewUtil;

public class WyCheckInfoFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout rootLayout;
    private LinearLayout titleLayout;
    private TextView infoText;
    private EditText versionEdit;

    private TextView closeText;

    private int clickCount = 7;
    private long[] clickTimes = new long[clickCount];
    private long clickIntervalMs = 2000;

    /**
     * Appended to the info text; it is set only when runEnv is test, and otherwise adds an empty
     * entry.
     */
    private String extraInfo = "";

    private void initViews(View view){
        rootLayout = (LinearLayout)view.findViewById(SdkUtils.getResourceId("wy_root_ll", "id"));
        titleLayout = (LinearLayout)view.findViewById(SdkUtils.getResourceId("wy_server_version_title_ll", "id"));
        versionEdit = (EditText)view.findViewById(SdkUtils.getResourceId("wy_server_version_et", "id"));
        infoText = (TextView)view.findViewById(SdkUtils.getResourceId("wy_check_info_tv", "id"));
        closeText = (TextView)view.findViewById(SdkUtils.getResourceId("wy_close_check_info_tv", "id"));

        titleLayout.setOnClickListener(this);
        closeText.setOnClickListener(this);

        ViewUtil.adaptLayout(rootLayout);
        ViewUtil.adaptView(closeText);

        if(SdkConfig.runEnv.equals("test")) {
            extraInfo = SdkConfig.testInfo;
        }

        // Built once when the view is created, so later changes to SdkConfig are not shown until
        // the page is recreated; the last line shows a digest of the request parameters' string
        // form, not the parameters themselves.
        infoText.setText("server_version："+ SdkConfig.serverVersion
                +"\n \n run_env："+ SdkConfig.runEnv
                +"\n \ntimestamp："+ SdkConfig.timestamp
                +"\n \nproduct_id："+ SdkConfig.productId
                +"\n \nversionId："+ SdkConfig.versionId
                +"\n \npackageId："+ SdkConfig.packageId
                +"\n \ncampaignId："+ SdkConfig.campaignId
                +"\n \npkgExtend："+ SdkConfig.pkgExtend
                +"\n \notherChannelId："+ FusionUtil.getInstance().getOtherChannelId(SdkUtils.getAppContext())
                +"\n \notherClickId："+ FusionUtil.getInstance().getOtherClickId(SdkUtils.getAppContext())
                +"\n \nwySdkVersion："+ SdkConfig.sdkVersion
                +"\n \npackageId："+ SdkUtils.getAppContext().getPackageName()
                +"\n \n"+ extraInfo
                +"\n \n"+ DigestUtil.digest(RequestFactory.getInstance().getParams().toString()));
        ViewUtil.adaptLayout(infoText);

        // Original and channel packages hide the version field and others show it; the early
        // returns only skip a setVisibility call that would change nothing, since these are the
        // last statements.
        if(FusionUtil.getInstance().isOriginalPackage() || FusionUtil.getInstance().isChannelPackage()){
            if(versionEdit.getVisibility() != View.VISIBLE){
                return;
            }
            versionEdit.setVisibility(View.GONE);
        }else{
            if(versionEdit.getVisibility() != View.GONE){
                return;
            }
            versionEdit.setVisibility(View.VISIBLE);
        }
    }

    public static WyCheckInfoFragment newInstance() {
        WyCheckInfoFragment fragment = new WyCheckInfoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_check_info", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_close_check_info_tv", "id")) {
            getFragmentManager().popBackStack();
        } else if(v.getId() == SdkUtils.getResourceId("wy_server_version_title_ll", "id")) {
            // Several quick taps with the product id entered trigger a data report
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            // Same seven-slot window as ForgetPwdFragment: shift out the oldest time and store the
            // newest one last.
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();

            if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickIntervalMs)) {
                // The report needs both the tap window and field text equal to
                // SdkConfig.productId; on a mismatch the window is kept, so each further tap
                // within two seconds repeats the check.
                if(versionEdit != null && versionEdit.getText() != null && versionEdit.getText().toString().equals(SdkConfig.productId)){
                    FusionUtil.getInstance().fusionSdkReportData(getActivity());
                    // Cleared only after a report, so the next report needs seven new taps.
                    clickTimes = new long[clickCount];
                }
            }
        }
    }

}
