// Stand-in for the phone-number-auth SDK's TokenResultListener (not served by any registry).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
