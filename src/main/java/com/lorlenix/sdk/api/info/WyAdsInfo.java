/*
 * Tells the ads listener which kind of ad, reward or full-screen video, an event is about, along
 * with its ad id.
 */
package com.lorlenix.sdk.api.info;

public class WyAdsInfo {
    public enum AdsType {
        REWARD, FullScreenVideoAd
    }

    /**
     * There is no setter for the type, so it is fixed at construction.
     */
    private AdsType adsType;
    private String adsId;

    public WyAdsInfo(AdsType adsType, String adsId) {
        this.adsType = adsType;
        this.adsId = adsId;
    }

    public AdsType getAdsType() {
        return adsType;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }
}
