/*
 * Reply to phone binding with just status and errmsg, both "" until set, so a compare needs no
 * null check.
 */
package com.lorlenix.sdk.net.result;

public class ResultBindPhone {
    public static class ResultBindPhoneBody {
        private String status = "";
        private String errmsg = "";

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }
    }
}
