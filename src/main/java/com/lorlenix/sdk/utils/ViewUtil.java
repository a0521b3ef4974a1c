/*
 * Routes every style call the screens make to one method, applySkin, which leaves the view
 * unchanged.
 */
package com.lorlenix.sdk.utils;

import android.view.View;

/**
 * The "apply skin" step the screens run on their views, under the names they call it by. The
 * init answer's skin carries only the login methods (no colours, sizes or images), so there is
 * nothing to apply and the views keep their layout's look.
 */
public class ViewUtil {
    public static void adaptView(View view) { applySkin(view); }

    public static void adaptLayout(View view) { applySkin(view); }

    public static void adaptButton(View view) { applySkin(view); }

    public static void applyButtonStyle(View view) { applySkin(view); }

    public static void applyClickableStyle(View view) { applySkin(view); }

    public static void applyLayoutStyle(View view) { applySkin(view); }

    public static void applyStyle(View view) { applySkin(view); }

    public static void applyTextSkin(View view) { applySkin(view); }

    public static void styleButton(View view) { applySkin(view); }

    public static void styleContainer(View view) { applySkin(view); }

    /**
     * All ten entry points end here, so anything added to this body changes every screen that
     * calls any of them. A null view is accepted because nothing touches it.
     */
    public static void applySkin(View view) {
    }
}
