/*
 * Hosts the payment web page in a WebView and sends the player on from it. onCreate reads the
 * order id into WyMiddle.wyOrderId, the page URL and the is_show_web_pay flag. When neither that
 * flag nor SdkConfig.alwaysShowPayPage is set, the page is hidden behind a non-cancelable loading
 * dialog that a timer closes after a resource-defined delay. Payment-app links go to the system
 * and open CheckPayStatusFragment; the return-game link and the close button go through
 * finishPayPage. cancelPendingTasks is the shared cleanup for the timer and dialog.
 */
package com.lorlenix.sdk.user.order.spl;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 聚合支付
 */
public class SplPayFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout payLayout;
    private WebView webView;
    private ImageView closeButton;
    private String payUrl;
    private Timer delayTimer;
    private ProgressDialog progressDialog;

    /**
     * showWebPay comes from the arguments; finished makes finishPayPage act only once per
     * instance.
     */
    private boolean showWebPay = false,
            finished = false;

    public SplPayFragment() {
    }

    public static SplPayFragment newInstance() {
        return new SplPayFragment();
    }

    private void openCheckPayFragment() {
        // The order id is passed under the same key CheckPayStatusFragment reads, and it replaces
        // this fragment in the wy_base_fragment container.
        CheckPayStatusFragment checkPayStatusFragment = new CheckPayStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")), WyMiddle.wyOrderId);
        checkPayStatusFragment.setArguments(bundle);
        FragmentUtil.replaceFragment(getFragmentManager(), checkPayStatusFragment, SdkUtils.getResourceId("wy_base_fragment", "id"));
    }

    private void bindViews(View layout) {
        payLayout = (RelativeLayout) layout.findViewById(SdkUtils.getResourceId("wy_h5_pay_ll", "id"));
        webView = (WebView) layout.findViewById(SdkUtils.getResourceId("wy_pay_wv", "id"));
        closeButton = (ImageView) layout.findViewById(SdkUtils.getResourceId("wy_close_btn", "id"));
        closeButton.setOnClickListener(this);
        // With the page hidden, the loading dialog also starts the delay timer.
        if (!showWebPay && !SdkConfig.alwaysShowPayPage) {
            payLayout.setVisibility(View.GONE);
            showLoadingDialog(getActivity(), "正在等待支付中...");
        }
    }

    private void finishPayPage() {
        if (finished) {
            return;
        }
        finished = true;
        // 判断是否需要显示微信/支付宝支付，如果需要的话，则打开查询订单页查询支付结果
        if (showWebPay && !TextUtils.isEmpty(WyMiddle.wyOrderId)) {
            openCheckPayFragment();
        } else {
            WyMiddle.removePayDialog();
        }
        // Runs after either path, so the loading dialog is always dismissed on leaving.
        cancelPendingTasks();
    }


    /**
     * Built in a field initializer, it binds to the Looper of the thread that constructs the
     * fragment, so message 99 from the Timer thread is handled there, where the dialog can be
     * dismissed.
     */
    private final Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 等待超时，关闭加载框
            if (msg.what == 99) {
                cancelPendingTasks();
            }
            return true;
        }
    });

    /**
     * Called from onActivityCreated, after onCreateView has bound webView and onCreate has read
     * payUrl.
     */
    private void initWebView() {
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //设置允许JS弹窗
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        //为WebView类设置事件监听对象，时刻监听对象的操作
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only failed favicon requests for subframes are logged; other HTTP errors get
                // just the default handling.
                if ((!request.isForMainFrame()) && (request.getUrl().getPath().endsWith("/favicon.ico"))) {
                    LogUtil.debug("favicon.ico 请求错误" + errorResponse.getStatusCode() + errorResponse.getReasonPhrase());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matches the return-game link, with or without extra path or parameters.
                if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_return_game", "string")))) {
                    // 返回游戏
                    finishPayPage();
                    return true;
                }

                // The prefix "alipay" also covers "alipays:"; these schemes are started as
                // external apps and never loaded in the WebView.
                if (url.startsWith("weixin:") ||
                        url.startsWith("alipays:") ||
                        url.startsWith("alipay") ||
                        url.startsWith("ttcjpay:")) {
                    //跳转外部应用
                    try {
                        // Starting an activity from the application context needs
                        // FLAG_ACTIVITY_NEW_TASK, since it isn't an Activity.
                        SdkUtils.getAppContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        cancelPendingTasks();
                        openCheckPayFragment();
                    } catch (Exception e) {
                        // Clearing the shared id makes finishPayPage below remove the dialog
                        // instead of opening the check screen.
                        WyMiddle.wyOrderId = "";
                        ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                        e.printStackTrace();
                        cancelPendingTasks();
                        if (WyMiddle.sPayCallbackListener != null) {
                            if (WyMiddle.sPayCallbackListener != null) {
                                WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
                            }
                        }
                        finishPayPage();
                    }
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // For plain web links the default returns false, so the WebView loads them
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Any other scheme is swallowed: nothing is loaded or launched.
                    return true;
                }
            }
        });
        webView.loadUrl(payUrl);
    }


    public void showLoadingDialog(Context context, String msg) {
        // The dialog is reused across calls and only its message is replaced; the timer starts
        // only if none is pending.
        if (progressDialog == null) {// 创建进度对话框
            progressDialog = new ProgressDialog(context);
            // 设置进度对话框的风格
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();

        startDelayTimer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SdkUtils.getResourceId("wy_close_btn", "id")) {
            finishPayPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read here, before onCreateView, so bindViews already knows showWebPay; a
        // missing key leaves WyMiddle.wyOrderId null.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            WyMiddle.wyOrderId = bundle.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")));
            payUrl = bundle.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_pay_url", "string")));
            //判断是否需要显示微信/支付宝支付
            showWebPay = bundle.getBoolean("is_show_web_pay");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(SdkUtils.getResourceId("wy_dialog_spl_pay", "layout"), container, false);
        layout.setOnTouchListener(this);

        bindViews(layout);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer and dismisses the dialog so neither outlives the fragment.
        cancelPendingTasks();
    }

    /**
     * 关闭Dialog，释放资源
     */
    public void cancelPendingTasks() {
        // The null checks make repeat calls harmless; it is called from finishPayPage, the
        // timeout, a successful app launch and onDestroy.
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public void startDelayTimer() {
        // A one-shot, non-daemon Timer fires once after wy_delayed_pay_duration milliseconds and
        // posts message 99 to timeoutHandler.
        if (delayTimer == null) {
            // 延时定时器：超过配置的时长后关闭加载框
            delayTimer = new Timer();
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 99;
                    timeoutHandler.sendMessage(message);
                }
            }, SdkUtils.getInteger(SdkUtils.getResourceId("wy_delayed_pay_duration", "integer")));
        }
    }

}
