// Stand-in for the ByteDance Pangle ad SDK's TTAdLoadType (not served by any registry).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
