/*
 * Hosts the in-game user center as a frameless dialog fragment whose body is a JavaScript-enabled
 * WebView. onCreateView picks a layout from the new-style flag or the orientation, initViews sizes
 * the web container and wires click handlers, then refreshWebView either consumes pendingUrl or
 * builds the configured center URL and loads it with a token header. The WebViewClient turns
 * navigations to SDK-defined URL prefixes into native actions such as account switching,
 * bind-phone and password screens, dialing, clipboard copies and WeChat login. Static flags and
 * pending values are shared with CenterMagnetView, which this code calls to show, hide or dismiss
 * the sidebar. One shared instance is kept through getInstance and cleared in onRemove.
 */
package com.lorlenix.sdk.ui.usercenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.sdk.api.InitUtil;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;
import com.lorlenix.sdk.base.BaseDialogFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.Api;
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.ui.JsBridge;
import com.lorlenix.sdk.ui.SplUtil;
import com.lorlenix.sdk.utils.AppIdUtils;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.NetworkUtils;
import com.lorlenix.sdk.utils.PackageUtils;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.SpUtil;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.UriUtils;
import com.lorlenix.sdk.utils.UrlActionHandler;

import java.util.HashMap;
import java.util.Map;

public class UserCenterSidebarFrameLayout extends BaseDialogFragment implements View.OnClickListener {

    /**
     * When true, any configuration change dismisses the sidebar. The WeChat login branch sets it
     * to false so the auth round trip cannot close the center, and nothing in this class sets it
     * back to true.
     */
    public static boolean closeOnRotate = true;
    /**
     * Set when the page opens the bind-phone screen. setSidebarVisible(true) reads it and clears
     * it, and reloads the page only if refreshOnResume is also true.
     */
    public static boolean bindPhoneFlag = false;
    /**
     * Read only by setSidebarVisible and never assigned in this class.
     */
    public static boolean refreshOnResume = false;

    /**
     * One-shot target: when non-empty, refreshWebView loads it as-is instead of the configured
     * center URL, then resets it to "" so the next refresh goes back to the default page.
     */
    public static String pendingUrl = "";
    /**
     * One-shot value appended as open_page to the default center URL and then cleared. A refresh
     * that loads pendingUrl leaves it in place for the next default-URL refresh.
     */
    public static String pendingOpenPage = "";

    /**
     * Host activity recorded by show(). It owns the confirm dialogs and is finished by the exit
     * confirmation, so show must run before those paths.
     */
    public Activity activity;
    private RelativeLayout drawerLayout;
    private RelativeLayout ballCloseLayout;

    private LinearLayout ballLayout;
    private LinearLayout sharkShowLayout;
    private ProgressBar progressBar;

    private ImageView ballCloseIv;
    private ImageView ballDisplayIv;
    private ImageView sharkCloseIv;

    private WebView webView;

    /**
     * Set by the error callbacks only when the network is down. onPageFinished consumes it and
     * resets it, showing the error text instead of the page.
     */
    private boolean loadFailed = false; // webView load error

    private TextView errorText;

    private RelativeLayout webContainerLayout;
    private LinearLayout wxLoginProgressLayout;
    /**
     * Created afresh for each WeChat login request, using the app id parsed from the intercepted
     * URL.
     */
    private IWXAPI wxApi;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * fragment.
     */
    private volatile static UserCenterSidebarFrameLayout instance = null;

