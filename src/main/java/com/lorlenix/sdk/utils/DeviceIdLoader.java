/*
 * Caches the system ANDROID_ID in a static field and publishes it to SdkConfig, reading it early
 * through prepare or on demand in load.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorlenix.sdk.base.SdkConfig;

/**
 * The device id the SDK reports (SdkConfig.deviceId): the system's ANDROID_ID.
 */
public class DeviceIdLoader {
    private static String deviceId = "";

    /**
     * Reads the id at app start, so it is ready before the SDK init asks for it.
     */
    public static void prepare() {
        deviceId = readId(SdkUtils.getAppContext());
    }

    public void load(Context context) {
        // An empty cache, left by no earlier prepare call or by a null ANDROID_ID, triggers a read
        // with the caller's context.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readId(context);
        }
        SdkConfig.deviceId = deviceId;
    }

    private static String readId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
