/*
 * Plain data object that Gson maps to and from JSON through the SerializedName keys, so a Java
 * field can be renamed without changing its JSON key. Every field is a boxed type, so a key
 * missing from the JSON leaves its field null rather than zero.
 */
package com.pellalix.channelagent;

import com.google.gson.annotations.SerializedName;

public class MaiRequest {
    /**
     * As a Double, moneyAmount can hold fractional amounts such as 6.5.
     */
    @SerializedName("moneyAmount")
    public Double moneyAmount;//发起支付的 实际金额，单位 元
    @SerializedName("itemId")
    public String itemId;//商品id
    @SerializedName("currencyAmount")
    public Integer currencyAmount;//兑换游戏币的金额
    @SerializedName("currencyName")
    public String currencyName;//兑换游戏币的名称
    @SerializedName("productId")
    public String productId;//游戏道具的ID
    @SerializedName("productName")
    public String productName;//道具名称
    @SerializedName("productDescription")
    public String productDescription;//商品描述
    @SerializedName("count")
    public Integer count;//购买数量
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("orderIdShort")
    public String orderIdShort;
    @SerializedName("type")
    public Integer type;
    @SerializedName("param1")
    public Integer param1;
    @SerializedName("param2")
    public Integer param2;

    /**
     * Builds a one-line debug string. Text fields are wrapped in single quotes, and null fields
     * print as null rather than as an empty value.
     */
    @Override
    public String toString() {
        return "MaiRequest{" +
                "moneyAmount=" + moneyAmount +
                "itemId=" + itemId +
                ", currencyAmount=" + currencyAmount +
                ", currencyName='" + currencyName + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDescription='" + productDescription + '\'' +
                ", count=" + count +
                ", orderId='" + orderId + '\'' +
                ", orderIdShort='" + orderIdShort + '\'' +
                ", type=" + type +
                ", param1=" + param1 +
                ", param2=" + param2 +
                '}';
    }
}
