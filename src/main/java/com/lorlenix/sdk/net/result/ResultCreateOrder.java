/*
 * Reply to order creation: a status and error message, plus an order with its id, sign, amount,
 * display texts and payment methods. The body, the order and each method are Serializable, so the
 * whole reply can go into an Intent extra as long as the list it holds is serializable too.
 */
package com.lorlenix.sdk.net.result;

import java.io.Serializable;
import java.util.List;

public class ResultCreateOrder {
    public static class ResultCreateOrderBody implements Serializable {
        private String status = "";
        private String errmsg = "";
        private ResultCreateOrderOrder order;

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }

        public ResultCreateOrderOrder getOrder() { return order; }
    }

    public static class ResultCreateOrderOrder implements Serializable {
        private String id;
        private String sign;
        private String amount;
        private String amount_text;
        private String discount_text;
        /**
         * Null when no methods are sent, so code iterating it must check first.
         */
        private List<ResultCreateOrderPaymentMethod> pay_method;

        public String getId() { return id; }

        public String getSign() { return sign; }

        public String getAmount() { return amount; }

        public String getAmount_text() { return amount_text; }

        public String getDiscount_text() { return discount_text; }

        public List<ResultCreateOrderPaymentMethod> getPay_method() { return pay_method; }
    }

    /**
     * type containing "h5" means a web payment; popup "1" opens order_url in the browser.
     */
    public static class ResultCreateOrderPaymentMethod implements Serializable {
        private String name;
        private String logo;
        private String note;
        /**
         * Defaults to "", so a contains("h5") check on an unset type is false instead of throwing.
         */
        private String type = "";
        private String order_url;
        /**
         * Has no default and is null when unset; "1".equals(popup) is then false, so no browser
         * opens.
         */
        private String popup;

        public String getName() { return name; }

        public String getLogo() { return logo; }

        public String getNote() { return note; }

        public String getType() { return type; }

        public String getOrder_url() { return order_url; }

        public String getPopup() { return popup; }
    }
}