    /**
     * Lazily creates the shared fragment under a class lock. After onRemove nulls the field, the
     * next call builds a new fragment with new views and a new WebView.
     */
    public static UserCenterSidebarFrameLayout getInstance() {
        if (instance == null) {
            synchronized (UserCenterSidebarFrameLayout.class) {
                if (instance == null) {
                    instance = new UserCenterSidebarFrameLayout();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless dialog with the SDK transparent theme, so the inflated layout alone decides
        // what is drawn around the drawer.
        setStyle(DialogFragment.STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme", "style"));
    }

    /**
     * The new-style flag "1" wins regardless of orientation. Otherwise the portrait or landscape
     * layout is chosen once, at creation, which is why onConfigurationChanged closes the center
     * instead of re-laying it out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        String layoutName;

        if (SdkConfig.centerNewStyle.equals("1")) {
            layoutName = "wy_dialog_user_center_sidebar_new";
            view = inflater.inflate(SdkUtils.getResourceId(layoutName, "layout"), container, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutName = "wy_dialog_user_center_sidebar_portrait";
            view = inflater.inflate(SdkUtils.getResourceId(layoutName, "layout"), container, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutName = "wy_dialog_user_center_sidebar";
            view = inflater.inflate(SdkUtils.getResourceId(layoutName, "layout"), container, false);
        }
        initViews(view);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Layout and size are fixed at creation, so a rotation closes the center unless a WeChat
        // login is in progress.
        if (closeOnRotate) {
            CenterMagnetView.dismissSidebar();
        }
    }

    /**
     * Picks a per-orientation window animation style. It changes the window's attributes object in
     * place, and the dialog window exists by this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            WindowManager.LayoutParams lp = null;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp = getDialog().getWindow().getAttributes();
                lp.windowAnimations = SdkUtils.getResourceId("wy_fragment_dialog_down_up_animation", "style");
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp = getDialog().getWindow().getAttributes();
                lp.windowAnimations = SdkUtils.getResourceId("wy_fragment_dialog_animation", "style");
            }
        }
    }

    /**
     * Views are looked up first, then sized, then the WebView is configured. initWebView must run
     * before refreshWebView because the load needs the WebView client to drive the progress bar
     * and error text.
     */
    private void initViews(View v) {
        drawerLayout = v.findViewById(SdkUtils.getResourceId("wy_drawer_layout", "id"));

        wxLoginProgressLayout = v.findViewById(SdkUtils.getResourceId("wy_center_ball_wx_login_progress_ll", "id"));
        ballLayout = v.findViewById(SdkUtils.getResourceId("wy_ly_center_ball", "id"));
        sharkShowLayout = v.findViewById(SdkUtils.getResourceId("wy_ly_shark_show", "id"));
        sharkCloseIv = v.findViewById(SdkUtils.getResourceId("wy_ly_shark_show_close_iv", "id"));
        errorText = v.findViewById(SdkUtils.getResourceId("wy_center_ball_error_tv", "id"));

        progressBar = v.findViewById(SdkUtils.getResourceId("wy_center_ball_progress", "id"));

        webContainerLayout = v.findViewById(SdkUtils.getResourceId("wy_center_web_view_ly", "id"));
        if (SdkConfig.centerNewStyle.equals("1")) { // 新醒目页适配
            adjustWebViewSize();
        } else {
            // The old style also has the ball header and close controls; only that path wires
            // their listeners.
            initBallViews(v);
        }
        // The client is installed before the first load so that onPageStarted and onPageFinished
        // fire for it.
        initWebView(v);
        refreshWebView();

        // Taps on the login overlay go to onClick. The WeChat branch removes this listener when it
        // shows the overlay.
        wxLoginProgressLayout.setOnClickListener(this);

        sharkShowLayout.setOnClickListener(this);
        sharkCloseIv.setOnClickListener(this);
        errorText.setOnClickListener(this);
    }

    /**
     * Landscape sets the container width and portrait sets its height. The order is: centerH5Scale
     * as a fraction of the real screen size, then centerH5Size as raw pixels, then the stored
     * sCenterH5Size, then 420dp. Example: scale "0.5" on a 2400 px wide landscape screen gives
     * 1200 px. A non-numeric value throws NumberFormatException during view creation.
     */
    private void adjustWebViewSize() {
        int width;
        int height;
        ViewGroup.LayoutParams lp = webContainerLayout.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        webContainerLayout.measure(widthSpec, heightSpec);

        int screenWidth = DeviceUtils.getRealWidth();
        int screenHeight = DeviceUtils.getRealHeight();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏

            if (!TextUtils.isEmpty(SdkConfig.centerH5Scale)) {
                width = (int) (screenWidth * Float.parseFloat(SdkConfig.centerH5Scale));
            } else if (!TextUtils.isEmpty(SdkConfig.centerH5Size)) {
                width = Integer.parseInt(SdkConfig.centerH5Size);
            } else if (!TextUtils.isEmpty(SpUtil.getInstance().getString("sCenterH5Size"))) {
                width = Integer.parseInt(SpUtil.getInstance().getString("sCenterH5Size"));
            } else {
                width = 0;
            }
            // Zero stands for "not configured", so an explicit "0" also falls back to 420dp
            // converted to pixels. Non-zero sizes are used as pixels without dp conversion.
            lp.width = width == 0 ? DeviceUtils.dpToPxInt(420.0F) : width;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            if (!TextUtils.isEmpty(SdkConfig.centerH5Scale)) {
                height = (int) (screenHeight * Float.parseFloat(SdkConfig.centerH5Scale));
            } else if (!TextUtils.isEmpty(SdkConfig.centerH5Size)) {
                height = Integer.parseInt(SdkConfig.centerH5Size);
            } else if (!TextUtils.isEmpty(SpUtil.getInstance().getString("sCenterH5Size"))) {
                height = Integer.parseInt(SpUtil.getInstance().getString("sCenterH5Size"));
            } else {
                height = 0;
            }
            lp.height = height == 0 ? DeviceUtils.dpToPxInt(420.0F) : height;
        } else {
            // For an undefined orientation the layout params are left as inflated.
            return;
        }
        webContainerLayout.setLayoutParams(lp);
    }

    /**
     * Sizing for the old style. Here the configured value counts in dp and is always converted:
     * centerH5Width, else the stored sCenterH5Width, else 420. Example: "360" becomes
     * dpToPxInt(360).
     */
    private void initBallViews(View v) {
        ballCloseLayout = v.findViewById(SdkUtils.getResourceId("wy_ly_center_ball_close", "id"));
        ballCloseIv = v.findViewById(SdkUtils.getResourceId("wy_center_ball_close_iv", "id"));
        ballDisplayIv = v.findViewById(SdkUtils.getResourceId("wy_center_ball_display_iv", "id"));

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            ViewGroup.LayoutParams lp = webContainerLayout.getLayoutParams();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            webContainerLayout.measure(widthSpec, heightSpec);
            int width;
            if (!TextUtils.isEmpty(SdkConfig.centerH5Width)) {
                width = Integer.parseInt(SdkConfig.centerH5Width);
            } else if (!TextUtils.isEmpty(SpUtil.getInstance().getString("sCenterH5Width"))) {
                width = Integer.parseInt(SpUtil.getInstance().getString("sCenterH5Width"));
            } else width = 0;
            lp.width = DeviceUtils.dpToPxInt(width == 0 ? 420 : width);
            webContainerLayout.setLayoutParams(lp);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            ViewGroup.LayoutParams lp = webContainerLayout.getLayoutParams();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            webContainerLayout.measure(widthSpec, heightSpec);
            int height;
            if (!TextUtils.isEmpty(SdkConfig.centerH5Width)) {
                height = Integer.parseInt(SdkConfig.centerH5Width);
            } else if (!TextUtils.isEmpty(SpUtil.getInstance().getString("sCenterH5Width"))) {
                height = Integer.parseInt(SpUtil.getInstance().getString("sCenterH5Width"));
            } else height = 0;
            // Portrait reuses the same width setting for the container height, with the same 420dp
            // default.
            lp.height = DeviceUtils.dpToPxInt(height == 0 ? 420 : height);
            webContainerLayout.setLayoutParams(lp);
            errorText.setText("加载超时，请检查您的网络\n点击页面重试");
        }

        // The retry hint is set in both orientations. Tapping errorText reaches refreshWebView
        // through onClick.
        errorText.setText("加载超时，请检查您的网络\n点击页面重试");

        ballCloseLayout.setOnClickListener(this);
        ballCloseIv.setOnClickListener(this);
        ballDisplayIv.setOnClickListener(this);
    }

    private void initWebView(View v) {
        webView = v.findViewById(SdkUtils.getResourceId("wy_center_ball_wv", "id"));

        // Pages run scripts and are never cached, so each refresh fetches the center page again
        // with the current token.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // Page scripts reach native code through the global object WyGameSdk. The bridge is given
        // the host activity and this WebView.
        webView.addJavascriptInterface(new JsBridge(getActivity(), webView), "WyGameSdk");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Gives the WebView focus so the page's input fields can receive key events.
        webView.requestFocus(View.FOCUS_DOWN);

        if (SdkConfig.centerNewStyle.equals("1")) {
            // With the new style, the page is drawn over the dialog layout instead of an opaque
            // WebView background.
            webView.setBackgroundColor(Color.TRANSPARENT); // 背景透明
            webView.setBackground(null);
        }

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                if (!loadFailed) {
                    errorText.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    // Reset so the next load starts clean; otherwise a later successful load would
                    // still show the error text.
                    loadFailed = false;
                    errorText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors count as a failure only when the network is down. A broken subresource
                // while online still lets the page show.
                super.onReceivedError(view, request, error);
                // WebResourceError.getDescription needs API 23, so older devices log without a
                // description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtil.debug("center onReceivedError:" + error.getDescription());
                } else {
                    LogUtil.debug("center onReceivedError");
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    loadFailed = true;
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error codes such as 404 or 500 are only logged while online. They hide the
                // page only when the network is also unavailable.
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.debug("center onReceivedHttpError:" + errorResponse.getStatusCode());
                if (!NetworkUtils.isNetworkAvailable()) {
                    loadFailed = true;
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_url", "string")))) {
                    // Switch account asks for confirmation first. On confirm, the sidebar closes
                    // and either switchAccount or logout runs, depending on useSwitchAccount. The
                    // listener and, if a spl channel is set and enabled, SplUtil are then told of
                    // the logout. Cancel only closes the dialog.
                    CommonDialog dialog = new CommonDialog(activity, true, SdkUtils.getResourceId("wy_my_dialog", "style"),
                            SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_hint", "string")),
                            new CommonDialog.OnCloseListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {

                                        CenterMagnetView.dismissSidebar();
                                        if (SdkConfig.useSwitchAccount) {
                                            WySDK.switchAccount();
                                        } else {
                                            WySDK.logout(getActivity());
                                        }

                                        // SplUtil is notified only inside the listener check, so
                                        // it is skipped when no switch-account listener is
                                        // registered.
                                        if (WySDK.sSwitchAccountListener != null) {
                                            LogUtil.debug("sSwitchAccountListener.onLogout()");
                                            WySDK.sSwitchAccountListener.onLogout();
                                            if (!TextUtils.isEmpty(SdkConfig.splChannel) && SdkConfig.splEnabled) {
                                                SplUtil.onAccountLogout();
                                            }
                                        }

                                    }
                                    // Reached on both confirm and cancel, so the dialog never
                                    // stays open after a choice.
                                    dialog.dismiss();
                                }
                            });

                    dialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
                    dialog.setCancelText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel", "string")));
                    dialog.setTitleText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_switch_account", "string")));
                    dialog.show();
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_login_url", "string")))) {
                    // Re-login skips confirmation. The listener hears onLogout before
                    // switchAccount runs.
                    dismissCenter();
                    SwitchAccountListener switchAccountListener = WySDK.sSwitchAccountListener;
                    if (switchAccountListener != null) {
                        switchAccountListener.onLogout();
                    }
                    WySDK.switchAccount();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_url", "string")))) {
                    bindPhoneFlag = true; // 返回单窗口界面，刷新
                    // Hidden rather than dismissed, so the same WebView can return after the bind
                    // screen. bindPhoneFlag lets setSidebarVisible(true) decide whether to reload.
                    CenterMagnetView.hideSidebar();
                    WyMiddle.showBindMobileFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_change_password_url", "string")))) {
                    CenterMagnetView.hideSidebar();
                    WyMiddle.showChangePwdFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")))) {
                    // The number is whatever follows the prefix. Example: prefix followed by "123"
                    // dials "123".
                    String phone = url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")).length());
                    SdkUtils.dial(phone);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")))) { // 是否在其他浏览器打开
                    // The whole URL is decoded before the prefix is cut off, so the target may
                    // arrive percent-encoded.
                    String newUrl = SdkUtils.urlDecode(url);
                    String otherUrl = newUrl.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")).length());
                    SdkUtils.openUrlToWeb(otherUrl);
                    return true;

                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_back", "string"))) ||
                        url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_close", "string")))
                ) {
                    CenterMagnetView.dismissSidebar();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")))) {
                    String parameters = url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")).length());

                    // The parsed id is stored globally even when empty. An empty id shows an error
                    // toast and stops before any API object is created.
                    String appId = AppIdUtils.parseAppId(parameters);
                    SdkConfig.wxAppId = appId;

                    if (TextUtils.isEmpty(appId)) {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_wx_login_parameter_error", "string")));
                        return true;
                    }
                    wxApi = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), SdkConfig.wxAppId, false);
                    wxApi.registerApp(SdkConfig.wxAppId);

                    //唤起微信
                    if (wxApi.isWXAppInstalled()) {
                        // The overlay blocks the center while WeChat handles auth. onResume hides
                        // it when the user returns.
                        wxLoginProgressLayout.setVisibility(View.VISIBLE);
                        wxLoginProgressLayout.setOnClickListener(null);

                        // Prevents a rotation during the auth round trip from dismissing the
                        // sidebar.
                        closeOnRotate = false;
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        wxApi.sendReq(req);
                    } else {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_no_install_wx", "string")));
                    }
                    return true;
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {

                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")))) { // 复制到剪切板
                    try {
                        // The text after the prefix is URL-decoded before copying. Any failure is
                        // logged, and the URL is still consumed.
                        String text = url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")).length());
                        ClipboardManager cmb = (ClipboardManager) SdkUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        //将文本内容放到系统剪贴板里。
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", SdkUtils.urlDecode(text)));

                        ToastUtils.showLongToast(SdkUtils.getStringById(
                                SdkUtils.getResourceId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        LogUtil.error("copy text error");
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_share", "string")))) {
                    UrlActionHandler.handleClick(url);
                    return true;
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) { // QQ
                    // Same hand-off as the payment schemes: an application-context start with
                    // NEW_TASK, and a toast when no app resolves the intent.
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_return_game", "string")))) {
                    // Reloads the center in place, which consumes pendingUrl or pendingOpenPage if
                    // they are set.
                    refreshWebView();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_popup_web_view", "string")))) { // 支持打开单独的新界面
                    WyMiddle.analysisUrl(url);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_center", "string")))) { // 支持打开单独的新界面
                    // Only the url query parameter is read; openPage stays "" here. The decoded
                    // URL, or "" when absent, goes to CenterMagnetView.showSidebar.
                    String newUrl = "";
                    String openPage = "";
                    Uri uri = Uri.parse(url);
                    newUrl = UriUtils.getQueryParam(uri, "url");
                    if (!TextUtils.isEmpty(newUrl)) {
                        newUrl = SdkUtils.urlDecode(newUrl);
                        CenterMagnetView.showSidebar(newUrl, openPage);
                    } else {
                        CenterMagnetView.showSidebar("", openPage);
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_close_center", "string")))) { // 支持关闭当前界面
                    CenterMagnetView.dismissSidebar();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_real_name", "string")))) { // 支持打开实名认证界面
                    Uri uri = Uri.parse(url);
                    String force = UriUtils.getQueryParam(uri, "force");
                    // force "0" selects the optional real-name flow, and any other value selects
                    // the mandatory one.
                    SdkConfig.realNameType = force.equals("0") ? "real_name" : "real_name_must";
                    WyMiddle.showRealNameFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_xxbox", "string")))) { // 支持打开醒目盒
                    Uri uri = Uri.parse(url);
                    // If the named package is installed, its launch intent is started with an
                    // sdkData bundle carrying the target activity, isSdkOpen and this app's
                    // package name. When the package is missing, nothing happens.
                    String activity = UriUtils.getQueryParam(uri, "activity");
                    String packageName = UriUtils.getQueryParam(uri, "package_name");
                    if (PackageUtils.isPackageInstalled(SdkUtils.getAppContext(), packageName)) {
                        Intent i = SdkUtils.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
                        Bundle bu = new Bundle();
                        bu.putString("activity", activity);
                        bu.putBoolean("isSdkOpen", true);
                        i.setAction(Intent.ACTION_MAIN);
                        i.addCategory("start");
                        bu.putString("package_name", SdkUtils.getAppContext().getPackageName());
                        i.putExtra("sdkData", bu);
                        UserCenterSidebarFrameLayout.this.startActivity(i);
                    }

                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_account_remove", "string")))) { // 注销账号
                    Api.getInstance().accountRemove(getActivity());
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // isSdkPage compares the target with the current page. Other sites open in the
                    // external browser, while SDK pages load in place through super, which does
                    // not override.
                    if (!SdkUtils.isSdkPage(url, view.getUrl())) { // other sites open in the browser, away from the bridge
                        SdkUtils.openUrlToWeb(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }
            }
        };

        webView.setWebViewClient(webViewClient);
    }

    /**
     * Runs when the user comes back from WeChat or another app, so the login overlay never stays
     * on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wxLoginProgressLayout != null) {
            wxLoginProgressLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Closing always goes through CenterMagnetView so its own state stays in step with this
     * dialog.
     */
    private void dismissCenter() {
        CenterMagnetView.dismissSidebar();
    }

    /**
     * 显示Dialog
     *
     * @param activity
     */
    public void show(final Activity activity) {
        if (activity == null) {
            ToastUtils.showShortToast(SdkUtils.getStringById(
                    SdkUtils.getResourceId("wy_center_parameters_error", "string")));
            LogUtil.error(SdkUtils.getStringById(SdkUtils.getResourceId("wy_center_parameters_error", "string")));
        } else {
            this.activity = activity;
            if (!this.isAdded()) {
                try {
                    instance.show(activity.getFragmentManager(), "center");
                    instance.setCancelable(false);
                } catch (IllegalStateException e) {
                    LogUtil.debug("Failed to show dialog: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Toggles only the drawer's visibility, so the WebView keeps its page and history while the
     * sidebar is hidden.
     */
    public void setSidebarVisible(boolean visible) {
        if (visible) {
            drawerLayout.setVisibility(View.VISIBLE);
            if (bindPhoneFlag) {
                // After a bind-phone detour the flag is cleared even without a reload, so the
                // check happens once per detour.
                if (refreshOnResume) {
                    refreshWebView();
                }
                bindPhoneFlag = false;
            }
        } else {
            drawerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name at runtime, so clicks are dispatched by comparing
        // against looked-up ids instead of constants.
        if (v.getId() == SdkUtils.getResourceId("wy_center_ball_close_iv", "id") ||
                v.getId() == SdkUtils.getResourceId("wy_ly_center_ball_close", "id")) {
            dismissCenter();
        } else if (v.getId() == SdkUtils.getResourceId("wy_center_ball_display_iv", "id")) {

            showExitConfirm();

        } else if (v.getId() == SdkUtils.getResourceId("wy_ly_shark_show_close_iv", "id")) {
            // Hides the sidebar and turns the floating ball off for the session through InitUtil
            // and WyMiddle.
            CenterMagnetView.hideSidebar();
            InitUtil.isShowCenterBall = false;
            WyMiddle.hideCenterBall();
        } else if (v.getId() == SdkUtils.getResourceId("wy_center_ball_error_tv", "id")) {
            refreshWebView();
        }
    }

    /**
     * The ball header is hidden before the prompt and is not restored on cancel. Confirm hides the
     * floating ball and finishes the host activity with the SDK slide animation.
     */
    private void showExitConfirm() {
        ballLayout.setVisibility(View.GONE);
        CommonDialog dialog = new CommonDialog(activity, true, SdkUtils.getResourceId("wy_my_dialog", "style"),
                SdkUtils.getStringById(SdkUtils.getResourceId("wy_shark_phone_show_center", "string")),
                new CommonDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            InitUtil.isShowCenterBall = false;
                            WyMiddle.hideCenterBall();
                            activity.finish();
                            activity.overridePendingTransition(SdkUtils.getResourceId("wy_push_left_in", "animator"),
                                    SdkUtils.getResourceId("wy_push_left_out", "animator"));
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
        dialog.setCancelText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel", "string")));
        dialog.setTitleText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_warm_prompt", "string")));
        dialog.show();
    }

    public void refreshWebView() {
        progressBar.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(pendingUrl)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("kds-token", SdkConfig.token);
            webView.loadUrl(pendingUrl, headers);
            pendingUrl = "";
        } else {
            String url = "";
            if (!TextUtils.isEmpty(SdkConfig.centerH5Url)) {
                url = SdkConfig.centerH5Url;
            } else if (!TextUtils.isEmpty(SpUtil.getInstance().getString("sCenterH5Url"))) {
                url = SpUtil.getInstance().getString("sCenterH5Url");
            } else {
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                return;
            }
            // landscape is 1 when the display is wider than tall and 2 otherwise, so a square
            // display counts as portrait.
            int orientation = 2; // 竖屏
            if (DeviceUtils.getMetricsWidth() > DeviceUtils.getMetricsHeight()) {
                orientation = 1; // 横屏
            }
            if (SdkConfig.centerUrlWithToken.equals("1")) {
                if (url.contains("?")) {
                    url = url + "&token=" + SdkConfig.token + "&landscape=" + orientation;
                } else {
                    url = url + "?token=" + SdkConfig.token + "&landscape=" + orientation;
                }
            } else {
                if (!url.contains("?")) {
                    url = url + "?landscape=" + orientation;
                } else {
                    url = url + "&landscape=" + orientation;
                }
            }

            // Joined with "&" because the landscape parameter above guarantees the URL already has
            // a query.
            if (!TextUtils.isEmpty(pendingOpenPage)) {
                url = url + "&open_page=" + pendingOpenPage;
                pendingOpenPage = "";
            }

            // The token is sent as a header on every load, whether or not it is also in the query
            // string.
            Map<String, String> headers = new HashMap<>();
            headers.put("kds-token", SdkConfig.token);
            webView.loadUrl(url, headers);
        }
    }

    /**
     * Dismisses with state loss allowed so removal works even after the host saved its state, then
     * nulls the shared instance so getInstance builds a new one. The WebView is destroyed
     * afterwards, so this fragment must not be shown or refreshed again.
     */
    public void onRemove() {
        if (instance != null) {
            try {
                instance.dismissAllowingStateLoss(); // 以免得到Activity.onSaveInstanceState()之后调用此方法
                instance = null;
            } catch (Exception e) {
                LogUtil.error("dismiss e");
            }
        }

        webView.removeAllViews();
        webView.destroy();
    }
}
