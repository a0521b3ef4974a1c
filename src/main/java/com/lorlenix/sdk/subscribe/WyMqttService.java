/*
 * A single shared instance holds the uid and token. Both methods are synchronized, so a retry and
 * a disconnect from different threads cannot leave a mixed pair.
 */
package com.lorlenix.sdk.subscribe;

/**
 * The logged-in user's push subscription. The tree names no broker, topic or message format, so
 * nothing is sent or received here: retrySubscribe keeps the uid/token the subscription is for
 * and disconnect drops it.
 */
public class WyMqttService {
    private static final WyMqttService INSTANCE = new WyMqttService();
    /**
     * Starts as, and resets to, empty strings rather than null.
     */
    private String uid = "";
    private String token = "";

    public static WyMqttService getInstance() {
        return INSTANCE;
    }

    public synchronized void retrySubscribe(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public synchronized void disconnect() {
        uid = "";
        token = "";
    }
}
