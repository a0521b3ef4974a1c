/*
 * Fetches extra data for an order and pay type before paying.
 */
package com.lorlenix.sdk.user.order.local;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * 支付前查询订单附加信息（弹窗）
 */
public interface LocalPayApi {

    void getOrderExtra(String orderId, String type, Observer<ResponseBody> observer);
}
