/*
 * Creates an order: RequestFactory turns the pay info into a request body and ApiClient posts it
 * to createOrder, answering the observer on the main thread.
 */
package com.lorlenix.sdk.user.order;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.RequestFactory;

public class OrderRepositoryImpl implements OrderRepository {
    @Override
    public void createOrder(WyPayInfo payInfo, Observer<ResponseBody> observer) {
        // The SDK's own pay: no fusion pay channel id and no channel extension.
        ApiClient.getInstance().createOrder(RequestFactory.getInstance().buildCreateOrderRequest("", payInfo, null), observer);
    }
}
