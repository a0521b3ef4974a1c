// Stand-in for the phone-number-auth SDK's PnsReporter (not served by any registry): switches the SDK's log.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    boolean loggerEnabled;

    PnsReporter() {
    }

    public void setLoggerEnable(boolean enable) {
        loggerEnabled = enable;
    }
}
