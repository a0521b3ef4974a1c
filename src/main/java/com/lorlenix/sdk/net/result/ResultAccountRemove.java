/*
 * Reply to an account removal; status, errmsg and uid start as empty strings, so an unset field
 * returns "" rather than null.
 */
package com.lorlenix.sdk.net.result;

public class ResultAccountRemove {
    public static class ResultAccountRemoveBody {
        private String status = "";
        private String errmsg = "";
        private String uid = "";

        public String getStatus() { return status; }

        public String getErrmsg() { return errmsg; }

        public String getUid() { return uid; }
    }
}
