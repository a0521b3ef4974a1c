/*
 * Bare reply of status and errmsg, both starting as "" so neither getter returns null while unset.
 */
package com.lorlenix.sdk.net.result;

public class ResultPublic {
    public static class ResultPublicBody {
        private String status = "";
        private String errmsg = "";

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }
    }
}
