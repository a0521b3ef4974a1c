/*
 * Contract OrderPresenterImpl drives: it supplies the pay info for creating an order, receives the
 * created order to start payment, and receives failure messages to show.
 */
package com.lorlenix.sdk.user.order;

import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.base.BaseView;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;

public interface PayView extends BaseView<OrderPresenter> {

    /**
     * 订单已经创建
     *
     * @param resultCreateOrderBody
     */
    public void onOrderCreated(ResultCreateOrderBody resultCreateOrderBody);

    /**
     * 支付失败
     *
     * @param message 失败消息
     */
    public void onPayFail(String message);

    /**
     * 获取 payInfo
     */
    public WyPayInfo getPayInfo();

}
