/*
 * Asks LocalPayApi for extra order data for the chosen payment type and then drives the PayView. A
 * popup in an "ok" reply goes to showPopupDialog. No popup, a non-"ok" status, a null body, a
 * parse exception or a request error all call onPayResult with the original type, url and popup,
 * so a failed extra lookup never stops the payment.
 */
package com.lorlenix.sdk.user.order.local;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.net.result.ResultOrderExtra.ResultOrderExtraBody;
import com.lorlenix.sdk.utils.LogUtil;

public class LocalPayPresenter implements PayPresenter {
    private PayView view;
    private LocalPayApi api;

    /**
     * Registers itself with the view through setPresenter, which the fragment's checkPresenter
     * relies on before it can pay.
     */
    public LocalPayPresenter(LocalPayApi api, PayView view) {
        this.api = api;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void requestPayment(String orderId, final String type, final String url ,final String popup) {
        api.getOrderExtra(orderId, type, new WyObserver<ResponseBody>("") {

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                //请求失败时按原参数继续支付流程
                view.onPayResult(type, url, popup);
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // getBody reads the response into a ResultOrderExtraBody; any exception here
                    // or below is caught and treated like a missing body.
                    ResultOrderExtraBody extraBody = getBody(ResultOrderExtraBody.class);
                    if (extraBody != null) {
                        // A null status throws here, and the catch below then continues with
                        // onPayResult.
                        if (extraBody.getStatus().equals("ok")) {
                            //判断是否有弹窗,没有弹窗,直接进入回调
                            if (extraBody.getPopup()!=null) {
                                view.showPopupDialog(extraBody.getPopup(), type, url, popup);
                            } else {
                                view.onPayResult(type, url, popup);
                            }
                        } else {
                            LogUtil.warn(extraBody.getErrmsg());
                            view.onPayResult(type, url, popup);
                        }

                    }else {
                        view.onPayResult(type, url, popup);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    //解析异常时按原参数继续支付流程
                    view.onPayResult(type, url, popup);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

        });
    }
}
