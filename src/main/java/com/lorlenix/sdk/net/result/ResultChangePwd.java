/*
 * Reply to a password change: status and errmsg only, each starting as "" so an unset one reads as
 * empty.
 */
package com.lorlenix.sdk.net.result;

public class ResultChangePwd {
    public static class ResultChangePwdBody {
        private String status = "";
        private String errmsg = "";

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }
    }
}
