// Stand-in for the TapTap SDK's TapTapAccount (not served by any registry): a signed-in TapTap account.
package com.taptap.sdk.login;

public class TapTapAccount {
    private final String unionId;
    private final AccessToken accessToken;

    TapTapAccount(String unionId, AccessToken accessToken) {
        this.unionId = unionId;
        this.accessToken = accessToken;
    }

    public String getUnionId() {
        return unionId;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
