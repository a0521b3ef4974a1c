// Stand-in for the phone-number-auth SDK's PhoneNumberAuthHelper (not served by any registry): number
// authentication needs the carrier's gateway, which is not reachable here, so the environment check and
// the token request answer the listener with their failure codes and no auth page opens.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;
    private static final String CODE_ENV_FAILED = "600025";
    private static final String CODE_TOKEN_FAILED = "600011";
    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    // No auth service is reached, so the key is not used.
    public void setAuthSDKInfo(String secretInfo) {
    }

    public void checkEnvAvailable(int serviceType) {
        fail(CODE_ENV_FAILED);
    }

    /**
     * The timeout is ignored and the failure is posted at once, while the phone-number-auth SDK
     * waits on the carrier gateway for up to timeoutMs before it answers.
     */
    public void getLoginToken(Context context, int timeoutMs) {
        fail(CODE_TOKEN_FAILED);
    }

    // The auth page never opens, so its layout, views and UI settings are not used.
    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void quitLoginPage() {
    }

    private void fail(String code) {
        String result = "{\"code\":\"" + code + "\",\"msg\":\"no carrier gateway reachable\"}";
        if (reporter.loggerEnabled) {
            Log.d("PhoneNumberAuthHelper", result);
        }
        TokenResultListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onTokenFailed(result));
        }
    }
}
