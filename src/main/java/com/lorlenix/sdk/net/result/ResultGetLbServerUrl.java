/*
 * Reply carrying a server url. status, errmsg and url default to "", so an absent url reads as
 * empty and must be checked for emptiness before use.
 */
package com.lorlenix.sdk.net.result;

public class ResultGetLbServerUrl {
    public static class ResultGetLbServerUrlBody {
        private String status = "";
        private String errmsg = "";
        private String url = "";

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }

        public String getUrl() { return url; }
    }
}
