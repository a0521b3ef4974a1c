/*
 * Looks up a game id in the JSON text held in SdkConfig.miniGameConfig and shows the URL found in
 * a MiniGameDialogFrame. hideMiniGame closes the frame opened last.
 */
package com.lorlenix.sdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.subscribe.MiniGame.dialog.MiniGameDialogFrame;
import com.lorlenix.sdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * Shows a mini game's web page in a full-screen frame. The page URL of each game is taken from
 * SdkConfig.miniGameConfig, a JSON object keyed by game id (from the init answer).
 */
public class WyMiniGame {
    private static WyMiniGame sInstance;
    /**
     * Only the most recent frame is held, so hideMiniGame reaches only the frame from the latest
     * showMiniGame call.
     */
    private MiniGameDialogFrame miniGameFrame;

    public static synchronized WyMiniGame getInstance() {
        if (sInstance == null) {
            sInstance = new WyMiniGame();
        }
        return sInstance;
    }

    public void showMiniGame(Activity activity, String gameId) {
        String url = "";
        try {
            // optString gives "" for an unknown id; null or malformed config text throws, is
            // logged, and leaves url as "".
            url = new JSONObject(SdkConfig.miniGameConfig).optString(gameId);
        } catch (Exception e) {
            LogUtil.logError("miniGameConfig:" + e);
        }
        // An empty URL logs and returns without creating a frame.
        if (TextUtils.isEmpty(url)) {
            LogUtil.logError("no mini game page for " + gameId);
            return;
        }
        miniGameFrame = new MiniGameDialogFrame();
        miniGameFrame.showPopupDialog(activity, 0, 0, url, false, false, true, "0", true, true, "", null);
    }

    public void hideMiniGame() {
        if (miniGameFrame != null) {
            miniGameFrame.hidePopup();
        }
    }
}
