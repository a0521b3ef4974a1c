package com.lorlenix.sdk.api.listener;

/**
 * Receives a mini game's JSON result and whether it succeeded.
 */
public interface MiniGameListener {
    void onFinish(String json, boolean isSuccess);
}
