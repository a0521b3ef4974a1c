/*
 * Callback contract for login results: run receives a status code, a message and the user and
 * session data.
 */
package com.pellalix.xyUtil;

public interface XuanYouLoginCallback {
    int FAIL=-1;
    int SUCCEED=0;
    class Data{
        public String userId;
        public String sessionId;
        public Boolean isRegister;
    }
    public  void run(final int ret, final String msg, final Data data);

}
