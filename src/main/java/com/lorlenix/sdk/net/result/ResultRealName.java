/*
 * Reply to a real-name step: status and errmsg only, each "" until a value is read in.
 */
package com.lorlenix.sdk.net.result;

public class ResultRealName {
    public static class ResultRealNameBody {
        private String status = "";
        private String errmsg = "";

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }
    }
}
