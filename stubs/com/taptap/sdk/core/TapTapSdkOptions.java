// Stand-in for the TapTap SDK's TapTapSdkOptions (not served by any registry): the game's client
// credentials. The stand-in shows no TapTap screens and writes no log, so the display settings change nothing.
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    private final String clientId;

    /**
     * clientToken and region are dropped; TapTap uses them to reach its servers.
     */
    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setEnableLog(boolean enableLog) {
    }

    public void setScreenOrientation(int screenOrientation) {
    }
}
