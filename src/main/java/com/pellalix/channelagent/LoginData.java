/*
 * Collects the uid, account id and token of a login and renders them as JSON.
 */
package com.pellalix.channelagent;

/**
 * The login result sent to the game: toString() is the JSON inside NativeAgent.OnLogin('...').
 */
public class LoginData {
    private String uid;
    private String accountId;
    private String token;

    public void SetUid(String uid) {
        this.uid = uid;
    }

    public void SetAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void SetToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Accessor.gson must be set before the first toString call.
        return Accessor.gson.toJson(this);
    }
}
