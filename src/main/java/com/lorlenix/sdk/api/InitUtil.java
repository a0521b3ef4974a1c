/*
 * Runs the SDK's start-up request and turns the answer into global settings. onCreate fills
 * SdkConfig's endpoint and channel fields, sends the request through ApiClient and waits on a
 * WyObserver callback. On success, applyConfig copies each config key into the SdkConfig field of
 * the same name, records the popup and login skin, and writes a set of SdkConfig values to SpUtil.
 * Only then is WyMiddle.sInitCallbackListener told of success. A missing body, a status other than
 * "ok" or a transport error each end in onFail instead, and SdkConfig stays as it was.
 */
package com.lorlenix.sdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitActionsPopup;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitBody;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.SpUtil;

import java.lang.reflect.Field;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * SDK init: asks the backend for the SDK settings, fills SdkConfig (and the stored copies the
 * screens fall back to) and reports to WyMiddle.sInitCallbackListener.
 */
public class InitUtil {
    public static boolean isShowCenterBall;
    private static InitUtil sInstance;

    /**
     * Lazy singleton; synchronized so two threads asking at once get the same instance.
     */
    public static synchronized InitUtil getInstance() {
        if (sInstance == null) {
            sInstance = new InitUtil();
        }
        return sInstance;
    }

    /**
     * The backend's base URL is the manifest meta-data "xx_api_url" unless SdkConfig.apiUrl is set.
     */
    public void onCreate(Activity activity) {
        // Records state 1 in WyMiddle before anything else, the same value WySDK.init sets.
        WyMiddle.setInitState(1);
        // A preset apiUrl is kept; only an empty or null one is replaced by the manifest value.
        if (TextUtils.isEmpty(SdkConfig.apiUrl)) {
            SdkConfig.apiUrl = WySDK.getXmlMeta("xx_api_url");
        }
        com.lorlenix.sdk.utils.ChannelConfig channel = com.lorlenix.sdk.utils.ChannelConfig.getInstance();
        // Null channel values become "", so later code that joins or compares these strings meets
        // no nulls.
        SdkConfig.campaignId = orEmpty(channel.getCampaignId());
        SdkConfig.packageId = orEmpty(channel.getPackageId());
        // versionId and version always hold the same value after this line.
        SdkConfig.versionId = SdkConfig.version = orEmpty(channel.getVersionId());
        SdkConfig.privacyUrl = orEmpty(channel.getPrivacyUrl());
        SdkConfig.agreementUrl = orEmpty(channel.getAgreementUrl());
        // The lib version is copied as given, without the null-to-empty step used above.
        SdkConfig.sdkVersion = SdkConfig.wySdkVersion = channel.getSdkLibVersion();
        ApiClient.getInstance().init(RequestFactory.getInstance().buildInitRequest(), new WyObserver<ResponseBody>("init") {
            // The Disposable is not kept, so this request cannot be cancelled from here.
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // The base onNext stores the response; it must run first or getBody below has
                // nothing to read and returns null.
                super.onNext(responseBody);
                ResultInitBody body = null;
                // A body that Gson cannot parse is logged and handled like a missing body.
                try {
                    body = getBody(ResultInitBody.class);
                } catch (Exception e) {
                    LogUtil.logError("init answer:" + e);
                }
                // No parsed body counts as a network error, with the message taken from the
                // wy_net_work_error string resource.
                if (body == null) {
                    WyMiddle.sInitCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")));
                } else if (!"ok".equals(body.getStatus())) {
                    WyMiddle.sInitCallbackListener.onFail(body.getErrmsg());
                } else {
                    // Config is applied before onSuccess, so the listener already sees the filled
                    // SdkConfig and the initInfo passed to it.
                    applyConfig(body);
                    WyMiddle.sInitCallbackListener.onSuccess(SdkConfig.initInfo);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base class logs the error; the listener gets the network error text plus the
                // throwable's text.
                super.onError(e);
                WyMiddle.sInitCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
            }
        });
    }

