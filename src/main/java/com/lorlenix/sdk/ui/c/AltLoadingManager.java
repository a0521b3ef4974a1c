/*
 * Shows and hides a process-wide loading dialog. show acts only when given an Activity: it builds
 * the dialog lazily, choosing its style from the theme name, then pushes the cancel flags, tips
 * and message into it and shows it unless the activity is finishing. The dialog field is the only
 * state that show and dismiss share, so a dialog built by one call is reused by later calls until
 * dismiss releases it.
 */
package com.lorlenix.sdk.ui.c;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.utils.AppContext;
import com.lorlenix.sdk.utils.LogUtil;

/**
 * Holds at most one loading dialog.
 */
public class AltLoadingManager {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final AltLoadingManager INSTANCE = new AltLoadingManager();
    private LoadingDialogAlt dialog;

    public static AltLoadingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets the current dialog and stops its spinner, so the next show builds a new one.
     */
    public void dismiss() {
        if (dialog != null) {
            // When the context is no longer valid, the window is left alone, but the spinner is
            // still stopped and the field is still cleared.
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
     * Defaults: cancelable by back but not by an outside touch, and the "default" theme, which
     * picks the no-black style and keeps the message.
     */
    public void show(Context context, String msg, String message) {
        show(context, msg, true, false, "default", message);
    }

    public void show(Context context, String msg, boolean cancelable, boolean cancelableOnTouchOutside, String theme, String message) {
        // Any other Context, including null, is ignored and nothing is shown.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity == null) {
                if (WyMiddle.mainActivity != null) {
                    activity = WyMiddle.mainActivity;
                } else if (ActivityStack.getInstance().getTopActivity() != null) {
                    activity = ActivityStack.getInstance().getTopActivity();
                }
            }
            if (activity != null) {
                if (theme == null) {
                    theme = "default";
                }
                // An existing dialog is reused as is, so a different theme is ignored until
                // dismiss clears it.
                if (dialog == null) {
                    // Only "wy_full_transparent" gets LoadingDialogAlt's own default style; every
                    // other theme name uses the no-black style.
                    dialog = theme.equals("wy_full_transparent") ? new LoadingDialogAlt(activity) : new LoadingDialogAlt(activity, AppContext.getStyleId("wy_loading_no_black_theme"));
                }
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
                if (theme.equals("wy_full_transparent")) {
                    dialog.setHideMessage(true);
                }
                // A tip equal to the theme name counts as empty, so show(ctx,
                // "wy_full_transparent", ...) shows no tips line.
                if (TextUtils.isEmpty(msg) || msg.equals("wy_full_transparent")) {
                    dialog.setTips("");
                } else {
                    dialog.setTips(msg);
                }
                // The transparent theme blanks the message even when one is passed, in addition to
                // hiding the message line.
                if (TextUtils.isEmpty(message) || theme.equals("wy_full_transparent")) {
                    dialog.setMessage("");
                } else {
                    dialog.setMessage(message);
                }
                // A finishing activity gets no show call, and any exception from show is only
                // logged.
                if (!activity.isFinishing()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        LogUtil.error(e.getMessage());
                    }
                }
            }
        }
    }

    private AltLoadingManager() {
    }

    public interface AltDismissible {
        void dismiss();
    }
}
