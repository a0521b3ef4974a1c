/*
 * Polls an order's pay status. Each message with what 1 makes the fragment check the order once,
 * and a new PollResultListener built on this handler receives that result.
 */
package com.lorlenix.sdk.user.order.spl;

import android.os.Handler;
import android.os.Message;

/**
 * Runs one order check per poll message (what == 1) on the handler's thread.
 */
class OrderPollHandler implements Handler.Callback {
    final CheckPayStatusFragment fragment;
    final String orderId;
    final int orderQueryFailureLimit;

    OrderPollHandler(CheckPayStatusFragment fragment, String orderId, int orderQueryFailureLimit) {
        this.fragment = fragment;
        this.orderId = orderId;
        this.orderQueryFailureLimit = orderQueryFailureLimit;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message kinds return false, so the Handler's own handleMessage still runs for
        // them.
        if (msg.what != 1) {
            return false;
        }
        fragment.checkOrder(orderId, new PollResultListener(this));
        return true;
    }
}
