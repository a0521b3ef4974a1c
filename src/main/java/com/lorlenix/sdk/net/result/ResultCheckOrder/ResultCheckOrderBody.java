/*
 * Wraps an order check reply: status and errmsg default to "", and order is null when the reply
 * carries none.
 */
package com.lorlenix.sdk.net.result.ResultCheckOrder;

public class ResultCheckOrderBody {
    private String status = "";
    private String errmsg = "";
    private ResultCheckOrder order;

    public String getStatus() { return status; }

    public String getErrmsg() { return errmsg; }

    public ResultCheckOrder getOrder() { return order; }
}
