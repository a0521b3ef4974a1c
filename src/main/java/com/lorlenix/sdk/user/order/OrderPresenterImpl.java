/*
 * Creates an order on the server and prepares the payment choices for the pay screen. start()
 * sends the view's pay info through the repository. An "ok" response with an order and a
 * pay_method list reports the order id to FusionUtil, copies up to four payment methods into the
 * static SdkConfig slots, and then calls onOrderCreated. Every failing path, whether a network
 * error, a null body, a non-ok status, missing order data or an exception, ends in onPayFail with
 * a message. The constructor registers itself with the view, so the view must exist first.
 */
package com.lorlenix.sdk.user.order;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.List;

/*************************************************************************************************
 	Order Presenter 实现
 *************************************************************************************************/
public class OrderPresenterImpl implements OrderPresenter {

    private OrderRepository mPayRepository;
    private PayView mPayView;

    /**
     * Registers with the view through setPresenter. PayDialogFrame leaves that method empty and
     * keeps the presenter only as a local.
     */
    public OrderPresenterImpl(PayView payView, OrderRepository payRepository) {
        mPayView = payView;
        mPayRepository = payRepository;
        mPayView.setPresenter(this);
    }

    @Override
    public void start() {
        // 调用后台网络
        mPayRepository.createOrder(mPayView.getPayInfo(), new WyObserver<ResponseBody>("") {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                // The failure text is the wy_net_work_error string followed by ",msg:" and the
                // exception, and it goes to onPayFail.
                int res = SdkUtils.getResourceId("wy_net_work_error", "string");

                String message = SdkUtils.getStringById(res);
                message += ",msg:" + e;
                mPayView.onPayFail(message);
            }

            @Override
            public void onNext(@NonNull ResponseBody responseBody) {
                super.onNext(responseBody);
                try {
                    // A null body falls to the outer else and reports wy_pay_request_fail with
                    // ",msg:resultCreateOrderBody is null".
                    ResultCreateOrderBody resultCreateOrderBody = getBody(ResultCreateOrderBody.class);
                    String msg;
                    if (resultCreateOrderBody != null) {
                        if (resultCreateOrderBody.getStatus().equals("ok")) {
                            // The order and its pay_method list must both be present. Otherwise
                            // the dialog fails with "resultCreateOrderBody.getOrder() is null".
                            if (resultCreateOrderBody.getOrder() != null &&
                                    resultCreateOrderBody.getOrder().getPay_method() != null) {
                                //Collect create order information
                                if (resultCreateOrderBody.getOrder().getId() != null) {
                                    // Reported only when the order has an id. Without one the
                                    // slots are still filled and the pay screen still opens.
                                    FusionUtil.getInstance().fusionCreateOrderAction(resultCreateOrderBody.getOrder().getId(), mPayView.getPayInfo());
                                }
                                // Start assignment
                                List<ResultCreateOrderPaymentMethod> paymentMethodList = resultCreateOrderBody.getOrder().getPay_method();
                                for (ResultCreateOrderPaymentMethod item : paymentMethodList) {
                                    // Item k's own name equals get(k), so the lookups never go
                                    // past the item's index. A repeated name refills the earlier
                                    // slot.
                                    if (item.getName().equals(paymentMethodList.get(0).getName())) {
                                        if (item.getLogo() != null) {
                                            SdkConfig.firstPayLogo = item.getLogo();
                                        }
                                        if (item.getName() != null) {
                                            SdkConfig.firstPayName = item.getName();
                                        }
                                        if (item.getOrder_url() != null) {
                                            SdkConfig.firstPayOrderUrl = item.getOrder_url();
                                        }
                                        if (item.getType() != null) {
                                            SdkConfig.firstPayType = item.getType();
                                        }
                                        if (item.getPopup() != null) {
                                            SdkConfig.firstPayPopup = item.getPopup();
                                        } else {
                                            // A missing popup is set to an empty string, so a
                                            // value from an earlier order cannot carry over.
                                            SdkConfig.firstPayPopup = "";
                                        }
                                        // The first slot clears the second and third logos.
                                        // Because items are handled in list order, later items
                                        // refill them only if they exist.
                                        SdkConfig.secondPayLogo = "";
                                        SdkConfig.thirdPayLogo = "";
                                    } else if (item.getName().equals(paymentMethodList.get(1).getName())) {
                                        if (item.getLogo() != null) {
                                            SdkConfig.secondPayLogo = item.getLogo();
                                        }
                                        if (item.getName() != null) {
                                            SdkConfig.secondPayName = item.getName();
                                        }
                                        if (item.getOrder_url() != null) {
                                            SdkConfig.secondPayOrderUrl = item.getOrder_url();
                                        }
                                        if (item.getType() != null) {
                                            SdkConfig.secondPayType = item.getType();
                                        }
                                        if (item.getPopup() != null) {
                                            SdkConfig.secondPayPopup = item.getPopup();
                                        } else {
                                            SdkConfig.secondPayPopup = "";
                                        }
                                        // The second slot clears only the third logo. A present
                                        // third item refills it afterwards.
                                        SdkConfig.thirdPayLogo = "";
                                    } else if (item.getName().equals(paymentMethodList.get(2).getName())) {
                                        if (item.getLogo() != null) {
                                            SdkConfig.thirdPayLogo = item.getLogo();
                                        }
                                        if (item.getName() != null) {
                                            SdkConfig.thirdPayName = item.getName();
                                        }
                                        if (item.getOrder_url() != null) {
                                            SdkConfig.thirdPayOrderUrl = item.getOrder_url();
                                        }
                                        if (item.getType() != null) {
                                            SdkConfig.thirdPayType = item.getType();
                                        }
                                        if (item.getPopup() != null) {
                                            SdkConfig.thirdPayPopup = item.getPopup();
                                        } else {
                                            SdkConfig.thirdPayPopup = "";
                                        }
                                    } else if (item.getName().equals(paymentMethodList.get(3).getName())) {
                                        if (item.getLogo() != null) {
                                            SdkConfig.fourthPayLogo = item.getLogo();
                                        }
                                        if (item.getName() != null) {
                                            SdkConfig.fourthPayName = item.getName();
                                        }
                                        if (item.getOrder_url() != null) {
                                            SdkConfig.fourthPayOrderUrl = item.getOrder_url();
                                        }
                                        if (item.getType() != null) {
                                            SdkConfig.fourthPayType = item.getType();
                                        }
                                        if (item.getPopup() != null) {
                                            SdkConfig.fourthPayPopup = item.getPopup();
                                        } else {
                                            SdkConfig.fourthPayPopup = "";
                                        }
                                        // Skips the clearing line at the end of the loop body, so
                                        // a fourth method keeps the fourthPayLogo just set.
                                        continue;
                                    } else {
                                        // A fifth or later item whose name matches none of the
                                        // first four is ignored.
                                        continue;
                                    }
                                    // 前三个支付方式处理后清空第四个支付方式的 logo
                                    SdkConfig.fourthPayLogo = "";
                                }
                                // Start pay!
                                mPayView.onOrderCreated(resultCreateOrderBody);
                            } else {
                                int res = SdkUtils.getResourceId("wy_pay_request_fail", "string");
                                msg = SdkUtils.getStringById(res);
                                msg += ",msg:resultCreateOrderBody.getOrder() is null";
                                mPayView.onPayFail(msg);
                            }
                        } else {
                            // failed. message
                            LogUtil.error(resultCreateOrderBody.getErrmsg());
                            // The server's errmsg is passed on as it is and shown in the failure
                            // dialog.
                            mPayView.onPayFail(resultCreateOrderBody.getErrmsg());
                        }
                    } else {
                        int res = SdkUtils.getResourceId("wy_pay_request_fail", "string");
                        msg = SdkUtils.getStringById(res);
                        msg += ",msg:resultCreateOrderBody is null";
                        mPayView.onPayFail(msg);
                    }
                } catch (Exception e) {
                    // Any exception, such as a null status or a null method name, reports
                    // wy_pay_request_fail with the exception appended.
                    e.printStackTrace();
                    // Anomaly
                    int res = SdkUtils.getResourceId("wy_pay_request_fail", "string");
                    String errorMsg = SdkUtils.getStringById(res);
                    errorMsg += ",msg:" + e;
                    // pay failed
                    mPayView.onPayFail(errorMsg);
                }
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }
        });
    }

}
