/*
 * Sends every call through one private post method. The path is appended to the base URL, OkHttp
 * runs the request synchronously inside an io-scheduler callable, and results arrive through a
 * scheduler that posts to a main-thread Handler. A single lazily created instance shares one
 * OkHttpClient, so connections are pooled across calls. The per-op methods only choose the path,
 * and login also adds its encoded query.
 */
package com.lorlenix.sdk.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lorlenix.sdk.base.SdkConfig;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's server calls. Each op POSTs its RequestFactory body (JSON) to SdkConfig.apiUrl + "/" +
 * path and gives the JSON answer to the observer on the main thread; no server or an HTTP error
 * goes to onError. Every answer carries status ("ok" on success) and errmsg.
 * <pre>
 * op                            path                answer read as
 * init                          /init               ResultInit.ResultInitBody
 * login                         /login              ResultLogin.ResultLoginBody (status "relogin": stored token refused)
 * queryAccount                  /queryAccount       ResultLogin.ResultLoginBody (registers an account)
 * sendSmsCode                   /sendSmsCode        ResultSmsCode.ResultSmsCodeBody
 * bindPhone                     /bindPhone          ResultBindPhone.ResultBindPhoneBody
 * resetPwd                      /resetPwd           ResultResetPwd.ResultResetPwdBody
 * changePwd                     /changePwd          ResultChangePwd.ResultChangePwdBody
 * reportRealName                /reportRealName     ResultRealName.ResultRealNameBody
 * send                          /send               ResultPublic.ResultPublicBody (role report)
 * createOrder                   /createOrder        ResultCreateOrder.ResultCreateOrderBody
 * getOrderExtra                 /getOrderExtra      ResultOrderExtra.ResultOrderExtraBody
 * checkOrder                    /checkOrder         ResultCheckOrder.ResultCheckOrderBody
 * notifyServer                  /notifyServer       ResultNotifyCheckOrder.ResultNotifyCheckOrderBody
 * accountRemove                 /accountRemove      ResultAccountRemove.ResultAccountRemoveBody
 * getLbServerUrl                /getLbServerUrl     ResultGetLbServerUrl.ResultGetLbServerUrlBody
 * getLbVipServerUrl             /getLbVipServerUrl  ResultGetLbServerUrl.ResultGetLbServerUrlBody
 * fusionIdReport, hwReport, vivoReport, testReport  /fusionIdReport ... /testReport  ResultPublic.ResultPublicBody
 * adView, openCloseApp          /adView, /openCloseApp  (answer not read)
 * </pre>
 * login also sends its separate loginType argument as the query parameter login_type
 * (/login?login_type=...); the body holds it as well (login_type).
 * Request keys: RequestFactory (getParams() plus the call's own keys); answer fields: the net.result
 * beans. SdkConfig.apiUrl comes from the manifest meta-data "xx_api_url" (InitUtil).
 */
public class ApiClient {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ApiClient sInstance;
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Wraps Handler.post as an Executor, so observeOn(MAIN) runs every observer callback on the
     * main looper.
     */
    private static final Scheduler MAIN = Schedulers.from(MAIN_HANDLER::post);
    private final OkHttpClient client = new OkHttpClient();

    public static ApiClient getInstance() {
        // The unlocked check skips the lock once the instance exists; the check inside the lock
        // stops two threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (ApiClient.class) {
                if (sInstance == null) {
                    sInstance = new ApiClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * The answer is read fully on the io thread, so observers may read it on the main thread.
     */
    private void post(String path, final RequestBody body, Observer<ResponseBody> observer) {
        // SdkConfig.apiUrl is read on every call, so a change to it applies to the next request;
        // for example, path "checkOrder" gives apiUrl + "/checkOrder".
        final String url = SdkConfig.apiUrl + "/" + path;
        // Nothing runs until subscribe is called, and each call makes its own request, with no
        // caching or retry here.
        Observable.fromCallable(new Callable<ResponseBody>() {
            @Override
            public ResponseBody call() throws Exception {
                // execute blocks, which is why this runs on Schedulers.io(); try-with-resources
                // closes the response once its bytes are copied.
                try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                    // A non-2xx code becomes an IOException naming the code and URL, which reaches
                    // the observer's onError, as do network failures thrown by execute.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    // The body is copied into a new in-memory ResponseBody with the same content
                    // type, because the original cannot be read once the response is closed.
                    return ResponseBody.create(response.body().contentType(), response.body().bytes());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(MAIN).subscribe(observer);
    }

    public void init(RequestBody body, Observer<ResponseBody> observer) {
        post("init", body, observer);
    }

    public void login(RequestBody body, String loginType, Observer<ResponseBody> observer) {
        // Uri.encode percent-escapes the login type so spaces or & stay inside the value; for
        // example, "a b" is sent as "a%20b".
        post("login?login_type=" + Uri.encode(loginType), body, observer);
    }

    public void queryAccount(RequestBody body, Observer<ResponseBody> observer) {
        post("queryAccount", body, observer);
    }

    public void sendSmsCode(RequestBody body, Observer<ResponseBody> observer) {
        post("sendSmsCode", body, observer);
    }

    public void bindPhone(RequestBody body, Observer<ResponseBody> observer) {
        post("bindPhone", body, observer);
    }

    public void resetPwd(RequestBody body, Observer<ResponseBody> observer) {
        post("resetPwd", body, observer);
    }

    public void changePwd(RequestBody body, Observer<ResponseBody> observer) {
        post("changePwd", body, observer);
    }

    public void reportRealName(RequestBody body, Observer<ResponseBody> observer) {
        post("reportRealName", body, observer);
    }

    public void send(RequestBody body, Observer<ResponseBody> observer) {
        post("send", body, observer);
    }

    public void createOrder(RequestBody body, Observer<ResponseBody> observer) {
        post("createOrder", body, observer);
    }

    public void getOrderExtra(RequestBody body, Observer<ResponseBody> observer) {
        post("getOrderExtra", body, observer);
    }

    public void checkOrder(RequestBody body, Observer<ResponseBody> observer) {
        post("checkOrder", body, observer);
    }

    public void notifyServer(RequestBody body, Observer<ResponseBody> observer) {
        post("notifyServer", body, observer);
    }

    public void accountRemove(RequestBody body, Observer<ResponseBody> observer) {
        post("accountRemove", body, observer);
    }

    public void getLbServerUrl(RequestBody body, Observer<ResponseBody> observer) {
        post("getLbServerUrl", body, observer);
    }

    public void getLbVipServerUrl(RequestBody body, Observer<ResponseBody> observer) {
        post("getLbVipServerUrl", body, observer);
    }

    public void fusionIdReport(RequestBody body, Observer<ResponseBody> observer) {
        post("fusionIdReport", body, observer);
    }

    public void hwReport(RequestBody body, Observer<ResponseBody> observer) {
        post("hwReport", body, observer);
    }

    public void vivoReport(RequestBody body, Observer<ResponseBody> observer) {
        post("vivoReport", body, observer);
    }

    public void testReport(RequestBody body, Observer<ResponseBody> observer) {
        post("testReport", body, observer);
    }

    public void adView(RequestBody body, Observer<ResponseBody> observer) {
        post("adView", body, observer);
    }

    public void openCloseApp(RequestBody body, Observer<ResponseBody> observer) {
        post("openCloseApp", body, observer);
    }
}
