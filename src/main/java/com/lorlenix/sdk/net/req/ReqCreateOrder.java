/*
 * Holds the request shapes for order creation, with fields named like their JSON keys.
 * ReqCreateOrderBody and its parts have only getters and no setters or constructors, so their
 * values come from reading a page's JSON. ReqCreateOrderExtend is the one part built in code.
 */
package com.lorlenix.sdk.net.req;

public class ReqCreateOrder {
    /**
     * Carries only a type fixed at construction; it has no getter.
     */
    public static class ReqCreateOrderExtend {
        private String type;

        public ReqCreateOrderExtend(String type) {
            this.type = type;
        }
    }

    /**
     * An order as a web page sends it: {order{...}, user{id}}.
     */
    public static class ReqCreateOrderBody {
        private ReqCreateOrderOrder order;
        private ReqUser user;

        public ReqCreateOrderOrder getOrder() { return order; }

        public ReqUser getUser() { return user; }
    }

    /**
     * Every value is a string, amount included, so a caller converting it to a number must handle
     * a missing or non-numeric value.
     */
    public static class ReqCreateOrderOrder {
        private String server;
        private String item;
        private String item_id;
        private String role_id;
        private String role_level;
        private String role_name;
        private String cp_order_id;
        private String amount;
        private String cp_extra_info;

        public String getServer() { return server; }

        public String getItem() { return item; }

        public String getItem_id() { return item_id; }

        public String getRole_id() { return role_id; }

        public String getRole_level() { return role_level; }

        public String getRole_name() { return role_name; }

        public String getCp_order_id() { return cp_order_id; }

        public String getAmount() { return amount; }

        public String getCp_extra_info() { return cp_extra_info; }
    }

    /**
     * Also reused by ReqSendRoleInfo as the user part of a role report.
     */
    public static class ReqUser {
        private String id;

        public String getId() { return id; }
    }
}
