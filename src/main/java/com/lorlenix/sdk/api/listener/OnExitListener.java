package com.lorlenix.sdk.api.listener;

/**
 * Called when the SDK's exit flow finishes.
 */
public interface OnExitListener {
    void onExit();
}
