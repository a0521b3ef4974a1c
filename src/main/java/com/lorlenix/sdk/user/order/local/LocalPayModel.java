/*
 * Fetches an order's extra data: RequestFactory builds the body from the order id and pay type,
 * and ApiClient posts it to getOrderExtra, answering on the main thread.
 */
package com.lorlenix.sdk.user.order.local;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;

public class LocalPayModel implements LocalPayApi {
    @Override
    public void getOrderExtra(String orderId, String type, Observer<ResponseBody> observer) {
        ApiClient.getInstance().getOrderExtra(RequestFactory.getInstance().buildOrderExtraRequest(orderId, type), observer);
    }
}
