/*
 * One order from an order check. pay_status and report default to "", so comparing them with "1"
 * is false when unset, while id and amount stay null.
 */
package com.lorlenix.sdk.net.result.ResultCheckOrder;

/**
 * pay_status "1" = paid; report "1" = report the payment to the fusion layer.
 */
public class ResultCheckOrder {
    private String id;
    private String amount;
    private String pay_status = "";
    private String report = "";

    public String getId() { return id; }

    public String getAmount() { return amount; }

    public String getPay_status() { return pay_status; }

    public String getReport() { return report; }
}
