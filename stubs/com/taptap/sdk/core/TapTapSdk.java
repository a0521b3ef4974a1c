// Stand-in for the TapTap SDK's TapTapSdk (not served by any registry): init keeps the options the other
// TapTap stand-ins read.
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static TapTapSdkOptions sdkOptions;

    /**
     * moduleOptions are dropped here, while TapTap configures its modules from them.
     */
    public static void init(Context context, TapTapSdkOptions options, Object... moduleOptions) {
        sdkOptions = options;
    }

    public static TapTapSdkOptions getSdkOptions() {
        return sdkOptions;
    }
}
