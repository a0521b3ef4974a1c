// Stand-in for what the ByteDance Pangle ad SDK's loaded ads share (not served by any registry): an ad
// plays once, and its mediation manager says whether it is still ready.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

abstract class LoadedAd {
    final AdSlot adSlot;
    boolean shown;
    private boolean destroyed;

    private final MediationBaseManager mediationManager = new MediationBaseManager() {
        @Override
        public MediationAdEcpmInfo getShowEcpm() {
            // The price is fixed at "0", whereas the real manager reports the shown ad's actual
            // eCPM.
            return shown ? new MediationAdEcpmInfo("pangle", adSlot.getCodeId(), "0") : null;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public boolean isReady() {
            return !shown && !destroyed;
        }
    };

    LoadedAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }
}
