/*
 * Shows a frameless dialog fragment that hosts a WebView. The WebView loads an SDK page with the
 * session token in a header and acts on the special URLs that the page navigates to.
 * showPopupDialog stores its arguments through setParameter before calling show(), because
 * onCreateView later reads those fields to size, rotate and wire the view. The page drives account
 * switching, binding, sharing, WeChat login, clipboard copying and payment actions through
 * shouldOverrideUrlLoading and the WyGameSdk JavaScript bridge. When a pay listener is present,
 * the close paths go through continuePay or cancelPay. The isCancelPay flag decides whether
 * callBackPayState reports success or failure, and a timer later hides the waiting dialog and
 * removes the popup.
 */
package com.lorlenix.sdk.subscribe.MqttPopup.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;
import com.lorlenix.sdk.base.BaseDialogFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.ui.JsBridge;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;
import com.lorlenix.sdk.utils.AppIdUtils;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.UriUtils;
import com.lorlenix.sdk.utils.UrlActionHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Popup.View, but setPresenter stores nothing, so the fragment keeps no reference to
 * the presenter that onCreate builds and starts.
 */
public class PopupDialogFrame extends BaseDialogFragment implements Popup.View {

    /**
     * Both values are read once, when the fragment is constructed, so a main activity set later is
     * not seen here; initView skips all orientation handling when activity is null.
     */
    private Context context = SdkUtils.getAppContext();
    private Activity activity = WyMiddle.mainActivity;
    private ProgressBar mProgressBar;
    private boolean isLandscape = false;//是否横屏展示
    /**
     * Holds the page that refreshWebView reloads and that the http(s) branch checks against. It is
     * set only when initView receives a non-empty url.
     */
    private String baseUrl;
    //宽高
    private int mWidth, mHeight;
    //链接
    private String mUrl;
    //是否可关闭
    private boolean mIsClickClose;
    //是否支持透明
    private boolean mIsAlpha;
    //是否展示关闭按钮
    private boolean mIsShowCloseBtn;
    //横竖屏方向
    private String mLandscape = "0";
    // 是否可按返回键
    private boolean mIsCanBack;
    //活动充值中的关闭操作
    private CallBackListener<String> mPayResultListener;
    //支付类型
    private String mPayType;
    /**
     * These view fields stay null until onCreateView runs initView, so refreshWebView and onRemove
     * must not be called before the view exists.
     */
    private WebView webView;
    private FrameLayout webViewLy;
    private ImageView webViewCloseIv;
    private View outsideView;
    private FrameLayout mRootLayout;
    //延时关闭
    private Timer mHideTimer;//关闭弹窗的操作
    /**
     * Created lazily by showLoadingDialog and reused after that. hideLoadingDialog dismisses it
     * and sets it to null, and a non-null dialog is also the condition for removing the popup
     * dialog there.
     */
    private ProgressDialog mProgressDialog;//加载dialog
    /**
     * Set by cancelPay and read by callBackPayState: false makes it report onSuccess, while true
     * makes it report onFail and then clears the flag.
     */
    private boolean isCancelPay = false;

    /**
     * 支付完成回调
     */
    private void callBackPayState() {
        // Does nothing without a pay listener. With one, the call from scheduleHideTimer reports
        // the result, and hideLoadingDialog later sets the listener to null, so a later onRemove
        // reports nothing.
        if (mPayResultListener != null) {
            if (!isCancelPay) {
                mPayResultListener.onSuccess("");
            } else {
                mPayResultListener.onFail("");
                // Cleared after a failure is reported, so the next report defaults to success
                // unless cancelPay runs again.
                isCancelPay = false;
            }
        }
    }

    /**
     * 对应针对支付，取消支付或者不再支付的操作
     */
    private void cancelPay() {
        // The flag is set before removePopupDialog, so any callBackPayState reached afterwards,
        // such as from onRemove, reports onFail instead of onSuccess.
        isCancelPay = true;
        WyMiddle.removePopupDialog();
    }

    /**
     * 对应针对支付，继续支付的操作
     */
    private void continuePay() {
        // For the coin_h5 pay type the popup dialog is removed at once, with no waiting spinner.
        // Any other pay type, including an empty one, shows the spinner, which also reports the
        // pay state and starts the hide timer.
        if (!TextUtils.isEmpty(mPayType) && mPayType.equals("coin_h5")) {
            WyMiddle.removePopupDialog();
        } else {
            //其他活动充值目前都需要显示等待弹窗
            showLoadingDialog(getActivity(), "正在等待支付中...");
        }
    }

