// Stand-in for the Chuanglan Shanyan one-key login SDK's OneKeyLoginManager (not served by any registry):
// one-key login needs the carrier's gateway, which is not reachable here, so init and opening the auth
// page answer with their failure code (1023) and the app falls back to its own login screens.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final int CODE_FAILED = 1023;
    private static final String NO_GATEWAY = "no carrier gateway reachable";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context and app id are ignored, so the answer is always the failure code.
     */
    public void init(Context context, String appId, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.getInitStatus(CODE_FAILED, NO_GATEWAY));
    }

    // No auth page ever opens, so its theme is not used.
    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
    }

    /**
     * The login listener is never called here, because no auth page opens for the user to log in
     * on.
     */
    public void openLoginAuth(boolean finishOnSuccess, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        new Handler(Looper.getMainLooper()).post(() -> openListener.getOpenLoginAuthStatus(CODE_FAILED, NO_GATEWAY));
    }

    // The loading view belongs to the auth page, which never opens.
    public void setLoadingVisibility(boolean visible) {
    }
}
