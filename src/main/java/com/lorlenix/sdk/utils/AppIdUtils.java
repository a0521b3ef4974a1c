/*
 * Pulls the appid value out of a command URL's parameter text. Null gives "", and text without an
 * appid pair is returned whole.
 */
package com.lorlenix.sdk.utils;

public class AppIdUtils {
    /**
     * The WeChat app id carried by a command URL's parameters: the value of its "appid" parameter
     * when there is one, else the text itself; either way as given.
     */
    public static String parseAppId(String params) {
        if (params == null) {
            return "";
        }
        // With no '?', indexOf gives -1, so +1 = 0 and the whole text is scanned as the query.
        String query = params.substring(params.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            if (pair.startsWith("appid=")) {
                return pair.substring("appid=".length());
            }
        }
        return params;
    }
}
