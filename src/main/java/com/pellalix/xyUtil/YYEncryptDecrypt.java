/*
 * Thin wrappers: MD5 goes to Helper.md5, and encrypt and decrypt are Base64 encoding and decoding.
 */
package com.pellalix.xyUtil;

import android.util.Base64;

import com.pellalix.utility.Helper;

/**
 * The request signature (MD5) and the reversible form in which a password is stored below Android 6.0.
 */
public class YYEncryptDecrypt {

    public static String MD5(String text) {
        return Helper.md5(text);
    }

    public static String encrypt(String text) {
        // Uses the platform default charset and NO_WRAP, so the result has no line breaks; for
        // example, "abc" becomes "YWJj".
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public static String decrypt(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP));
    }
}
