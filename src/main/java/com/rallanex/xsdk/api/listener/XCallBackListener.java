/*
 * Success or failure callback; XSDK stores one, typed String, for shares.
 */
package com.rallanex.xsdk.api.listener;

public interface XCallBackListener<T> {
    void onSuccess(T pData);

    void onFail(String pMsg);
}
