/*
 * Carries one ad request from XSDK.xShowAds down to the ad layer: the ad id, its type, a host
 * ViewGroup, and orientation and extend strings. checkRequiredParams is the only validation XSDK
 * applies before showing an ad.
 */
package com.rallanex.xsdk.api.info;

import android.view.ViewGroup;

/**
 * @Description: 广告相关信息
 */
public class XAdsInfo {
    /**
     * BANNER is the only type whose check also needs a ViewGroup.
     */
    public enum AdsType {
        SPLASH,
        FullScreenVideoAd,
        BANNER,
        REWARD
    }

    // 广告展示所需的View
    private ViewGroup viewGroup;
    // 广告ID
    private String adsId;
    // 广告类型
    private AdsType adsType;
    // 屏幕横竖屏
    private String orientation;
    private String extend;

    public XAdsInfo() {
    }

    /**
     * Sets every field with no check; validity is decided only by checkRequiredParams.
     */
    public XAdsInfo(ViewGroup viewGroup, String adsId, AdsType adsType, String orientation, String extend) {
        this.viewGroup = viewGroup;
        this.adsId = adsId;
        this.adsType = adsType;
        this.orientation = orientation;
        this.extend = extend;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public String getAdsId() {
        return adsId;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public AdsType getAdsType() {
        return adsType;
    }

    public void setAdsType(AdsType adsType) {
        this.adsType = adsType;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        return "XAdsInfo{" +
                "viewGroup=" + viewGroup +
                ", adsId='" + adsId + '\'' +
                ", adsType=" + adsType +
                ", orientation='" + orientation + '\'' +
                ", extend='" + extend + '\'' +
                '}';
    }

    /**
     * 校验必需参数
     *
     * @return false 不符合校验规则，true 规则校验通过
     */
    public boolean checkRequiredParams() {
        // 广告ID
        if (adsId == null || adsId.trim().isEmpty()) {
            // Blank ids fail too: " " trims to empty and returns false.
            return false;
        }
        // 横幅广告必须提供承载的View
        if(AdsType.BANNER.equals(adsType)){
            // For BANNER the result depends only on the ViewGroup, so the null-type test below is
            // not reached.
            return viewGroup != null;
        }
        // Other types pass with any ViewGroup, including null; only a missing type fails here.
        if(adsType == null){
            return false;
        }
        return true;
    }
}
