/*
 * Keeps one shared instance that shows the test-environment banner on the current game activity
 * and later dismisses it.
 */
package com.lorlenix.sdk.ui.usercenter.TestEnv;

import android.app.Activity;

import com.lorlenix.sdk.api.WyMiddle;

/**
 * The test-environment banner (TestDialogFrame) on the game activity.
 */
public class TestEnvFrameView {
    private static final TestEnvFrameView INSTANCE = new TestEnvFrameView();
    private Activity activity;

    public static TestEnvFrameView getInstance() {
        return INSTANCE;
    }

    public void init(String state) {
        // The activity is kept so release dismisses from the same one even if mainActivity has
        // changed since.
        activity = WyMiddle.mainActivity;
        TestDialogFrame.show(activity, state);
    }

    public void release() {
        TestDialogFrame.dismiss(activity);
        activity = null;
    }
}
