/*
 * Small helpers to convert pixels to dp and to hash text with MD5.
 */
package com.pellalix.utility;

import android.content.Context;

import java.security.MessageDigest;

public class Helper {

    /**
     * Converts pixels to density-independent pixels, rounded.
     */
    public static int px2dip(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest value: 300 px at density 2.0 gives
        // 150, and 301 px gives 150.5 + 0.5, which is 151.
        return (int) (px / density + 0.5f);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x applied to a Byte prints a negative value in its two-digit unsigned form;
                // for example, -1 prints as ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null text, yields "".
            return "";
        }
    }
}
