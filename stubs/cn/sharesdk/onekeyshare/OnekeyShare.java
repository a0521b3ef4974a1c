// Stand-in for MobTech ShareSDK's OnekeyShare (not served by any registry): there is no platform panel,
// so a share goes to the platform set beforehand, after the app has filled in its parameters.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform chosen = platform == null ? null : ShareSDK.getPlatform(platform);
        if (chosen == null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    callback.onError(null, Platform.ACTION_SHARE, new Throwable("no share platform chosen"));
                }
            });
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        if (customizeCallback != null) {
            customizeCallback.onShare(chosen, params);
        }
        chosen.setPlatformActionListener(callback);
        chosen.share(params);
    }
}
