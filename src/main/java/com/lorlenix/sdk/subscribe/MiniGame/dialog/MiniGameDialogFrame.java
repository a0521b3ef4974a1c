/*
 * Shows a dialog fragment holding a WebView popup that hosts web pages and a mini game, with a
 * JavaScript bridge, URL commands and optional payment-result reporting. A caller runs
 * showPopupDialog, which stores the parameters and adds the fragment; onCreateView then calls
 * initView to size or rotate the container, wire the close handlers, configure the WebView and
 * load baseUrl with a token header. Pages talk back by navigating to special URLs that
 * shouldOverrideUrlLoading matches against string resources and turns into SDK actions. When a pay
 * listener is given, the close, continue and cancel actions run through continuePay, cancelPay,
 * callBackPayState and a delayed spinner, and hideLoadingDialog clears the listener once the flow
 * ends.
 */
package com.lorlenix.sdk.subscribe.MiniGame.dialog;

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
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.ui.JsBridge;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.ui.usercenter.UserCenterSidebarFrameLayout;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.UriUtils;
import com.lorlenix.sdk.utils.UrlActionHandler;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.AppIdUtils;
import com.lorlenix.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MiniGameDialogFrame extends BaseDialogFragment implements MiniGame.View {

    private Context context = SdkUtils.getAppContext();
    /**
     * Read by initView to choose the orientation branch; it is captured when the fragment is
     * constructed, so a later change of WyMiddle.mainActivity does not reach it, and when it is
     * null no rotation is applied.
     */
    private Activity activity = WyMiddle.mainActivity;
    private int mWidth;
    private int mHeight;
    private String mUrl;
    private String baseUrl;
    private WebView webView;

    private FrameLayout webViewLy;
    /**
     * 是否是横向
     */
    private boolean isLandscape = false;

    private JsBridge jsInterface;

    /**
     * Requested page orientation: "1" rotates the page by 90 degrees when the device is in
     * portrait, "2" rotates it by -90 degrees in landscape, and any other value leaves it
     * unrotated.
     */
    private String mLandscape = "0";

    private FrameLayout mRootLayout;
    private View outsideView;
    private boolean mIsClickClose;
    /**
     * mIsClickClose, mIsAlpha and mIsShowCloseBtn are read only once, when onCreateView builds the
     * view, so changing them after that has no effect.
     */
    private boolean mIsAlpha;
    private ImageView webViewCloseIv;
    private boolean mIsShowCloseBtn;

    /**
     * When non-null the popup is in payment mode: the close icon, outside taps and the page's
     * continue link go through continuePay, and hideLoadingDialog clears the listener, which stops
     * any later report.
     */
    private CallBackListener<String> mPayResultListener;
    private ProgressDialog mProgressDialog;
    private String mPayType;
    private boolean mIsCanBack;
    private Timer mHideTimer;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, SdkUtils.getResourceId("wy_transparent_theme", "style"));

        // The presenter is built and started here, but setPresenter ignores it, so this view keeps
        // no reference to it once onCreate returns.
        final MiniGame.Model model = new MiniGameModel();
        final MiniGame.Presenter presenter = new MiniGamePresenter(this, model);
        presenter.start();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_mqtt_popup_web", "layout"), container, false);
        // initView reads the fields that setParameter filled, so showPopupDialog must run before
        // the fragment's view is created.
        initView(view, mWidth, mHeight, mUrl, mIsClickClose, mIsAlpha, mIsShowCloseBtn);
        // Returns false, so the dialog still processes the key after this listener runs; because
        // showPopupDialog makes the dialog non-cancelable, back closes the popup only here and
        // only when mIsCanBack is true.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                //监听返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mIsCanBack) {
                        if (TextUtils.isEmpty(mPayType)) {
                            // An empty or null pay type closes through removePopup; any pay type
                            // closes through removePopupDialog.
                            WyMiddle.removePopup(false);
                        } else {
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
    public void setPresenter(final MiniGame.Presenter presenter) {

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BaseDialogFragment.setDialogAndroidP(getDialog());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 监听释放资源
        if (mPayResultListener != null) {
            hideLoadingDialog();
        }
    }

    @Override
    public void showMsg(final String msg) {
        ToastUtils.showLongToast(msg);
    }

    /**
     * Re-shows the same dialog instance without reloading the page and tells the page through the
     * bridge to resume; hidePopup does the reverse and keeps the WebView alive while the game is
     * paused.
     */
    public void showPopup() {
        getDialog().show();
        jsInterface.continueMiniGame();
    }

    public void hidePopup() {
        getDialog().hide();
        jsInterface.pauseMiniGame();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onRemove() {
        // Order matters: the pay state is reported while the listener is still set, then the
        // WebView is released and the fragment dismissed; no WebView method may be called after
        // destroy has run.
        callBackPayState();
        webView.removeAllViews();
        webView.destroy();
        dismiss();
    }

    /**
     * 参数初始化
     */
    private void setParameter(final int w, final int h, final String url, final boolean isClickClose, final boolean isAlpha, final boolean isShowCloseBtn, final String landscape, final boolean isCanBack, final String payType, final CallBackListener<String> payResultListener) {
        // Copies the call arguments into fields that onCreateView and the click handlers read
        // later; no view is touched here.
        mWidth = w;
        mHeight = h;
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
     * Entry point: parameters are stored first, then the fragment is added under the tag
     * "miniGame", which triggers onCreate and onCreateView.
     */
    public void showPopupDialog(final Activity activity, final int w, final int h, final String url, final boolean isClickClose, final boolean isAlpha, final boolean isShowCloseBtn, final String landscape, final boolean isDismissSidebar, final boolean isCanBack, final String payType, final CallBackListener<String> payResultListener) {
        setParameter(w, h, url, isClickClose, isAlpha, isShowCloseBtn, landscape, isCanBack, payType, payResultListener);
        // The host activity falls back from the argument to WyMiddle.mainActivity and then to the
        // top of ActivityStack; when none exists the method returns without showing anything.
        final Activity mainActivity;
        if (activity == null) {
            if (WyMiddle.mainActivity == null) {
                if (ActivityStack.getInstance().getTopActivity() == null) {
                    return;
                } else {
                    mainActivity = ActivityStack.getInstance().getTopActivity();
                }
            } else {
                mainActivity = WyMiddle.mainActivity;
            }
        } else {
            mainActivity = activity;
        }
        if (isDismissSidebar) {
            CenterMagnetView.dismissSidebar();
        }
        if (mainActivity != null) {
            show(mainActivity.getFragmentManager(), "miniGame");
            // Non-cancelable, so system back and outside touches do not dismiss the dialog by
            // themselves; it closes only through the handlers wired in onCreateView and initView.
            setCancelable(false);
        } else {
            LogUtil.e("创建popup异常");
        }
    }

    /**
     * With a listener, sends onSuccess unless cancelPay ran first; in that case it sends onFail
     * and resets the flag so the next report starts from success again. Both calls pass an empty
     * string, and with no listener nothing happens.
     */
    private void callBackPayState() {
        if (mPayResultListener != null) {
            if (!isCancelPay) {
                mPayResultListener.onSuccess("");
            } else {
                mPayResultListener.onFail("");
                isCancelPay = false;
            }
        }
    }

    private void continuePay() {
        // Pay type coin_h5 closes the popup dialog at once; any other type, including null or
        // empty, shows the waiting spinner, whose scheduleHideTimer reports success and closes the
        // popup after the configured delay.
        if (!TextUtils.isEmpty(mPayType) && mPayType.equals("coin_h5")) {
            WyMiddle.removePopupDialog();
        } else {
            showLoadingDialog(MiniGameDialogFrame.this.getActivity(), "正在等待支付中...");
        }
    }

    /**
     * Set only by cancelPay and cleared after callBackPayState has sent the failure.
     */
    private boolean isCancelPay = false;

    private void cancelPay() {
        // The flag is set before closing, so the next callBackPayState reports onFail instead of
        // onSuccess.
        isCancelPay = true;
        WyMiddle.removePopupDialog();
    }

    /**
     * 初始化
     */
    private void initView(final View view, final int width, final int height, final String url, final boolean isClickClose, final boolean isAlpha, final boolean isShowCloseBtn) {
        // Every view is looked up by resource name through SdkUtils.getResourceId, so the inflated
        // layout must define these ids.
        mRootLayout = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_view_ly", "id"));
        outsideView = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_outside_view", "id"));
        mProgressBar = view.findViewById(SdkUtils.getResourceId("wy_center_ball_progress", "id"));
        webView = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_wv", "id"));
        webViewLy = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_ly", "id"));
        webViewCloseIv = view.findViewById(SdkUtils.getResourceId("wy_mqtt_web_close", "id"));
        webViewCloseIv.setColorFilter(SdkUtils.getColor(SdkUtils.getResourceId("wy_light_black_text_color", "color")));
        if (!isShowCloseBtn) {
            // Hiding the icon does not remove the click handler set at the end of this method.
            webViewCloseIv.setVisibility(View.GONE);
        }
        // Back pressed while the WebView has focus runs the SDK exit flow instead of going back in
        // the page history; initWebview requests focus for the WebView, so this is the usual path.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                //监听返回键
                if (KeyEvent.ACTION_UP == event.getAction() && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Acts only on ACTION_UP, so one press triggers one exit prompt; on
                    // confirmation the center ball is removed and the whole process is killed.
                    if (WyMiddle.mainActivity != null) {
                        WySDK.exit(WyMiddle.mainActivity, new OnExitListener() {
                            @Override
                            public void onExit() {
                                WyMiddle.removeCenterBall();
                                //游戏退出
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });

                    }
                }
                // Returning true for both the down and up events of back keeps the WebView from
                // handling back itself.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // A custom size applies only when at least one dimension is positive; for example width
        // 600 and height 0 on a 1080x1920 screen set the container width to 600 and leave the
        // inflated height as it is.
        if (width > 0 || height > 0) {
            //指定高度和宽度
            if (width < DeviceUtils.getMetricsWidth() || height < DeviceUtils.getMetricsHeight()) {
                //指定的宽度和高度小于屏幕尺寸
                // 获取 FrameLayout 的 LayoutParams
                ViewGroup.LayoutParams layoutParams = webViewLy.getLayoutParams();
                // 定义你想要的宽度和高度
                final int desiredWidth = 0;
                final int desiredHeight = 0;
                // 创建一个 MeasureSpec 来测量视图的尺寸
                final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.UNSPECIFIED);
                webViewLy.measure(widthMeasureSpec, heightMeasureSpec);
                // 设置新的宽度和高度
                if (width < DeviceUtils.getMetricsWidth() && width > 0) {
                    // A dimension that is zero, negative or not smaller than the screen keeps the
                    // value from the inflated layout.
                    layoutParams.width = width;
                }
                if (height < DeviceUtils.getMetricsHeight() && height > 0) {
                    layoutParams.height = height;
                }
                // 应用新的 LayoutParams
                webViewLy.setLayoutParams(layoutParams);
            }
        }
        // The orientation branch runs after the size branch, and when it rotates it replaces the
        // layout params set above with new FrameLayout params.
        if (activity != null) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //当前横屏状态
                isLandscape = true;
                // A landscape device with mLandscape "2" gets a container with swapped dimensions
                // rotated by -90 degrees, so the page appears upright for portrait; for example
                // width 800 and height 500 on a 2340x1080 screen give w 800 and h 500, a box 500
                // wide and 800 tall that shows 800 wide and 500 tall after rotation.
                if (mLandscape.equals("2")) {
                    int w = Math.min(width, DeviceUtils.getMetricsWidth());
                    int h = Math.min(height, DeviceUtils.getMetricsHeight());
                    if (webViewLy != null) {
                        // 创建一个新的 FrameLayout.LayoutParams
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                h, w
                        );
                        // 应用 LayoutParams 到 FrameLayout
                        webViewLy.setLayoutParams(params);
                        // 创建一个 ObjectAnimator 对象来实现旋转动画
                        ObjectAnimator rotation = ObjectAnimator.ofFloat(webViewLy, "rotation", -90f);
                        // 设置动画时长为 800 毫秒
                        rotation.setDuration(800).start();
                        // The offsets use integer division before the float conversion; with the
                        // numbers above X is -((500 - 2340) / 2) = 920 and Y is (1080 - 800) / 2 =
                        // 140.
                        webViewLy.setTranslationX(-((h - DeviceUtils.getMetricsWidth()) / 2));
                        webViewLy.setTranslationY((DeviceUtils.getMetricsHeight() - w) / 2);
                    }

                }
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //当前竖屏状态
                isLandscape = false;
                // A portrait device with mLandscape "1" gets the same size swap and offsets as the
                // landscape case, but the rotation is +90 degrees.
                if (mLandscape.equals("1")) {
                    int w = Math.min(width, DeviceUtils.getMetricsWidth());
                    int h = Math.min(height, DeviceUtils.getMetricsHeight());
                    if (webViewLy != null) {
                        // 创建一个新的 FrameLayout.LayoutParams
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                h, w
                        );
                        // 应用 LayoutParams 到 FrameLayout
                        webViewLy.setLayoutParams(params);
                        // 创建一个 ObjectAnimator 对象来实现旋转动画
                        ObjectAnimator rotation = ObjectAnimator.ofFloat(webViewLy, "rotation", 90f);
                        // 设置动画时长为 800 毫秒
                        rotation.setDuration(800).start();
                        webViewLy.setTranslationX(-((h - DeviceUtils.getMetricsWidth()) / 2));
                        webViewLy.setTranslationY((DeviceUtils.getMetricsHeight() - w) / 2);
                    }
                }
            }
        }

        // Tapping outside the web area closes the popup only when isClickClose was requested; in
        // payment mode the tap counts as continuing the payment, not cancelling it.
        if (isClickClose) {
            outsideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mPayResultListener != null) {
                        continuePay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                }
            });
        }
        // The WebView is configured before any URL loads, so the bridge and the URL interceptor
        // are in place for the first page.
        initWebview(webView, isAlpha);
        if (!TextUtils.isEmpty(url)) {
            // baseUrl is set only here; refreshWebView and the same-site check for http and https
            // links both read it.
            baseUrl = url;
            refreshWebView();
        }
        // The close icon acts like an outside tap, but it is wired whatever isClickClose says.
        webViewCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mPayResultListener != null) {
                    continuePay();
                } else {
                    WyMiddle.removePopup(false);
                }
            }
        });
    }


    /**
     * Created when a WeChat login link arrives and replaced by each later one.
     */
    private IWXAPI api;

    /**
     * 初始化webview参数配置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(final WebView webView, final boolean isAlpha) {
        // The bridge is bound to this WebView and exposed to page scripts as WyGameSdk; showPopup,
        // hidePopup and onPageFinished call it to resume or pause the game.
        jsInterface = new JsBridge(getActivity(), webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network instead of the cache, so a refresh fetches the
        // page again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置Scrollbar
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.addJavascriptInterface(jsInterface, "WyGameSdk");

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不开启本地存储
        settings.setDomStorageEnabled(false);
        // isAlpha makes the WebView background fully transparent, so whatever lies behind the
        // WebView shows through.
        if (isAlpha) {
            webView.setBackgroundColor(0);
            webView.getBackground().setAlpha(0);
        }
        webView.requestFocus(View.FOCUS_DOWN);
        // Page links act as commands: each navigation URL is compared against string resources in
        // the order below and the first match wins, so a prefix checked earlier takes precedence
        // over a longer one checked later. Handled links return true, which stops the WebView from
        // navigating.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Asks for confirmation first; on confirm the sidebar closes, the app's logout
                // callback runs, and then either switchAccount or logout runs depending on
                // SdkConfig.useSwitchAccount. Without a main activity the link is consumed and
                // nothing happens.
                if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_url", "string")))) {
                    //切换账号
                    if (WyMiddle.mainActivity != null) {
                        final CommonDialog dialog = new CommonDialog(WyMiddle.mainActivity, true, SdkUtils.getResourceId("wy_my_dialog", "style"), SdkUtils.getStringById(SdkUtils.getResourceId("wy_switch_account_hint", "string")), new CommonDialog.OnCloseListener() {
                            @Override
                            public void onClick(final Dialog dialog, final boolean isSure) {
                                if (isSure) {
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
                    //切换登录
                    WyMiddle.removePopup(false);
                    // Unlike the switch-account link, this one closes the popup and switches with
                    // no confirmation, whatever SdkConfig.useSwitchAccount says.
                    SwitchAccountListener listener = WySDK.sSwitchAccountListener;
                    if (listener != null) {
                        listener.onLogout();
                    }
                    WySDK.switchAccount();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_bind_phone_url", "string")))) {
                    //绑定手机
                    WyMiddle.removePopup(false);
                    WyMiddle.showBindMobileFragment(false);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_change_password_url", "string")))) {
                    //修改密码
                    WyMiddle.removePopup(false);
                    // There is no return here; control reaches the final return true, so this link
                    // is consumed as well.
                    WyMiddle.showChangePwdFragment(false);
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")))) {
                    //拨打电话
                    SdkUtils.dial(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_call_phone_url", "string")).length()));
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")))) {
                    // The link is URL-decoded before the prefix is cut off, so the prefix length
                    // is measured on the decoded string; the rest is opened outside the app.
                    SdkUtils.openUrlToWeb(SdkUtils.urlDecode(url).substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_open_other_url", "string")).length()));
                    return true;
                } else if (url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_back", "string"))) || url.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_close", "string")))) {
                    // The back and close links both call removePopup with true, while the other
                    // close paths pass false.
                    WyMiddle.removePopup(true);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")))) {
                    //微信登录
                    SdkConfig.wxAppId = AppIdUtils.parseAppId(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_login", "string")).length()));
                    // The app id is parsed from the text after the prefix; an empty result shows a
                    // parameter-error toast, and when the client is missing an install hint is
                    // shown instead of sending the auth request.
                    if (!TextUtils.isEmpty(SdkConfig.wxAppId)) {
                        api = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), SdkConfig.wxAppId, false);
                        api.registerApp(SdkConfig.wxAppId);
                        if (api.isWXAppInstalled()) {
                            UserCenterSidebarFrameLayout.closeOnRotate = false;
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo_test";
                            api.sendReq(req);
                        } else {
                            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_no_install_wx", "string")));
                        }
                    } else {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_wx_login_parameter_error", "string")));
                    }
                    return true;
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    //调用微信、支付宝支付
                    try {
                        // Payment scheme links go to the system with FLAG_ACTIVITY_NEW_TASK
                        // because they start from the application context, which has no task of
                        // its own; if no app handles the scheme, a toast asks the user to install
                        // the client.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")))) {
                    //复制
                    try {
                        final ClipboardManager cmb = (ClipboardManager) SdkUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The text after the prefix is URL-decoded twice before it goes on the
                        // clipboard; any failure is logged and the link is still consumed.
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", SdkUtils.urlDecode(SdkUtils.urlDecode(url.substring(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_text", "string")).length())))));
                        ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_copy_success", "string")));
                    } catch (Exception e) {
                        LogUtil.e("copy text error");
                    }
                    return true;
                } else if (url.startsWith("mqqwpa:") || url.startsWith("mqqapi:")) {
                    //调用QQ
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkUtils.getAppContext().startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_return_game", "string")))) {
                    //刷新页面
                    refreshWebView();
                    // Reloads baseUrl with a fresh token header, not the page's current URL.
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_popup_web_view", "string")))) {
                    WyMiddle.analysisUrl(url);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_center", "string")))) {
                    //打开账号中心
                    final Uri uri = Uri.parse(url);
                    // A url query parameter, when present, is decoded and opened in the sidebar,
                    // which otherwise opens with no URL; an action of close also removes this
                    // popup after the sidebar opens.
                    String openUrl = UriUtils.getQueryParam(uri, "url");
                    String action = UriUtils.getQueryParam(uri, "action");
                    if (!TextUtils.isEmpty(openUrl)) {
                        CenterMagnetView.showSidebar(SdkUtils.urlDecode(openUrl), "");
                    } else {
                        CenterMagnetView.showSidebar("", "");
                    }
                    if (action.equals("close")) {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_close_center", "string")))) {
                    //关闭账号中心
                    CenterMagnetView.dismissSidebar();
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_share", "string")))) {
                    UrlActionHandler.handleClick(url);
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_pay_continue", "string")))) {
                    // The pay continue and cancel links follow the same rules as the close icon
                    // and cancelPay; outside payment mode both just close the popup.
                    if (mPayResultListener != null) {
                        continuePay();
                    } else {
                        WyMiddle.removePopup(false);
                    }
                    return true;
                } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_pay_cancel", "string")))) {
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
                    // Links that SdkUtils.isSdkPage accepts against baseUrl go to the default
                    // WebViewClient handling.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Any other scheme is consumed, so the WebView never tries to load it.
                    return true;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar covers each page load and is hidden when the load finishes or
                // on any reported load error, which can also come from a sub-resource.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                // The game resumes after every finished load, reloads from refreshWebView
                // included.
                jsInterface.continueMiniGame();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                mProgressBar.setVisibility(View.GONE);
            }


        });

    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            // The handler uses the looper of the thread that creates the fragment, so the timer
            // thread's message closes the spinner there; 99 is the only what value it acts on.
            if (msg.what == 99) {
                //隐藏加载提示
                hideLoadingDialog();
            }
            return true;
        }
    });

    /**
     * The spinner is created once and reused; it is non-cancelable, so only hideLoadingDialog
     * closes it.
     */
    public void showLoadingDialog(final android.content.Context context, final String content) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(content);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Scheduling also reports the pay result right away, before the delay, and the spinner
        // then stays up for the configured duration.
        scheduleHideTimer();
    }

    public void hideLoadingDialog() {
        if (mPayResultListener != null) {
            // With the listener cleared, later callBackPayState calls, including the one in
            // onRemove, report nothing.
            mPayResultListener = null;
        }
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            // removePopupDialog runs only when a spinner was showing, so calling this with no
            // spinner leaves the popup open.
            WyMiddle.removePopupDialog();
        }
    }

    /**
     * The delay comes from the integer resource wy_delayed_pay_duration and is taken in
     * milliseconds, as Timer.schedule expects.
     */
    public void scheduleHideTimer() {
        callBackPayState();
        mHideTimer = new Timer();
        mHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread only posts a message and touches no view itself.
                Message msg = new Message();
                msg.what = 99;
                handler.sendMessage(msg);
            }
        }, SdkUtils.getInteger(SdkUtils.getResourceId("wy_delayed_pay_duration", "integer")));
    }

    /**
     * 刷新url
     */
    public void refreshWebView() {
        // Every load sends the current SdkConfig.token in the kds-token header, read at call time,
        // so a reload uses the latest token.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("kds-token", SdkConfig.token);
        webView.loadUrl(baseUrl, extraHeaders);
    }
}
