/*
 * Starts payment for an order once a pay method is picked; the arguments carry the pay type, url
 * and popup flag.
 */
package com.lorlenix.sdk.user.order.local;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * 选择支付方式后发起支付
 */
public interface PayPresenter extends BasePresenter {

    void requestPayment(String orderId, String type, String url, String popup);
}
