// Stand-in for the TapTap SDK's TapTapCompliance (not served by any registry): there is no TapTap
// anti-addiction service here, so a started session may play (code 500), exit ends it (code 1000, as the
// SDK reports an exit), no payment limit applies unless a runner sets one (setPaymentLimit) and payments are
// recorded as accepted.
package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.Collections;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

public class TapTapCompliance {
    private static TapTapComplianceCallback complianceCallback;
    private static String userId;
    private static int paymentLimit = Integer.MAX_VALUE;

    /**
     * The most, in cents, one payment may be (as TapTap limits a minor's); a larger one is refused.
     */
    public static void setPaymentLimit(int cents) {
        paymentLimit = cents;
    }

    public static void registerComplianceCallback(TapTapComplianceCallback callback) {
        complianceCallback = callback;
    }

    public static void startup(Activity activity, String unionId) {
        userId = unionId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (complianceCallback != null) {
                complianceCallback.onComplianceResult(500, Collections.emptyMap());
            }
        });
    }

    public static void exit() {
        userId = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (complianceCallback != null) {
                complianceCallback.onComplianceResult(1000, Collections.emptyMap());
            }
        });
    }

    /**
     * Each amount is compared alone with paymentLimit, and submitPayment keeps no amount, so
     * earlier payments never count toward the limit here, unlike TapTap's service, which also
     * weighs a minor's spending over the month.
     */
    public static void checkPaymentLimit(Activity activity, int amount, TapTapCallback<CheckPaymentResult> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new CheckPaymentResult(amount <= paymentLimit)));
    }

    public static void submitPayment(int amount, TapTapCallback<JsonElement> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new JsonObject(Collections.emptyMap())));
    }
}
