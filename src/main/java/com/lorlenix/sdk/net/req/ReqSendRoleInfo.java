/*
 * Shapes a role report read from a web page. It reuses ReqCreateOrder.ReqUser for the user and
 * offers only getters, so its values come from the parsed JSON.
 */
package com.lorlenix.sdk.net.req;

import java.util.Map;

public class ReqSendRoleInfo {
    /**
     * A role report as a web page sends it: {role{server, level, name, id, extend}, user{id}}.
     */
    public static class ReqSendRoleInfoBody {
        private ReqRole role;
        private ReqCreateOrder.ReqUser user;

        public ReqRole getRole() { return role; }

        public ReqCreateOrder.ReqUser getUser() { return user; }
    }

    public static class ReqRole {
        private String server;
        private String level;
        private String name;
        private String id;
        /**
         * An open map, so any extra role keys pass through untyped; it stays null when the page
         * sends none.
         */
        private Map<String, Object> extend;

        public String getServer() { return server; }

        public String getLevel() { return level; }

        public String getName() { return name; }

        public String getId() { return id; }

        public Map<String, Object> getExtend() { return extend; }
    }
}
