/*
 * Callback set for one ad's lifecycle, with each event tagged by ad type; T is the reward payload,
 * a String in XSDK.
 */
package com.rallanex.xsdk.api.listener;

import com.rallanex.xsdk.api.info.XAdsInfo;

public interface XCallBackAdsListener<T> {

    void onAdShow(XAdsInfo.AdsType adsType);

    void onAdVideoBarClick(XAdsInfo.AdsType adsType);

    void onAdClosed(XAdsInfo.AdsType adsType);

    void onAdPlayEnd(XAdsInfo.AdsType adsType);

    void onAdSkipped(XAdsInfo.AdsType adsType);

    void onAdRewarded(T pData, XAdsInfo.AdsType adsType);

    void onAdPreLoadSuccess(XAdsInfo.AdsType adsType);

    /**
     * XSDK also calls this for invalid parameters.
     */
    void onFail(String pMsg, XAdsInfo.AdsType adsType);
}
