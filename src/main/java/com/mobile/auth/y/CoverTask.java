/*
 * Subclass of com.mobile.auth.aj.c for com.mobile.auth.z.c results that passes fixed THREAD,
 * USE_PREV and COVER settings to the superclass, and whose a() returns the TAG string.
 */
package com.mobile.auth.y;

import com.mobile.auth.aj.h_2;

public class CoverTask extends com.mobile.auth.aj.c<com.mobile.auth.z.c> {

    private static final String TAG;

    static {
        TAG = "com.mobile.auth.y.a";
    }

    /**
     * Unlike ListTask, the timeout and result class come from the caller.
     */
    public CoverTask(com.mobile.auth.aj.a_2<com.mobile.auth.z.c> source, h_2<com.mobile.auth.z.c> handler, long timeoutMillis, Class<com.mobile.auth.z.c> resultClass) {
        super(source, handler, com.mobile.auth.ak.c.THREAD, com.mobile.auth.ak.b.USE_PREV, com.mobile.auth.ak.a_2.COVER, timeoutMillis, resultClass);
    }

    @Override
    protected String a() {
        try {
            return TAG;
        } catch (Throwable throwable) {
            com.mobile.auth.gatewayauth.a_2.a(throwable);
            return null;
        }
    }
}