    /**
     * Each config key sets the SdkConfig field of that name (String, boolean or int).
     */
    private static void applyConfig(ResultInitBody body) {
        // With no config object, no SdkConfig field changes and initInfo keeps its earlier value.
        if (body.getConfig() != null) {
            for (Map.Entry<String, JsonElement> entry : body.getConfig().entrySet()) {
                JsonElement value = entry.getValue();
                try {
                    // getField finds only public fields; an unknown key throws, is logged at 134
                    // and skipped, and the remaining keys are still applied.
                    Field field = SdkConfig.class.getField(entry.getKey());
                    if (field.getType() == String.class) {
                        // A primitive gives its plain text, while an object or array is kept as
                        // JSON text; for example {"miniGameConfig":{"7":"u"}} stores the string
                        // {"7":"u"}, which WyMiniGame later parses.
                        field.set(null, value.isJsonPrimitive() ? value.getAsString() : value.toString());
                    } else if (field.getType() == boolean.class) {
                        // A value that cannot be read as the field's type throws, is logged, and
                        // leaves that field unchanged; fields of any type other than String,
                        // boolean or int are silently left alone.
                        field.setBoolean(null, value.getAsBoolean());
                    } else if (field.getType() == int.class) {
                        field.setInt(null, value.getAsInt());
                    }
                } catch (Exception e) {
                    LogUtil.logWarn("init config " + entry.getKey() + ":" + e);
                }
            }
            // initInfo becomes the whole config object as JSON text, and it is what onSuccess
            // hands on.
            SdkConfig.initInfo = body.getConfig().toString();
        }
        // No actions or no popup both give null, which also turns beforeLoginPopupEnabled off at
        // 141.
        ResultInitActionsPopup popup = body.getActions() == null ? null : body.getActions().getPopup();
        SdkConfig.beforeLoginPopup = popup;
        SdkConfig.beforeLoginPopupEnabled = popup != null;
        // The stored login skin is replaced only when the answer carries one; otherwise the
        // earlier stored value stays.
        if (body.getSkin() != null && body.getSkin().getLogin() != null) {
            SpUtil.getInstance().putObject("wyLoginMethod", body.getSkin().getLogin());
        }
        // These writes run on every successful answer, even one without config, and copy whatever
        // SdkConfig holds at that moment, whether set by this answer or earlier.
        SpUtil.getInstance().putString("BaseUrlAccountRemove", SdkConfig.baseUrlAccountRemove);
        SpUtil.getInstance().putString("BaseUrlTestReport", SdkConfig.baseUrlTestReport);
        SpUtil.getInstance().putString("sCenterH5Url", SdkConfig.centerH5Url);
        SpUtil.getInstance().putString("sCenterH5Size", SdkConfig.centerH5Size);
        SpUtil.getInstance().putString("sCenterH5Width", SdkConfig.centerH5Width);
        SpUtil.getInstance().putString("sCenterImageUrl", SdkConfig.centerImageUrl);
        SpUtil.getInstance().putString("sCenterHideLeftImageUrl", SdkConfig.hideLeftImageUrl);
        SpUtil.getInstance().putString("sCenterHideRightImageUrl", SdkConfig.hideRightImageUrl);
        SpUtil.getInstance().putString("wyLogoImUrl", SdkConfig.logoImageUrl);
        SpUtil.getInstance().putString("wxAppId", SdkConfig.wxAppId);
        SpUtil.getInstance().putString("wyCaptchaImgUrl", SdkConfig.captchaImgUrl);
        SpUtil.getInstance().putString("sWyCsjDevRewardId", SdkConfig.rewardAdId);
        SpUtil.getInstance().putString("sWyCsjDevFullScreenId", SdkConfig.fullScreenAdId);
    }

    /**
     * Maps null to "" and passes every other value through unchanged.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
