package com.lorlenix.sdk.api.listener;

/**
 * Called when the current account is logged out for a switch.
 */
public interface SwitchAccountListener {
    void onLogout();
}
