// Stand-in for the TapTap SDK's TapTapLogin (not served by any registry): there is no TapTap account
// service here, so signing in gives this device's account for the game's client id, with ids made from
// both, and keeps it until logout.
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TapTapLogin {
    private static TapTapAccount currentAccount;

    /**
     * The scopes are ignored and onCancel is never called, since no consent screen is shown; the
     * TapTap SDK asks the user to grant these scopes and reports a cancel when they decline.
     */
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TapTapSdk.getSdkOptions() == null) {
                callback.onFail(new TapTapException("TapTapSdk.init has not been called"));
                return;
            }
            String seed = TapTapSdk.getSdkOptions().getClientId() + ":"
                    + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            currentAccount = new TapTapAccount(sha256("union:" + seed),
                    new AccessToken(sha256("kid:" + seed), sha256("mac:" + seed)));
            callback.onSuccess(currentAccount);
        });
    }

    public static void logout() {
        currentAccount = null;
    }

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
