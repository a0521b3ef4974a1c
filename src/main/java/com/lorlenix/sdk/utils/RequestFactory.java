/*
 * Produces okhttp JSON request bodies for the SDK's server calls from one lazily created shared
 * instance. Each builder passes key/value pairs to build, which starts from a fresh getParams()
 * map of app, device and user fields, merges the pairs in, and serializes the result with Gson.
 * Nested objects such as role or order are plain ordered maps, so they serialize as JSON objects
 * in insertion order. Because getParams() is read on every call, uid, token and timestamp reflect
 * SdkConfig and GlobalConfig at the moment a body is built.
 */
package com.lorlenix.sdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.base.GlobalConfig;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.req.ReqCreateOrder.ReqCreateOrderExtend;
import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauth;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the JSON bodies of the server calls: the common parameters of getParams() plus the
 * fields of the call. Several caller names lead to the same builder.
 */
public class RequestFactory {
    /**
     * Every body is sent with this media type, so the server receives UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile RequestFactory sInstance;

    public static RequestFactory getInstance() {
        if (sInstance == null) {
            synchronized (RequestFactory.class) {
                if (sInstance == null) {
                    sInstance = new RequestFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * App, package and device data plus the current user, sent with every request.
     */
    public Map<String, Object> getParams() {
        // LinkedHashMap keeps the keys in put order, which is also their order in the JSON.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("app_id", SdkConfig.appId);
        params.put("package_name", SdkUtils.getAppContext().getPackageName());
        params.put("campaign_id", SdkConfig.campaignId);
        params.put("package_id", SdkConfig.packageId);
        params.put("version_id", SdkConfig.versionId);
        params.put("sdk_version", SdkConfig.sdkVersion);
        params.put("device_id", SdkConfig.deviceId);
        params.put("os", "android");
        // SdkConfig's user wins when it is non-empty; otherwise GlobalConfig's value fills in, and
        // the same holds for the token below.
        params.put("uid", TextUtils.isEmpty(SdkConfig.uid) ? GlobalConfig.userId : SdkConfig.uid);
        params.put("token", TextUtils.isEmpty(SdkConfig.token) ? GlobalConfig.userToken : SdkConfig.token);
        // Whole seconds as a string; for example, 5999 ms becomes "5".
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    public RequestBody createRequestBody(Object body) {
        // A new Gson is made on each call; with Gson's default settings, null map values are left
        // out of the JSON.
        return RequestBody.create(JSON, new Gson().toJson(body));
    }

    /**
     * getParams() with the given key/value pairs added: a given key replaces a common one, except
     * with "" (the callers pass "" for uid and token when the current user's are meant).
     */
    private RequestBody build(Object... keyValues) {
        Map<String, Object> params = getParams();
        for (Map.Entry<String, Object> e : map(keyValues).entrySet()) {
            // Example: if getParams() has uid "42", passing uid "" keeps "42" and passing uid "7"
            // gives "7". A key not in the common map, such as account "", is still added as "". A
            // null value replaces the common one, so Gson then drops that key.
            if (!"".equals(e.getValue()) || !params.containsKey(e.getKey())) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return createRequestBody(params);
    }

    public RequestBody buildInitRequest() {
        // Sends only the common parameters, as do the account-removal and load-balancer URL
        // builders.
        return build();
    }

    /**
     * code: WeChat auth code; phone and smsCode: phone + SMS code login; oauth: third-party login.
     */
    public RequestBody buildLoginRequest(String uid, String token, String account, String pwd, String loginType, String code,
                                         String phone, String smsCode, String validCode, String quickLoginName, ReqLoginOauth oauth) {
        // Every argument is sent, even unused ones. An empty uid or token falls back to the
        // current user's, and oauth is serialized as a nested object.
        return build("uid", uid, "token", token, "account", account, "password", pwd, "login_type", loginType, "code", code,
                "phone", phone, "sms_code", smsCode, "valid_code", validCode, "quick_login_name", quickLoginName, "oauth", oauth);
    }

    public RequestBody buildQueryAccountBody(String account, String pwd) {
        return build("account", account, "password", pwd);
    }

    public RequestBody buildSms(String phone, String scene, String imgCode, String captchaId) {
        return build("phone", phone, "scene", scene, "img_code", imgCode, "captcha_id", captchaId);
    }

    public RequestBody bindPhoneRequest(String uid, String phone, String code) {
        return build("uid", uid, "phone", phone, "code", code);
    }

    public RequestBody buildResetPwdParams(String phone, String code, String pwd) {
        return build("phone", phone, "code", code, "password", pwd);
    }

    public RequestBody buildChangePwdRequest(String oldPwd, String newPwd) {
        return build("old_password", oldPwd, "new_password", newPwd);
    }

    public RequestBody buildRealNameRequest(String realName, String idCard, UserInfo user) {
        // user must be non-null; its uid and token replace the common ones unless they are empty.
        return build("real_name", realName, "id_card", idCard, "uid", user.getUid(), "token", user.getToken());
    }

    public RequestBody buildRoleInfo(WyRoleInfo role) {
        // role becomes a nested object holding the game server, level, name, id and extend; user
        // holds only the role's uid.
        return build("role", map("server", role.getGameServerId(), "server_name", role.getGameServerName(),
                "level", role.getRoleLev(), "name", role.getRoleName(), "id", role.getRoleId(), "extend", role.getExtend()),
                "user", map("id", role.getUid()));
    }

    public RequestBody buildCreateOrderRequest(String productId, WyPayInfo info, ReqCreateOrderExtend extend) {
        // The order map carries the game's order fields, with amount keeping whatever type
        // getOrderAmount returns; extend is serialized as its own object.
        return build("product_id", productId, "order", map("server", info.getServerId(), "server_name", info.getServerName(),
                "item", info.getItem(), "item_id", info.getItemId(), "role_id", info.getRoleId(),
                "role_level", info.getRoleLevel(), "role_name", info.getRoleName(), "cp_order_id", info.getCpBillNo(),
                "amount", info.getOrderAmount(), "cp_extra_info", info.getExtraInfo()),
                "user", map("id", info.getUid()), "extend", extend);
    }

    public RequestBody buildOrderExtraRequest(String orderId, String type) {
        return build("order_id", orderId, "type", type);
    }

    public RequestBody buildCheckOrderBody(String orderId) {
        return build("order_id", orderId);
    }

    public RequestBody buildAccountRemoveRequest() {
        return build();
    }

    public RequestBody buildLbServerUrlRequest() {
        return build();
    }

    public RequestBody buildLbVipServerUrlRequest() {
        return build();
    }

    public RequestBody buildFusionIdReportRequest(String fusionId, String fusionFuid) {
        return build("fusion_id", fusionId, "fusion_fuid", fusionFuid);
    }

    public RequestBody buildHwReportRequest(String hwData) {
        return build("hw_data", hwData);
    }

    public RequestBody buildVivoReportRequest(String vivoId, String vivoExtra) {
        return build("vivo_id", vivoId, "vivo_extra", vivoExtra);
    }

    public RequestBody buildTestReportRequest(String reportKey, String coinBalance) {
        return build("report_key", reportKey, "coin_balance", coinBalance);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Reads the pairs two at a time. With an odd count, the last key has no value and is
        // skipped, and a non-String key throws ClassCastException.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
