// Stand-in for the TapTap SDK's TapTapUpdate (not served by any registry): there is no TapTap update
// service here, so the check never finds a forced update.
package com.taptap.sdk.update;

public class TapTapUpdate {
    public static void checkForceUpdate() {
    }
}
