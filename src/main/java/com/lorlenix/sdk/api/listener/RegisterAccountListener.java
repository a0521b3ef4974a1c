package com.lorlenix.sdk.api.listener;

import com.lorlenix.sdk.api.info.WyUserInfo;

/**
 * Receives the user info of a newly registered account.
 */
public interface RegisterAccountListener {
    void onRegister(WyUserInfo userInfo);
}
