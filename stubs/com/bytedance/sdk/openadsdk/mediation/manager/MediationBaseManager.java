// Stand-in for the ByteDance Pangle ad SDK's mediation MediationBaseManager (not served by any registry):
// the state of one loaded ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {
    MediationAdEcpmInfo getShowEcpm();

    void destroy();

    boolean isReady();
}
