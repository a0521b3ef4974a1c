// Stand-in for the ByteDance Pangle ad SDK's TTCustomController (not served by any registry): the privacy
// switches an app may override; the defaults let the SDK read the device itself.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public abstract class TTCustomController {
    public boolean isCanUseWifiState() {
        return true;
    }

    public String getMacAddress() {
        return null;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }

    public MediationPrivacyConfig getMediationPrivacyConfig() {
        return null;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return true;
    }
}
