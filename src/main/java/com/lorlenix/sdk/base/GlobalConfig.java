/*
 * Holds app-wide static strings for the current user. They start as "" rather than null, so
 * readers can use them before any user is saved.
 */
package com.lorlenix.sdk.base;

/**
 * The current user as saved by SdkUtils.saveUserInfo, and the WeChat app id of the share path.
 */
public class GlobalConfig {
    public static String userId = "";
    public static String userToken = "";
    public static String userName = "";
    public static String wxAppId = "";
}
