/*
 * Reply to an SMS code request. status, errmsg and errcode all default to "", so the error code
 * can be compared without a null check.
 */
package com.lorlenix.sdk.net.result;

public class ResultSmsCode {
    public static class ResultSmsCodeBody {
        private String status = "";
        private String errmsg = "";
        private String errcode = "";

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }

        public String getErrcode() { return errcode; }
    }
}
