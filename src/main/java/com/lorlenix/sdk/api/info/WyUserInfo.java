/*
 * Holds the uid and token of a login for the game's listeners.
 */
package com.lorlenix.sdk.api.info;

/**
 * The login result handed to the game. actions holds the login actions string ("mobile",
 * "real_name_must", ... joined by "&") when the caller passes one.
 */
public class WyUserInfo {
    private String uid;
    private String token;
    private String actions;

    /**
     * Without an actions argument, actions is "".
     */
    public WyUserInfo(String uid, String token) {
        this(uid, token, "");
    }

    public WyUserInfo(String uid, String token, String actions) {
        this.uid = uid;
        this.token = token;
        this.actions = actions;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
