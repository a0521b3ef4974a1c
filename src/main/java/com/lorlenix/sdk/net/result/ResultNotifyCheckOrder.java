/*
 * Reply to an order-check notice: just status and errmsg, each "" until set.
 */
package com.lorlenix.sdk.net.result;

public class ResultNotifyCheckOrder {
    public static class ResultNotifyCheckOrderBody {
        private String status = "";
        private String errmsg = "";

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }
    }
}
