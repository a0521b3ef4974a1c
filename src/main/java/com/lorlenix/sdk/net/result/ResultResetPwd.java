/*
 * Reply to a password reset: status and errmsg default to "", and user, which gives the account
 * name, is null when absent.
 */
package com.lorlenix.sdk.net.result;

public class ResultResetPwd {
    public static class ResultResetPwdBody {
        private String status = "";
        private String errmsg = "";
        private ResultResetPwdUser user;

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }

        public ResultResetPwdUser getUser() { return user; }
    }

    public static class ResultResetPwdUser {
        /**
         * No default, so name is null when the reply omits it.
         */
        private String name;

        public String getName() { return name; }
    }
}
