/*
 * Keeps one shared Activity handle and drives the CenterDialogFrame tied to it: show opens the
 * dialog, dismiss closes it on the main thread, and getCenterView finds the open dialog by
 * fragment tag to reach its CenterMagnetView. setActivity must come first, because the other calls
 * do nothing or return null while no activity is set. setVisible and updateState reach the view
 * only once the dialog exists.
 */
package com.lorlenix.sdk.ui.usercenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CenterMagnetController {

    /**
     * Volatile so the double-checked lock in getInstance never publishes a half-built object.
     */
    private static volatile CenterMagnetController instance;
    private Activity activity;
    private boolean visible = true;
    private final Object lock = new Object();

    private CenterMagnetController() {
    }

    public static CenterMagnetController getInstance() {
        if (instance == null) {
            synchronized (CenterMagnetController.class) {
                if (instance == null) {
                    instance = new CenterMagnetController();
                }
            }
        }
        return instance;
    }

    public CenterMagnetController show() {
        if (activity != null) {
            CenterDialogFrame.showDialog(activity);
        }
        return this;
    }

    public CenterMagnetController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CenterMagnetController setVisible(final boolean visible) {
        synchronized (lock) {
            this.visible = visible;
            if (activity != null) {
                final CenterMagnetView centerView = getCenterView();
                if (centerView != null) {
                    // The posted task reads the field under the same lock, so when calls overlap
                    // it applies the value set last.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                centerView.setMenuExpanded(CenterMagnetController.this.visible);
                            }
                        }
                    });
                }
            }
        }
        return this;
    }

    public void updateState(String state, String openPage) {
        CenterMagnetView centerView = getCenterView();
        if (centerView != null) {
            centerView.setDisplayState(state, openPage);
        }
    }

    /**
     * Returns null when there is no activity or no fragment tagged CenterDialogFrame; the cast
     * expects that tag to sit on a CenterDialogFrame.
     */
    public CenterMagnetView getCenterView() {
        if (activity != null) {
            CenterDialogFrame dialog = (CenterDialogFrame) activity.getFragmentManager()
                    .findFragmentByTag("CenterDialogFrame");
            if (dialog != null) {
                return dialog.getMagnetView();
            }
        }
        return null;
    }

    /**
     * activity is read when the task runs, so a setActivity call made before then decides which
     * dialog closes.
     */
    public CenterMagnetController dismiss() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    CenterDialogFrame.dismissDialog(activity);
                }
            }
        });
        return this;
    }
}
