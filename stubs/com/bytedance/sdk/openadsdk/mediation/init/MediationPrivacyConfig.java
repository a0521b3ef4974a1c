// Stand-in for the ByteDance Pangle ad SDK's mediation MediationPrivacyConfig (not served by any registry):
// the privacy switches an app may override.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationPrivacyConfig {
    public boolean isLimitPersonalAds() {
        return false;
    }

    public boolean isProgrammaticRecommend() {
        return true;
    }
}
