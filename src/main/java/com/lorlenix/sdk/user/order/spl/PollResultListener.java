/*
 * Turns each order-check result into a poll outcome: a success marks the fragment paid and
 * finishes it. Each failure raises the shared failCount, and reaching exactly the handler's limit
 * finishes unpaid and resets the count.
 */
package com.lorlenix.sdk.user.order.spl;

import com.lorlenix.sdk.api.listener.CallBackListener;

class PollResultListener implements CallBackListener<String> {
    final OrderPollHandler handler;

    PollResultListener(OrderPollHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(String result) {
        //支付成功
        handler.fragment.paid = true;
        handler.fragment.onPayFinished();
    }

    @Override
    public void onFail(String msg) {
        CheckPayStatusFragment.failCount++;
        if (CheckPayStatusFragment.failCount == handler.orderQueryFailureLimit) {
            // 轮询失败达到指定次数后，停止轮询
            handler.fragment.onPayFinished();
            CheckPayStatusFragment.failCount = 0;
        }
    }
}
