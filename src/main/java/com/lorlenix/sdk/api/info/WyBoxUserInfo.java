/*
 * Holds a uid and a token, both fixed at construction.
 */
package com.lorlenix.sdk.api.info;

public class WyBoxUserInfo {
    private String uid;
    private String token;

    public WyBoxUserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
