// Stand-in for MobTech ShareSDK's ShareSDKCallback (not served by any registry).
package cn.sharesdk.framework;

public interface ShareSDKCallback<T> {
    void onCallback(T result);
}
