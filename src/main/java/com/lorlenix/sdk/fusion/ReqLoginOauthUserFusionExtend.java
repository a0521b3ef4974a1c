/*
 * Adds a MAC key and a version string to the OAuth login request's extra data. xxLogin in
 * FusionUtil builds one from the TapTap token's MAC key and tapVersion, then hands it to
 * WySDK.fusionSdkLogin.
 */
package com.lorlenix.sdk.fusion;

import com.lorlenix.sdk.net.req.ReqLogin.Oauth.ReqLoginOauthUserExtend;

public class ReqLoginOauthUserFusionExtend extends ReqLoginOauthUserExtend {
    private String mac_key;
    private String version;

    public ReqLoginOauthUserFusionExtend(String mac_key, String version) {
        this.mac_key = mac_key;
        this.version = version;
    }

    public String getMac_key() {
        return this.mac_key;
    }

    public String getVersion() {
        return this.version;
    }

    public void setMac_key(String mac_key) {
        this.mac_key = mac_key;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
