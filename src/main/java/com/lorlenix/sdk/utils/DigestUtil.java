/*
 * Thin static wrappers: one shared Gson for JSON parsing, Md5Utils for text fingerprints and
 * LogUtil for debug logging.
 */
package com.lorlenix.sdk.utils;

import com.google.gson.Gson;

public class DigestUtil {
    /**
     * Gson instances are thread-safe, so one shared instance serves every call.
     */
    private static final Gson GSON = new Gson();

    /**
     * Parses JSON into the given type; malformed JSON throws com.google.gson.JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * A short fingerprint of the text (its MD5), for showing without the text itself.
     */
    public static String digest(String text) {
        return Md5Utils.md5(text);
    }

    public static void logDebug(String msg) {
        LogUtil.debug(msg);
    }
}
