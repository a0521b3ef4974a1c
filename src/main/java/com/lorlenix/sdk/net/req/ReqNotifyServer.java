/*
 * Request body naming one order, written through setOrderId into the order_id key.
 */
package com.lorlenix.sdk.net.req;

public class ReqNotifyServer {
    public static class ReqNotifyServerBody {
        private String order_id;

        public void setOrderId(String orderId) {
            this.order_id = orderId;
        }
    }
}
