/*
 * Reads the zip comment of the app's own installed APK to get channel text.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Reads the channel text a channel package carries in the comment of its APK zip.
 */
public class WyMcpTool {
    /**
     * The comment of the installed APK, trimmed; defaultValue when there is none or the APK cannot
     * be read. key is not used: the comment holds the whole channel text. Never returns null.
     */
    public static String getChannelInfo(Context context, String key, String defaultValue) {
        String info = null;
        // getPackageCodePath gives the installed base APK, and try-with-resources closes the zip
        // even when reading the comment fails.
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            info = apk.getComment();
        } catch (Exception e) {
            // unreadable package: no channel info
        }
        // A comment made only of whitespace counts as absent.
        if (info == null || info.trim().isEmpty()) {
            return defaultValue == null ? "" : defaultValue;
        }
        return info.trim();
    }
}
