/*
 * Keeps one shared LoadingDialog and shows it for an Activity. When no activity is passed, show
 * falls back to WyMiddle.mainActivity and then to the top of ActivityStack. It builds the dialog
 * lazily with a style picked from the theme name, updates its flags and texts, and shows it unless
 * the activity is finishing.
 */
package com.lorlenix.sdk.ui.c;

import android.app.Activity;
import android.text.TextUtils;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.utils.AppContext;
import com.lorlenix.sdk.utils.LogUtil;

/**
 * Holds at most one loading dialog.
 */
public class LoadingManager {
    /**
     * Eager single instance; the private constructor prevents others.
     */
    private static final LoadingManager INSTANCE = new LoadingManager();
    private LoadingDialog dialog;

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets the current dialog and stops its spinner, so the next show builds a new one.
     */
    public void dismiss() {
        if (dialog != null) {
            // An invalid context skips the window dismiss, but the spinner is still stopped and
            // the reference is still dropped.
            if (!AppContext.isContextInvalid(dialog.getContext())) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    LogUtil.error(e + "");
                }
            }
            dialog.stopAnimation();
            dialog = null;
        }
    }

    /**
     * Short form: the transparent theme and no message, so the dialog uses LoadingDialog's default
     * style and hides its message line.
     */
    public void show(Activity activity, String msg, boolean cancelable, boolean cancelableOnTouchOutside) {
        show(activity, msg, cancelable, cancelableOnTouchOutside, "wy_full_transparent", null);
    }

    public void show(Activity activity, String msg, boolean cancelable, boolean cancelableOnTouchOutside, String theme, String message) {
        if (activity == null) {
            if (WyMiddle.mainActivity != null) {
                activity = WyMiddle.mainActivity;
            } else if (ActivityStack.getInstance().getTopActivity() != null) {
                activity = ActivityStack.getInstance().getTopActivity();
            }
        }
        // If both fallbacks are also null, the call does nothing.
        if (activity != null) {
            if (theme == null) {
                theme = "default";
            }
            // An existing dialog is reused as is, so a different theme is ignored until dismiss
            // clears it.
            if (dialog == null) {
                // "wy_full_transparent" selects LoadingDialog's default style; any other name,
                // including "default", selects the no-black style.
                dialog = theme.equals("wy_full_transparent") ? new LoadingDialog(activity) : new LoadingDialog(activity, AppContext.getStyleId("wy_loading_no_black_theme"));
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            if (theme.equals("wy_full_transparent")) {
                dialog.setHideMessage(true);
            }
            // A tip equal to the theme name is treated as empty, so passing "wy_full_transparent"
            // as msg shows no tips.
            if (TextUtils.isEmpty(msg) || msg.equals("wy_full_transparent")) {
                dialog.setTips("");
            } else {
                dialog.setTips(msg);
            }
            // The transparent theme blanks the message even when a message is given.
            if (TextUtils.isEmpty(message) || theme.equals("wy_full_transparent")) {
                dialog.setMessage("");
            } else {
                dialog.setMessage(message);
            }
            // A finishing activity is skipped, and any failure from show is only logged.
            if (!activity.isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    LogUtil.error(e.getMessage());
                }
            }
        }
    }

    private LoadingManager() {
    }

    public interface Dismissible {
        void dismiss();
    }
}
