/*
 * Exposes methods that JavaScript in a WebView can call, marked with @JavascriptInterface, so a
 * web page can drive login, payment, role reporting, mini-game state, downloads, ads and
 * screenshots in the host app. Calls arrive on the WebView's bridge thread, so UI and SDK work is
 * moved to the UI thread with activity.runOnUiThread or webView.post. Results go back to the page
 * by loading javascript: URLs that name page functions such as wyPay_Callback or onAdsResult.
 * Getters read the shared static fields of SdkConfig, so the page sees whatever the rest of the
 * SDK last stored there.
 */
package com.lorlenix.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyMiniGame;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.RealNameInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.MiniGameListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.download.DownInit;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.fusion.channel.PubChannelMethod;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderBody;
import com.lorlenix.sdk.net.req.ReqSendRoleInfo.ReqSendRoleInfoBody;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.DigestUtil;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.FileStore;
import com.lorlenix.sdk.utils.ImageLoader;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.PackageUtils;
import com.lorlenix.sdk.utils.ReflectUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.SpUtil;
import com.lorlenix.sdk.utils.ToastUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class JsBridge {

    /**
     * Host for runOnUiThread, permission checks and the SDK calls that need an Activity.
     */
    private Activity activity;
    /**
     * Null when built with the one-argument constructor; then every answer to the page is dropped,
     * captureScreen returns false and refund returns early.
     */
    private WebView webView;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    private void postAdsResult(int code) {
        if (webView == null) {
            LogUtil.logInfo("postResultToJs fail: WebView is null");
            return;
        }

        // Turns the code into a call of the page's onAdsResult, e.g. -1000 becomes
        // "javascript:onAdsResult(-1000)".
        final String jsCallBack = String.format("javascript:onAdsResult(%d)", code);
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Any value the script returns is ignored because no result callback is passed.
                webView.evaluateJavascript(jsCallBack, null);
                LogUtil.logInfo("postResultToJs:" + jsCallBack);
            }
        });
    }

    /**
     * Hands the page a javascript: URL on the UI thread that owns the WebView; the bridge's own
     * thread may call this.
     */
    private void postJs(final String js) {
        // With no WebView the script is dropped without a log entry, unlike postAdsResult.
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(js);
                }
            });
        }
    }

    private void showToast(String msg) {
        ToastUtils.showLongToast(msg);
    }


    private boolean saveScreenshot() {
        // Storage permission is checked only when FileStore says it is needed, and the same flag
        // later picks the save method. If permission is missing, the method starts a request and
        // returns false at once, so the page has to call again after the user grants it.
        if (activity == null || webView == null) {
            return false;
        }

        //检测权限是否有SD卡权限
        int check = -1;
        if (!FileStore.noStoragePermissionNeeded()) {
            // checkSelfPermission exists from API 23; older versions ask PackageManager by package
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                check = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                try {
                    PackageManager packageManager = activity.getPackageManager();
                    check = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.logInfo("JsInterface.saveCapture:" + e.getMessage());
                }
            }
            if (check != PackageManager.PERMISSION_GRANTED) {
                // Below API 23 permissions are granted at install and cannot be requested at
                // runtime, so the method just returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    WyMiddle.initPermissionDialog(activity, "2");
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);// 请求权限回调
                }
                return false;
            }
        }

        // Build Bitmap from drawing cache, drawn on the UI thread (the bridge's thread waits for it)
        FutureTask<Bitmap> draw = new FutureTask<>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // The drawing cache is enabled only around the copy and turned off again right
                // after.
                webView.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
                webView.setDrawingCacheEnabled(false);
                return bitmap;
            }
        });
        // runOnUiThread runs the task directly when already on the UI thread and posts it
        // otherwise; draw.get() then blocks the calling thread until the bitmap exists.
        activity.runOnUiThread(draw);
        Bitmap screenshot;
        try {
            // Any exception thrown while drawing surfaces here and makes the method return false.
            screenshot = draw.get();
        } catch (Exception e) {
            LogUtil.logInfo("JsInterface.saveCapture:" + e.getMessage());
            return false;
        }

        // Save to disk
        boolean result = false;
        // Uses the same flag as the permission check, so the legacy save only runs after that
        // permission was confirmed.
        if (FileStore.noStoragePermissionNeeded()) {
            result = ImageLoader.saveBitmap(screenshot);
        } else {
            result = ImageLoader.saveBitmapLegacy(screenshot);
        }
        return result;
    }

    /**
     * Returns true only when the image was saved; false also covers a permission request that was
     * just started.
     */
    @JavascriptInterface
    public boolean captureScreen() {
        return saveScreenshot();
    }

    @JavascriptInterface
    public void clearCache() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // Passing true also removes the WebView's disk cache files, not only the
                        // in-memory cache.
                        webView.clearCache(true);
                    }
                    LogUtil.logInfo("h5 缓存清除成功");
                }
            });
        }
    }

    @JavascriptInterface
    public void clearDownloadFile() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears downloaded files through DownInit on the UI thread.
                    DownInit.getInstance().clearDownloadFile(activity);
                }
            });
        }
    }

    /**
     * 币支付
     */
    @JavascriptInterface
    public void coinPay(String input) {
        // Copies only item, item id, amount and user id from the parsed JSON; missing order or
        // user parts leave those fields unset. The call runs on the bridge thread, not the UI
        // thread. Success and failure both answer through the single page function wyPay_Callback,
        // so the page must tell them apart by content. Success also closes the user-centre
        // sidebar. If parsing or the call throws, only a failure toast is shown and the page gets
        // no callback.
        try {
            WyPayInfo payInfo = new WyPayInfo();
            ReqCreateOrderBody createOrderBody = DigestUtil.fromJson(input, ReqCreateOrderBody.class);
            if (createOrderBody != null) {
                if (createOrderBody.getOrder() != null) {
                    payInfo.setItem(createOrderBody.getOrder().getItem());
                    payInfo.setItemId(createOrderBody.getOrder().getItem_id());
                    payInfo.setOrderAmount(createOrderBody.getOrder().getAmount());
                }
                if (createOrderBody.getUser() != null) {
                    payInfo.setUid(createOrderBody.getUser().getId());
                }
            }
            if (activity != null) {
                WySDK.h5CoinPay(activity, payInfo, new CallBackListener<String>() {
                    @Override
                    public void onSuccess(String obj) {
                        // 提示成功
                        ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_success", "string")));
                        final String jsCallBack = String.format("javascript:wyPay_Callback('%s')", obj);
                        postJs(jsCallBack);
                        CenterMagnetView.dismissSidebar();
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // 提示失败
                        ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));
                        final String jsCallBack = String.format("javascript:wyPay_Callback('%s')", errorMsg);
                        postJs(jsCallBack);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));
        }
    }

    @JavascriptInterface
    public void continueMiniGame() {
        // Asks the page to run its updateConfig() function on the UI thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String jsStr = "javascript:updateConfig()";
                    LogUtil.logInfo("jsStr:" + jsStr);
                    if (webView != null) {
                        webView.loadUrl(jsStr);
                    }
                }
            });
        }
    }

    //选类的时候，要用全类名
    @JavascriptInterface
    public void downLoadApk(String downloadUrl, String packName) {
        // When the channel SDK class X5SplUtil is present, its static startDownload(url,
        // packageName) is invoked by reflection. Otherwise the host activity handles it only if it
        // is a SplUtil. In any other case nothing happens.
        LogUtil.logInfo("downLoadApk:packName" + packName);
        if (activity == null) {
            return;
        }
        if (FusionUtil.getInstance().isChannelSdk("com.lorlenix.sdk.ui.X5SplUtil")) {
            ReflectUtil.invokeStatic("com.lorlenix.sdk.ui.X5SplUtil", "startDownload", new Class[]{String.class, String.class}, new Object[]{downloadUrl, packName}, null);
        } else if (activity instanceof SplUtil) {
            ((SplUtil) activity).startDownload(downloadUrl, packName);
        }
    }

    @JavascriptInterface
    public String getApiUrl() {
        String apiUrl = "";
        if (!TextUtils.isEmpty(SdkConfig.apiUrl)) {
            apiUrl = SdkConfig.apiUrl;
        }
        return apiUrl;
    }

    /**
     * 获取游戏盒基础信息
     *
     * @return String
     */
    @JavascriptInterface
    public String getBoxInfo() {
        // Serialises a JSON object of app, SDK, campaign and device values taken from SdkConfig.
        // DownInit.getTaskData() is called after serialising and its result is not part of the
        // returned JSON.
        LogUtil.logInfo("getBoxInfo");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appId", SdkConfig.appId);
        jsonObject.addProperty("appKey", SdkConfig.appKey);
        jsonObject.addProperty("productId", SdkConfig.productId);
        jsonObject.addProperty("appName", DeviceUtils.getAppName());
        jsonObject.addProperty("wyVersion", SdkConfig.version);
        jsonObject.addProperty("wySdkVersion", SdkConfig.wySdkVersion);//sdk版本
        jsonObject.addProperty("bundleId", SdkUtils.getAppContext().getPackageName());
        jsonObject.addProperty("runEnv", SdkConfig.runEnv);
        jsonObject.addProperty("packageId", SdkConfig.packageId);
        jsonObject.addProperty("campaignId", SdkConfig.campaignId);
        jsonObject.addProperty("os", "Android");
        jsonObject.addProperty("deviceId", SdkConfig.deviceId);//设备id
        Gson gson = new Gson();
        String callBackData = gson.toJson(jsonObject);
        DownInit.getInstance().getTaskData();
        return callBackData;
    }

    @JavascriptInterface
    public String getDownloadLists() {
        LogUtil.logInfo("getDownloadList");
        return DownInit.getInstance().getDownloadLists();
    }

    @JavascriptInterface
    public String getInformation() {
        return "server_version：" + SdkConfig.serverVersion + "<br>"
                + "run_env：" + SdkConfig.runEnv + "<br>"
                + "product_id：" + SdkConfig.productId + "<br>"
                + "versionId：" + SdkConfig.version + "<br>"
                + "packageId：" + SdkConfig.packageId + "<br>"
                + "campaignId：" + SdkConfig.campaignId + "<br>"
                + "wySdkVersion：" + SdkConfig.wySdkVersion + "<br>"
                + "packageId：" + SdkUtils.getAppContext().getPackageName();
    }

    @JavascriptInterface
    public String getMiniGameConfig() {
        LogUtil.logInfo("Js getMiniGameConfig");
        return SdkConfig.miniGameConfig;
    }

    @JavascriptInterface
    public String getMiniGameCurrentConfig() {
        LogUtil.logInfo("Js getMiniGameCurrentConfig");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("level", SdkConfig.level);
        jsonObject.addProperty("serverId", SdkConfig.serverId);
        //角色全程ID
        jsonObject.addProperty("roleId", SdkConfig.roleId);
        jsonObject.addProperty("roleGrade", SdkConfig.roleGrade);
        Gson gson = new Gson();
        String callBackData = gson.toJson(jsonObject);
        LogUtil.logInfo("json:" + callBackData);
        return callBackData;
    }

    @JavascriptInterface
    public int getNotchHeight() {
        return SdkConfig.notchHeight;
    }

    @JavascriptInterface
    public int getNotchWidth() {
        return SdkConfig.notchWidth;
    }

    @JavascriptInterface
    public String getRoleInfo() {
        LogUtil.logInfo("Js getRoleInfo");
        return SdkConfig.roleInfo;
    }

    @JavascriptInterface
    public void getServices() {
        if (!TextUtils.isEmpty(SdkConfig.servicesUrl)) {
            SdkUtils.openUrlToWeb(SdkConfig.servicesUrl);
        }
    }

    @JavascriptInterface
    public String getTaskStatus(String packageName) {
        LogUtil.logInfo("getTaskStatus:" + packageName);
        return DownInit.getInstance().getTaskStatus(packageName);
    }

    @JavascriptInterface
    public String getToken() {
        String token = "";
        if (!TextUtils.isEmpty(SdkConfig.token)) {
            token = SdkConfig.token;
        }
        return token;
    }

    @JavascriptInterface
    public String getUid() {
        return SdkConfig.uid;
    }

    @JavascriptInterface
    public String getVersionCode() {
        return SdkConfig.wySdkVersion;
    }

    @JavascriptInterface
    public void hideMiniGame() {
        LogUtil.logInfo("Js hideMiniGame");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WyMiniGame.getInstance().hideMiniGame();
                }
            });
        }
    }

    @JavascriptInterface
    public boolean isApkInstall(String packageName) {
        return PackageUtils.isPackageInstalled(SdkUtils.getAppContext(), packageName);
    }

    @JavascriptInterface
    public void miniGameCompletion(String jsonString) {
        LogUtil.logInfo("Js miniGameCompletion");
        if (WyMiniGame.getInstance() != null) {
            if (WySDK.mMiniGameListener != null) {
                WySDK.mMiniGameListener.onFinish(jsonString, true);
            }
            SpUtil.getInstance().putString(SdkConfig.uid + SdkConfig.serverId + SdkConfig.roleId, jsonString);
        }
    }

    @JavascriptInterface
    public void miniGameLose(String jsonString) {
        LogUtil.logInfo("Js miniGameLose");
        MiniGameListener miniGameListener = WySDK.mMiniGameListener;
        if (miniGameListener != null) {
            miniGameListener.onFinish(jsonString, false);
        }
    }

    @JavascriptInterface
    public void openLbService(boolean isOpen) {
        LogUtil.logInfo("openLbService:" + isOpen);
        WySDK.openLbService(activity,isOpen, new CallBackListener<String>() {
            @Override
            public void onSuccess(String obj) {

            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }

    @JavascriptInterface
    public void openOtherApp(String scheme) {
        LogUtil.logInfo("openOtherApp:" + scheme);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkUtils.getAppContext().startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
            LogUtil.logInfo("openOtherApp fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openUrl(String requestUrl) {
        SdkUtils.openUrlToWeb(SdkUtils.urlDecode(requestUrl));
    }

    @JavascriptInterface
    public void openUserCenterSidebar(final String jsonStr) {
        // An empty or null JSON string only shows a failure toast; otherwise the string is handed
        // to WyMiddle on the UI thread.
        if (TextUtils.isEmpty(jsonStr)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLongToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_create_center_fail", "string")));
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WyMiddle.openUserCenterSidebar(jsonStr);
                }
            });
        }
    }

    @JavascriptInterface
    public void pauseMiniGame() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @JavascriptInterface
    public void refund() {
        LogUtil.logInfo("refund");
        if (activity == null || webView == null) {
            LogUtil.logInfo("refund fail: Activity or WebView is null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WySDK.refund(activity, new CallBackListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.logInfo("refund success:" + s);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        LogUtil.logInfo("refund fail:" + errorMsg);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void setProgressInfo(String length, String packageName, String status) {
        // Wraps one progress record in an array, e.g. ("50", "com.a", "1") gives
        // [{"packageName":"com.a","length":"50","status":"1"}], then passes it to the page's
        // box.setProgressInfo as a quoted string.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("packageName", packageName);//下载包名
        jsonObject.addProperty("length", length);//下载进度
        jsonObject.addProperty("status", status);//下载状态
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonObject);
        Gson gson = new Gson();
        String callBackData = gson.toJson(jsonArray);
        final String jsCallBack = String.format("javascript:box.setProgressInfo('%s')", callBackData);
        if (this.webView != null) {
            postJs(jsCallBack);
        } else {
            LogUtil.logInfo("mWebView is null");
        }
    }

    @JavascriptInterface
    public void showAds(String adPosition, String extra) {
        LogUtil.logInfo("js showAds:" + adPosition);
        //判断是否安装xsdk网游聚合广告SDK
        boolean isXsdkInstalled = FusionUtil.getInstance().isChannelSdk("com.rallanex.xsdk.api.XSDK");
        if (!isXsdkInstalled) {
            LogUtil.logInfo("js showAds fail:no xsdk service!");
            postAdsResult(-1000);
            return;
        }
        //调用插件方式
        PubChannelMethod.getInstance().fusionShowAds(null, webView, "REWARD", adPosition, extra);
    }

    @JavascriptInterface
    public String showLog(boolean isReturn) {
        WySDK.enableFileLog(true);
        String allLog = WySDK.getLogContent();
        Log.e("xx-game", "AllLogs:" + allLog);
        if (isReturn) {
            return allLog;
        } else {
            return "";
        }
    }

    @JavascriptInterface
    public void wyAutoSwitchLogin(boolean isAuto) {
        SdkConfig.autoSwitchLogin = isAuto;
    }

    @JavascriptInterface
    public void wyCommitRoleInfo(String input) {
        try {
            WyRoleInfo roleInfo = new WyRoleInfo();
            ReqSendRoleInfoBody pushRoleInfoBody = DigestUtil.fromJson(input, ReqSendRoleInfoBody.class);
            if (pushRoleInfoBody != null) {
                if (pushRoleInfoBody.getRole() != null) {
                    roleInfo.setGameServerId(pushRoleInfoBody.getRole().getServer());//游戏服号
                    roleInfo.setRoleLev(pushRoleInfoBody.getRole().getLevel());//角色等级
                    roleInfo.setRoleName(pushRoleInfoBody.getRole().getName());//角色名称
                    roleInfo.setRoleId(pushRoleInfoBody.getRole().getId());
                    if (pushRoleInfoBody.getRole().getExtend() != null) {
                        roleInfo.setExtend(pushRoleInfoBody.getRole().getExtend());//扩展字段
                    }
                }
                if (pushRoleInfoBody.getUser() != null) {
                    roleInfo.setUid(pushRoleInfoBody.getUser().getId());
                }
            }
            WySDK.commitRoleInfo(roleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    @JavascriptInterface
    public void wyLogin() {
        // Success answers wyLogin_Success_Callback(uid, token); failure shows a toast and answers
        // wyLogin_Fail_Callback(message). These callbacks call loadUrl directly, not through
        // postJs, so they must run on the thread that owns the WebView.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WySDK.login(activity, new CallBackListener<WyUserInfo>() {
                        @Override
                        public void onSuccess(WyUserInfo obj) {
                            final String jsCallBack = String.format("javascript:wyLogin_Success_Callback('%s','%s')", obj.getUid(), obj.getToken());
                            if (webView != null) {
                                webView.loadUrl(jsCallBack);
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            showToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_login_fail", "string")));
                            final String jsCallBack = String.format("javascript:wyLogin_Fail_Callback('%s')", errorMsg);
                            if (webView != null) {
                                webView.loadUrl(jsCallBack);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 退出登录(切换账号)
     */
    @JavascriptInterface
    public void wyLogout() {
        // The SDK logout runs first, then the host's own onLogout if the activity is a SplUtil.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WySDK.logout(activity);
                    if (activity instanceof SplUtil) {
                        ((SplUtil) activity).onLogout();
                    }
                }
            });
        }
    }


    /**
     * 支付
     */
    @JavascriptInterface
    public void wyPay(final String input) {
        // Parsing and payment both run on the UI thread. Unlike coinPay, success and failure call
        // separate page functions, and a parse or call exception also reaches the page through
        // wyPay_Fail_Callback with the exception message.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WyPayInfo payInfo = new WyPayInfo();
                        ReqCreateOrderBody createOrderBody = DigestUtil.fromJson(input, ReqCreateOrderBody.class);
                        if (createOrderBody != null) {
                            if (createOrderBody.getOrder() != null) {
                                payInfo.setServerId(createOrderBody.getOrder().getServer());//区服ID
                                payInfo.setItem(createOrderBody.getOrder().getItem());//商品名称
                                payInfo.setItemId(createOrderBody.getOrder().getItem_id());//商品ID
                                payInfo.setRoleId(createOrderBody.getOrder().getRole_id());//角色ID
                                payInfo.setRoleLevel(createOrderBody.getOrder().getRole_level());//角色等级
                                payInfo.setRoleName(createOrderBody.getOrder().getRole_name());//角色名
                                payInfo.setCpBillNo(createOrderBody.getOrder().getCp_order_id());//开发者订单号
                                payInfo.setOrderAmount(createOrderBody.getOrder().getAmount());//订单金额
                                payInfo.setExtraInfo(createOrderBody.getOrder().getCp_extra_info());//透传参数
                            }
                            if (createOrderBody.getUser() != null) {
                                payInfo.setUid(createOrderBody.getUser().getId());//用户ID
                            }
                        }
                        WySDK.pay(activity, payInfo, new CallBackListener<String>() {
                            @Override
                            public void onSuccess(String obj) {
                                // 提示成功
                                showToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_success", "string")));
                                final String jsCallBack = String.format("javascript:wyPay_Success_Callback('%s')", obj);
                                if (webView != null) {
                                    webView.loadUrl(jsCallBack);
                                }
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                // 提示失败
                                showToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));
                                final String jsCallBack = String.format("javascript:wyPay_Fail_Callback('%s')", errorMsg);
                                if (webView != null) {
                                    webView.loadUrl(jsCallBack);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));
                        if (webView != null) {
                            webView.loadUrl(String.format("javascript:wyPay_Fail_Callback('%s')", e.getMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * 实名认证
     */
    @JavascriptInterface
    public void wyRealName() {
        // The page's wy_real_name_call() runs without arguments on both success and failure; only
        // the toast shows which one happened.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WySDK.realName(new CallBackListener<RealNameInfo>() {
                        @Override
                        public void onSuccess(RealNameInfo obj) {
                            ToastUtils.showShortToast("实名成功");
                            if (webView != null) {
                                webView.loadUrl("javascript:wy_real_name_call()");
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            ToastUtils.showShortToast("实名失败");
                            if (webView != null) {
                                webView.loadUrl("javascript:wy_real_name_call()");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 切换用户
     */
    @JavascriptInterface
    public void wySwitchAccount() {
        // Account switching runs on the UI thread and sends no callback to the page.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WySDK.switchAccount();
                }
            });
        }
    }

}
