package com.lorlenix.sdk.utils;

/**
 * The SdkUtils resource and context helpers under the name the ui classes use.
 */
public class AppContext extends SdkUtils {
}
