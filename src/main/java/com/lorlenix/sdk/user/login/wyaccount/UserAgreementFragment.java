/*
 * Shows either the user agreement or the privacy policy, chosen by the "isUserPrivacy" and
 * "isShowDialog" arguments that onCreateView reads before initViews builds the screen. Content
 * comes from one of three sources: a page loaded in the WebView, a .txt file downloaded on a
 * worker thread and handed to messageHandler, or a bundled raw text resource. For the agreement,
 * while the shared SdkConfig.mustReadAgreement flag is set, the back button stays dimmed and
 * onClick refuses to leave until a scroll listener sees the bottom and clears the flag. Leaving
 * after that records acceptance in SpUtil and SdkConfig.
 */
package com.lorlenix.sdk.user.login.wyaccount;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.JsBridge;
import com.lorlenix.sdk.user.login.first.FirstLoginFragment;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.SpUtil;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

/**
 * 协议fragment
 */
public class UserAgreementFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used for URL content; hidden whenever scrollView shows plain text, so only one of the two is
     * visible at a time.
     */
    private WebView webView;
    private LinearLayout rootLayout;
    private Button backLoginButton;

    // 内容
    private ScrollView scrollView;
    private TextView contentTv;
    private TextView titleTv;
    private TextView agreementTitleTv;

    // 是否显示
    private boolean isUserPrivacy = false;
    /**
     * Comes from the "isShowDialog" argument and is false when no arguments are given; when true,
     * the dialog URLs are preferred and onClick skips the must-read check.
     */
    private boolean showDialog = false;

    private void initViews(View view){
        rootLayout = view.findViewById(SdkUtils.getResourceId("wy_root_ll", "id"));
        agreementTitleTv = view.findViewById(SdkUtils.getResourceId("wy_user_agreement_title_tv", "id"));
        titleTv = view.findViewById(SdkUtils.getResourceId("wy_title_tv", "id"));

        webView = view.findViewById(SdkUtils.getResourceId("wy_user_agreement_web", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes a JsBridge to page scripts under the global name "WyGameSdk"; it only works
        // because JavaScript is enabled on the line above.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "WyGameSdk");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            // 只在页面内加载 SDK 自己站点（后台和协议地址）的 http/https 链接，其他链接不处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the super result (false) lets the WebView load the link itself;
                // returning true swallows the navigation, so only http/https links that isSdkPage
                // accepts against the configured agreement and privacy URLs ever open.
                if ((url.startsWith("http://") || url.startsWith("https://"))
                        && SdkUtils.isSdkPage(url, SdkConfig.agreementUrl, SdkConfig.privacyUrl, SdkConfig.agreementDialogUrl,
                        SdkConfig.privacyDialogUrl, SdkConfig.customAgreementUrl, SdkConfig.customPrivacyUrl)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });

        scrollView = view.findViewById(SdkUtils.getResourceId("wy_user_agreement_scroll", "id"));
        contentTv = view.findViewById(SdkUtils.getResourceId("wy_user_agreement_tv", "id"));
        backLoginButton = view.findViewById(SdkUtils.getResourceId("wy_back_login_btn", "id"));
        backLoginButton.setOnClickListener(this);

        // Picks the content source in order: a dialog URL (only when showDialog is set and that
        // URL is non-empty), then the bundled text if the normal URL is empty, then a download for
        // ".txt" URLs, otherwise the URL in the WebView.
        if (isUserPrivacy){
            agreementTitleTv.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_user_privacy", "string")));
            if (showDialog && !TextUtils.isEmpty(SdkConfig.privacyDialogUrl)){
                webView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);

                // The custom URL wins only if it is non-empty and not equal to the
                // "wy_config_default_value" string, which marks an unset config entry.
                if (!TextUtils.isEmpty(SdkConfig.customPrivacyUrl) && !SdkConfig.customPrivacyUrl.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")))){
                    webView.loadUrl(SdkConfig.customPrivacyUrl);
                } else {
                    webView.loadUrl(SdkConfig.privacyDialogUrl);
                }

            } else {
                if (TextUtils.isEmpty(SdkConfig.privacyUrl)){
                    loadAgreementText(true);
                } else {
                    if (SdkConfig.privacyUrl.endsWith(".txt")){
                        webView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);

                        // The download runs off the main thread; its result is posted with what =
                        // 1 so messageHandler knows to fall back to the privacy resource if the
                        // text comes back empty.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String content = MarqueTextView.downloadString(SdkConfig.privacyUrl);
                                Message message = new Message();
                                message.what = 1;
                                message.obj = content;
                                messageHandler.sendMessage(message);
                            }
                        });
                        thread.start();
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);

                        webView.loadUrl(SdkConfig.privacyUrl);
                    }
                }
            }

        } else {
            agreementTitleTv.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_user_agreement", "string")));
            if (showDialog && !TextUtils.isEmpty(SdkConfig.agreementDialogUrl)){
                webView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(SdkConfig.customAgreementUrl) && !SdkConfig.customAgreementUrl.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_config_default_value", "string")))){
                    webView.loadUrl(SdkConfig.customAgreementUrl);
                } else {
                    webView.loadUrl(SdkConfig.agreementDialogUrl);
                }

            } else {
                if (TextUtils.isEmpty(SdkConfig.agreementUrl)){
                    loadAgreementText(false);
                } else {
                    if (SdkConfig.agreementUrl.endsWith(".txt")){
                        webView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);

                        // Same as the privacy download but tagged what = 0, which selects the
                        // agreement fallback in messageHandler.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String content = MarqueTextView.downloadString(SdkConfig.agreementUrl);
                                Message message = new Message();
                                message.what = 0;
                                message.obj = content;
                                messageHandler.sendMessage(message);
                            }
                        });
                        thread.start();
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);

                        webView.loadUrl(SdkConfig.agreementUrl);
                    }
                }
            }

        }

        // The must-read rule applies only to the agreement, never to privacy; the flag lives in
        // SdkConfig, so once cleared it stays cleared for later openings.
        if (SdkConfig.mustReadAgreement && !isUserPrivacy){
            // 必须滑动到底部，解锁按钮
            backLoginButton.getBackground().setAlpha(70);
            // View.setOnScrollChangeListener exists only from API 23, so older devices get the
            // button unlocked at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                //滑动框架
                scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // 一旦底部是底部，则按钮可以点击了
                        int h = scrollView.getChildAt(0).getHeight();
                        if (scrollView.getHeight() + scrollY >= h) {
                            if (SdkConfig.mustReadAgreement ){
                                LogUtil.log("用户协议底部");
                                // 可以点击
                                backLoginButton.getBackground().setAlpha(255);

                                SdkConfig.mustReadAgreement = false;
                            }
                        }
                    }
                });

                // 滑动 webview
                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // getContentHeight is in CSS pixels, so it is multiplied by the scale to
                        // get screen pixels, e.g. 1000 at scale 2.0 gives 2000, and with a 900 px
                        // view the unlock happens at scrollY 1100.
                        int h = (int)(webView.getContentHeight() * webView.getScale());
                        if (webView.getHeight() + scrollY >= h) {
                            if (SdkConfig.mustReadAgreement ){
                                LogUtil.log("用户协议底部");
                                // 可以点击
                                backLoginButton.getBackground().setAlpha(255);

                                SdkConfig.mustReadAgreement = false;
                            }
                        }
                    }
                });
            } else {
                // 低于 Android 6 无法监听滑动，不要求滑动到底部
                backLoginButton.getBackground().setAlpha(255);
                SdkConfig.mustReadAgreement = false;
            }

        }

        titleTv.setText(DeviceUtils.getAppName());

        ViewUtil.applyStyle(rootLayout);
        ViewUtil.applyClickableStyle(backLoginButton);
    }

    // 加载协议文字
    private void loadAgreementText(boolean isUserPrivacy){
        // Switches to the text view and fills it from the raw resource named after the chosen
        // document; it is also the fallback when no URL is configured.
        webView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (isUserPrivacy){
            contentTv.setText(MarqueTextView.readRawResource("wy_user_privacy"));
        } else {
            contentTv.setText(MarqueTextView.readRawResource("wy_user_agreement"));
        }

    }

    /**
     * Created with Handler(Callback), so it is bound to the looper of the thread that constructs
     * the fragment; this is how the downloaded text reaches contentTv from the worker thread.
     */
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1: {
                    // 用户隐私
                    String content = (String)msg.obj;
                    // An empty or null download falls back to the bundled privacy text, so the
                    // screen is never left blank.
                    if (!TextUtils.isEmpty(content)){
                        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentTv.setText(content);
                    } else {
                        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentTv.setText(MarqueTextView.readRawResource("wy_user_privacy"));
                    }
                    break;
                }
                case 0: {
                    // 用户协议
                    String content = (String)msg.obj;
                    // Same fallback as above, using the bundled agreement text.
                    if (!TextUtils.isEmpty(content)){
                        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentTv.setText(content);
                    } else {
                        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        contentTv.setText(MarqueTextView.readRawResource("wy_user_agreement"));
                    }
                    break;
                }
            }
            return true;
        }
    });

    public static UserAgreementFragment newInstance(){
        return new UserAgreementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(SdkUtils.getResourceId("wy_dialog_user_agreement", "layout"), container, false);
        layout.setOnTouchListener(this);

        // The arguments must be read before initViews, because initViews uses isUserPrivacy and
        // showDialog to pick the title, the source and the must-read listeners.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isUserPrivacy = bundle.getBoolean("isUserPrivacy", false);
            showDialog = bundle.getBoolean("isShowDialog");
        }

        initViews(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == SdkUtils.getResourceId("wy_back_login_btn", "id")){
            // Only the normal agreement view guards the exit; the privacy view and the dialog
            // variant just go back.
            if (!showDialog && !isUserPrivacy){
                if (SdkConfig.mustReadAgreement){
                    // 没有滑动到底部
                    ToastUtils.showLongToast("请阅读完整的协议内容");
                    return;
                } else {
                    // Acceptance is stored under FirstLoginFragment.agreementReadKey as false and
                    // flagged in SdkConfig.agreementAccepted before leaving.
                    SpUtil.getInstance().putBoolean(FirstLoginFragment.agreementReadKey, false);
                    SdkConfig.agreementAccepted = true;
                }
            }
            goBack();
        }
    }

}
