/*
 * Shapes the login reply: status and errmsg, a list of follow-up actions and the user. The user
 * carries id, token, name, password and its flags as strings, plus the oauth link to a third-party
 * user. Only status and errmsg have defaults, so every other value, the actions list and the oauth
 * parts included, is null when absent.
 */
package com.lorlenix.sdk.net.result;

import java.util.List;

public class ResultLogin {
    public static class ResultLoginBody {
        private String status = "";
        private String errmsg = "";
        /**
         * May be null or empty; each entry names one follow-up step and whether it is forced.
         */
        private List<ResulLoginActions> actions;
        private ResultLoginUser user;

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }

        public List<ResulLoginActions> getActions() { return actions; }

        public ResultLoginUser getUser() { return user; }
    }

    /**
     * type: "subscribe", "mobile" or "real_name"; force "1" makes the step mandatory.
     */
    public static class ResulLoginActions {
        private String type;
        /**
         * Compare with "1".equals, which also treats a null force as not mandatory.
         */
        private String force;

        public String getType() { return type; }

        public String getForce() { return force; }
    }

    /**
     * created "1" = account created by this login; report "1" = report the registration.
     */
    public static class ResultLoginUser {
        private String id;
        private String token;
        private String name;
        private String password;
        /**
         * created and report are strings with no default; test them with "1".equals so a missing
         * value counts as not set.
         */
        private String created;
        private String report;
        private String microgame_app_login;
        private ResultLoginUserOauth oauth;

        public String getId() { return id; }

        public String getToken() { return token; }

        public String getName() { return name; }

        public String getPassword() { return password; }

        public String getCreated() { return created; }

        public String getReport() { return report; }

        public String getMicrogame_app_login() { return microgame_app_login; }

        public ResultLoginUserOauth getOauth() { return oauth; }
    }

    public static class ResultLoginUserOauth {
        private ResultLoginUserOauthUser user;

        public ResultLoginUserOauthUser getUser() { return user; }
    }

    /**
     * The third-party user the backend linked to the account.
     */
    public static class ResultLoginUserOauthUser {
        private String uid;
        private String token;
    }
}
