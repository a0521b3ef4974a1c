// Stand-in for the TapTap SDK's TapTapComplianceOptions (not served by any registry): the stand-in shows
// no compliance screens, so these settings change nothing.
package com.taptap.sdk.compliance.option;

public class TapTapComplianceOptions {
    public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
    }
}
