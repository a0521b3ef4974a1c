/*
 * Subclass of com.mobile.auth.aj.c for com.mobile.auth.z.d results, configured with THREAD,
 * USE_PREV and LIST, whose a() returns TAG.
 */
package com.mobile.auth.y;

import com.mobile.auth.aj.h_2;

public class ListTask extends com.mobile.auth.aj.c<com.mobile.auth.z.d> {

    private static final String TAG;

    static {
        TAG = "com.mobile.auth.y.b";
    }

    public ListTask(com.mobile.auth.aj.a_2<com.mobile.auth.z.d> source, h_2<com.mobile.auth.z.d> handler) {
        // Callers supply only source and handler; the timeout is fixed at 5000 milliseconds.
        super(source, handler, com.mobile.auth.ak.c.THREAD, com.mobile.auth.ak.b.USE_PREV, com.mobile.auth.ak.a_2.LIST, 5000L, com.mobile.auth.z.d.class);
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
