/*
 * Holds the shared window set-up for the SDK's dialog fragments: setDialogAndroidP, which a
 * subclass calls once its dialog and window exist.
 */
package com.lorlenix.sdk.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base for the SDK's dialog frames.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * On Android P and later lets the dialog window draw into the display cutout area.
     */
    public static void setDialogAndroidP(Dialog dialog) {
        // Returns early below API 28, where the cutout mode does not exist, and when the dialog or
        // its window is still null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The attributes must be set back on the window for the new cutout mode to take effect.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }
}
