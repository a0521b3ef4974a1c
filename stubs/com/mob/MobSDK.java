// Stand-in for MobTech's MobSDK (not served by any registry): keeps the user's answer to the privacy
// policy, which ShareSDK needs before it shares, and finds the application context.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
