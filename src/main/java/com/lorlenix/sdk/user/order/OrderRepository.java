/*
 * Data layer that creates an order on the server from a WyPayInfo.
 */
package com.lorlenix.sdk.user.order;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.WyPayInfo;

/**
 * 订单数据层
 */
public interface OrderRepository {

    void createOrder(WyPayInfo payInfo, Observer<ResponseBody> observer);
}
