// Stand-in for the TapTap SDK's TapTapComplianceCallback (not served by any registry).
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map<String, ?> extra);
}