    /**
     * 初始化界面和数据
     */
    private void initView(View view, int width, int height, String url, boolean isClickClose, boolean isAlpha, boolean isShowCloseBtn) {
        // Views are looked up by resource name, so these names must match the ids in the
        // wy_dialog_mqtt_popup_web layout.
        mRootLayout = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_view_ly", "id"));
        outsideView = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_outside_view", "id"));
        mProgressBar = view.findViewById(SdkUtils.getResourceId("wy_center_ball_progress", "id"));
        webView = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_wv", "id"));
        webViewLy = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_ly", "id"));
        webViewCloseIv = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_close", "id"));
        webViewCloseIv.setColorFilter(SdkUtils.getColor(SdkUtils.getResourceId("wy_light_black_text_color", "color")));
        if (!isShowCloseBtn) {
            webViewCloseIv.setVisibility(View.GONE);
        }

        // Returns true for every back key event, down or up, so the WebView's own back handling
        // never runs. Other keys return false and reach the WebView as usual.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    // A popup that back may close is closed by the dialog's key listener instead.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !mIsCanBack) {
                        // When back may not close the popup, releasing back starts the SDK exit
                        // flow. If onExit is called, the center ball is removed and the app
                        // process is killed.
                        Activity act = WyMiddle.mainActivity;
                        if (act != null) {
                            WySDK.exit(act, new OnExitListener() {
                                @Override
                                public void onExit() {
                                    WyMiddle.removeCenterBall();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });
                        }
                    }
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // The size override applies only when at least one dimension is positive and at least one
        // is smaller than the screen, and each dimension is then set on its own. Example: width
        // 600 and height 0 on a 1080x1920 screen set only the width, to 600.
        if ((width > 0 || height > 0) && (width < DeviceUtils.getMetricsWidth() || height < DeviceUtils.getMetricsHeight())) {
            ViewGroup.LayoutParams layoutParams = webViewLy.getLayoutParams();
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            webViewLy.measure(w, h);
            if (width < DeviceUtils.getMetricsWidth() && width > 0) {
                layoutParams.width = width;
            }
            if (height < DeviceUtils.getMetricsHeight() && height > 0) {
                layoutParams.height = height;
            }
            webViewLy.setLayoutParams(layoutParams);
        }
        if (activity != null) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                isLandscape = true;
                // The page asked for a rotation while the device is landscape. The container gets
                // swapped dimensions, is rotated -90 degrees over 800 ms, and is shifted back to
                // the center. Example: screen 1920x1080, width 600, height 1000 gives w=600 and
                // h=1000, a 1000x600 container, translationX -((1000-1920)/2)=460 and translationY
                // (1080-600)/2=240. A width or height of 0 here yields a zero-size container.
                if (mLandscape.equals("2")) {
                    int w = Math.min(width, DeviceUtils.getMetricsWidth());
                    int h = Math.min(height, DeviceUtils.getMetricsHeight());
                    if (webViewLy != null) {
                        webViewLy.setLayoutParams(new FrameLayout.LayoutParams(h, w));
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this.webViewLy, "rotation", -90);
                        animator.setDuration(800).start();
                        webViewLy.setTranslationX(-((h - DeviceUtils.getMetricsWidth()) / 2));
                        webViewLy.setTranslationY((DeviceUtils.getMetricsHeight() - w) / 2);
                    }
                }
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                isLandscape = false;
                // This is the portrait counterpart of the landscape branch: the same swap, shift
                // and centering, but rotated +90 degrees. It applies only when mLandscape is "1".
                // Because equals is called on mLandscape, the landscape argument given to
                // showPopupDialog must not be null.
                if (mLandscape.equals("1")) {
                    int w = Math.min(width, DeviceUtils.getMetricsWidth());
                    int h = Math.min(height, DeviceUtils.getMetricsHeight());
                    if (webViewLy != null) {
                        webViewLy.setLayoutParams(new FrameLayout.LayoutParams(h, w));
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this.webViewLy, "rotation", 90);
                        animator.setDuration(800).start();
                        webViewLy.setTranslationX(-((h - DeviceUtils.getMetricsWidth()) / 2));
                        webViewLy.setTranslationY((DeviceUtils.getMetricsHeight() - w) / 2);
                    }
                }
            }
        }

        //判断是否可以关闭
        if (isClickClose) {
            //展示了背景并且点击外部区域关闭整体界面的情况
            outsideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When a pay listener is set, tapping the background acts like continuing the
                    // payment; otherwise it removes the popup with false. When isClickClose is
                    // false, no listener is set and outside taps do nothing.
                    if (mPayResultListener != null) {
                        //活动不再续充关闭
                        continuePay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                }
            });
        }

        // The settings, bridge and URL client must be in place before refreshWebView issues the
        // first load.
        initWebview(webView, isAlpha);

        // An empty url leaves baseUrl unset and loads nothing.
        if (!TextUtils.isEmpty(url)) {
            baseUrl = url;
            //更新数据
            refreshWebView();
        }
        webViewCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button follows the same rule as an outside tap, but it is wired
                // whether or not isClickClose is set. It can only be hidden, through
                // isShowCloseBtn.
                if (mPayResultListener != null) {
                    continuePay();
                } else {
                    WyMiddle.removePopup(false);
                }
            }
        });
    }

    /**
     * Kept in a field so that the WeChat API object created for a login request outlives the
     * shouldOverrideUrlLoading call that sent it.
     */
    private IWXAPI api;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(WebView webView, boolean isAlpha) {
        // JavaScript is enabled and the page gets a JsBridge under the name WyGameSdk. Caching is
        // off, so each load fetches the page again, and DOM storage is disabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.addJavascriptInterface(new JsBridge(getActivity(), webView), "WyGameSdk");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(false);
        // Transparency needs both a zero background color and a zero alpha on the background
        // drawable, so the content behind the dialog shows through.
        if (isAlpha) {
            //透明
            webView.setBackgroundColor(0); // 设置背景色

            //通过webView 实例，拿到Background 的引用，再设置alpha
            webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        }
        // Focus lets the back-key listener set in initView receive key events from the WebView.
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The progress bar is shown when each page starts and hidden when it finishes or
                // reports an error.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The branches run in order: exact matches on fixed SDK URLs, then prefix checks,
                // then external app schemes, then http(s). A URL that matches nothing returns true
                // and is not loaded. A switch-account request needs the main activity for the
                // confirm dialog, and without one it is silently consumed.
                if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_url", "string")))) {
                    if (WyMiddle.mainActivity != null) {
                        final CommonDialog dialog = new CommonDialog(WyMiddle.mainActivity, true,
                                SdkUtils.getResourceId("wy_my_dialog", "style"),
                                SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_hint", "string")),
                                new CommonDialog.OnCloseListener() {
                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        // On confirm, the sidebar is closed and the game is told
                                        // of the logout first. The SDK then switches accounts or
                                        // logs out, depending on SdkConfig.useSwitchAccount. The
                                        // dialog is dismissed either way.
                                        if (confirm) {
                                            CenterMagnetView.dismissSidebar();
                                            SwitchAccountListener listener = WySDK.sSwitchAccountListener;
                                            if (listener != null) {
                                                listener.onLogout();
                                            }
                                            if (SdkConfig.useSwitchAccount) {
                                                WySDK.switchAccount();
                                            } else {
                                                WySDK.logout(WyMiddle.mainActivity);
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        dialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
                        dialog.setCancelText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel", "string")));
                        dialog.setTitleText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_switch_account", "string")));
                        dialog.show();
                    }
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_re_login_url", "string")))) {
                    // Unlike the switch URL, re-login asks for no confirmation and calls
                    // switchAccount regardless of SdkConfig.useSwitchAccount.
                    WyMiddle.removePopup(false);
                    SwitchAccountListener listener = WySDK.sSwitchAccountListener;
                    if (listener != null) {
                        listener.onLogout();
                    }
                    WySDK.switchAccount();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_url", "string")))) {
                    WyMiddle.removePopup(false);
                    WyMiddle.showBindMobileFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_change_password_url", "string")))) {
                    WyMiddle.removePopup(false);
                    WyMiddle.showChangePwdFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")))) {
                    // The number is whatever follows the prefix: the prefix followed by 12345
                    // dials 12345.
                    SdkUtils.dial(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")).length()));
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")))) {
                    // The URL is decoded before the prefix length is cut off, so the prefix must
                    // read the same once decoded.
                    String otherUrl = SdkUtils.urlDecode(url).substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")).length());
                    SdkUtils.openUrlToWeb(otherUrl);
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_back", "string"))) ||
                        url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_close", "string")))) {
                    // Back and close are the only page actions that remove the popup with true;
                    // every other removal passes false.
                    WyMiddle.removePopup(true);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")))) {
                    // The parsed app id is also stored in SdkConfig.wxAppId for later use. An
                    // empty result shows a parameter-error toast and sends no request, and when
                    // WeChat is not installed a toast says so.
                    String appId = SdkConfig.wxAppId = AppIdUtils.parseAppId(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")).length()));
                    if (TextUtils.isEmpty(appId)) {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_wx_login_parameter_error", "string")));
                    } else {
                        api = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), SdkConfig.wxAppId, false);
                        api.registerApp(SdkConfig.wxAppId);
                        if (api.isWXAppInstalled()) {
                            UserCenterSidebarFrameLayout.closeOnRotate = false;
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            api.sendReq(req);
                        } else {
                            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_no_install_wx", "string")));
                        }
                    }
                    return true;
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")))) {
                    try {
                        ClipboardManager cm = (ClipboardManager) SdkUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        ClipData data = ClipData.newPlainText("Label", SdkUtils.urlDecode(SdkUtils.urlDecode(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")).length()))));
                        cm.setPrimaryClip(data);
                        ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        LogUtil.logError("copy text error");
                    }
                    return true;
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) {
                    try {
                        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_return_game", "string")))) {
                    //跳转到首页 返回值
                    refreshWebView();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_popup_web_view", "string")))) {
                    //交由WyMiddle解析处理
                     WyMiddle.analysisUrl(url);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_center", "string")))) {
                    //打开用户中心
                    Uri parseUri = Uri.parse(url);
                    String uCenterUrl = UriUtils.getQueryParam(parseUri, "url");
                    String action = UriUtils.getQueryParam(parseUri, "action");
                    if (!TextUtils.isEmpty(uCenterUrl)) {
                        CenterMagnetView.showSidebar(SdkUtils.urlDecode(uCenterUrl), "");
                    } else {
                        CenterMagnetView.showSidebar("", "");
                    }
                    if (action.equals("close")) {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_close_center", "string")))) {
                    CenterMagnetView.dismissSidebar();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_share", "string")))) {
                    UrlActionHandler.handleClick(url);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_pay_continue", "string")))) {
                    //继续支付
                    if (mPayResultListener != null) {
                        continuePay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_pay_cancel", "string")))) {
                    //取消支付
                    if (mPayResultListener != null) {
                        cancelPay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (!SdkUtils.isSdkPage(url, baseUrl)) { // other sites open in the browser, away from the bridge
                        SdkUtils.openUrlToWeb(url);
                        return true;
                    }
                    // Only http(s) pages that isSdkPage accepts against baseUrl are left for the
                    // WebView to load itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });
    }

    /**
     * 参数初始化
     */
    private void setParameter(int width, int height, String url, boolean isClickClose,
                              boolean isAlpha, boolean isShowCloseBtn, String landscape,
                              boolean isCanBack, String payType, CallBackListener<String> payResultListener) {
        // Must run before the fragment's view is created, because onCreateView passes these fields
        // to initView.
        mWidth = width;
        mHeight = height;
        mUrl = url;
        mIsClickClose = isClickClose;
        mIsAlpha = isAlpha;
        mIsShowCloseBtn = isShowCloseBtn;
        mLandscape = landscape;
        mIsCanBack = isCanBack;
        mPayType = payType;
        mPayResultListener = payResultListener;
    }

    /**
     * Bound to the looper of the thread that builds the fragment. The Timer thread only posts a
     * message, and hideLoadingDialog runs back on that thread, where it can dismiss dialogs.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only message code 99, the one that scheduleHideTimer posts, hides the dialog; every
            // message is marked as handled.
            if (message.what == 99) {
                hideLoadingDialog();
            }
            return true;
        }
    });

    /**
     * 隐藏弹窗框
     */
    public void hideLoadingDialog() {
        // Clearing the listener first ends pay mode. Later close paths then remove the popup
        // plainly, and callBackPayState reports nothing.
        if (mPayResultListener != null) {
            mPayResultListener = null;
        }
        if (mHideTimer != null) {
            //取消关闭弹窗的操作
            mHideTimer.cancel();
            mHideTimer = null;
        }
        // The popup dialog is removed only when a waiting dialog was actually showing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            WyMiddle.removePopupDialog();
        }
    }

    public void hidePopup() {
        // hidePopup and showPopup keep the fragment alive and only toggle its dialog, which exists
        // only after the fragment has been shown.
        getDialog().hide();
    }

    public void showPopup() {
        getDialog().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, to take effect.
        setStyle(STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme", "style"));
        PopupModel model = new PopupModel();
        new PopupPresenter(this, model).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_mqtt_popup_web", "layout"), container, false);
        initView(view, mWidth, mHeight, mUrl, mIsClickClose, mIsAlpha, mIsShowCloseBtn);
        // Returns false, so key handling continues past this listener. The setCancelable(false)
        // call in showPopupDialog is what keeps back from closing the dialog on its own.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mIsCanBack) {
                        // Without a pay type the whole popup is removed; with one, only the popup
                        // dialog is removed.
                        if (TextUtils.isEmpty(mPayType)) {
                            //暂时结束掉该界面
                            WyMiddle.removePopup(false);
                        } else {
                            //活动充值只要走退出当前流程 不关闭掉所有
                            WyMiddle.removePopupDialog();
                        }
                    }
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showLongToast(msg);
    }

    /**
     * 展示充值进度框和切换中心移除充值框操作计划
     */
    public void scheduleHideTimer() {
        //回调支付结果
        callBackPayState();
        // The delay comes from the wy_delayed_pay_duration integer resource. The TimerTask runs
        // off the main thread, so it only posts a message to handler.
        mHideTimer = new Timer();
        mHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 99;
                handler.sendMessage(message);
            }
        }, SdkUtils.getInteger(SdkUtils.getResourceId("wy_delayed_pay_duration", "integer")));
    }

    /**
     * 显示等待框
     */
    public void showLoadingDialog(Context context, String msg) {
        // A single ProgressDialog is reused and made non-cancelable, so the user waits until the
        // timer hides it. Each call also reports the pay state and schedules a new hide timer.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        scheduleHideTimer();
    }

    /**
     * webview显示的web界面进行更新
     */
    public void refreshWebView() {
        // Each load issued here, first or refresh, sends SdkConfig.token in the kds-token header.
        // Pages that the WebView then navigates to on its own do not get this header from this
        // call.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("kds-token", SdkConfig.token);
        webView.loadUrl(baseUrl, extraHeaders);
    }

    public void onRemove() {
        // Reports the pay state first, then tears down the WebView before dismissing. After
        // destroy the WebView must not be loaded again.
        callBackPayState();
        webView.removeAllViews();
        webView.destroy();
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //界面销毁 直接关闭活动充值
        if (mPayResultListener != null) {
            hideLoadingDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setPresenter(Popup.Presenter presenter) {
    }


    /**
     * The activity is chosen in order: the argument, then WyMiddle.mainActivity, then the top of
     * ActivityStack. If none of these exist, the method returns without showing anything, although
     * the parameters are already stored.
     */
    public void showPopupDialog(Activity activity, int width, int height, String url,
                                boolean isClickClose, boolean isAlpha, boolean isShowCloseBtn, String landscape, boolean isDismissSidebar,
                                boolean isCanBack, String payType, CallBackListener<String> payResultListener) {
        setParameter(width, height, url, isClickClose, isAlpha, isShowCloseBtn, landscape, isCanBack, payType, payResultListener);
        if (activity == null) {
            activity = WyMiddle.mainActivity;
            if (activity == null) {
                if (ActivityStack.getInstance().getTopActivity() == null) {
                    return;
                }
                activity = ActivityStack.getInstance().getTopActivity();
            }
        }
        if (isDismissSidebar) {
            // The sidebar is closed before the popup is shown only when the caller asks for it.
            CenterMagnetView.dismissSidebar();
        }
        if (activity != null) {
            // show() commits a fragment transaction that runs later, so onCreate and onCreateView
            // see the parameters already set above. setCancelable(false) also takes effect before
            // the dialog is built.
            show(activity.getFragmentManager(), "popup");
            setCancelable(false);
        } else {
            LogUtil.logError("创建popup异常");
        }
    }

}
