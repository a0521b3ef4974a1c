package com.lorlenix.sdk.api.listener;

import com.lorlenix.sdk.api.info.WyAdsInfo;

/**
 * Reports an ad failure with its message and ad type.
 */
public interface WyAdsListener {
    void onFail(String msg, WyAdsInfo.AdsType adsType);
}
