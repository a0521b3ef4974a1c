/*
 * Shows and removes the floating ball's dialog by fragment tag and builds its content. showDialog
 * adds at most one instance per activity. onCreateView makes a FrameLayout whose id is also the
 * child container, and adds CenterMagnetView there only once. onStart then turns the window into a
 * transparent, undimmed, wrap-content panel.
 */
package com.lorlenix.sdk.ui.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lorlenix.sdk.base.BaseDialogFragment;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * The floating ball's window: a small non-modal dialog, tagged "CenterDialogFrame", holding
 * CenterMagnetView as its child fragment. The ball moves by moving this window (x from the left
 * edge, y from the vertical centre). Touches outside it and keys go to the game.
 */
public class CenterDialogFrame extends BaseDialogFragment {
    private static final String TAG = "CenterDialogFrame";
    /**
     * Generated once per process and shared by every instance, so getMagnetView and onCreateView
     * always look up the same container id.
     */
    private static final int CONTAINER_ID = View.generateViewId();

    public static void showDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        // The tag lookup keeps a repeat call from adding a second ball; commitAllowingStateLoss
        // lets the add go ahead even after the activity has saved its state.
        if (fm.findFragmentByTag(TAG) == null) {
            fm.beginTransaction().add(new CenterDialogFrame(), TAG).commitAllowingStateLoss();
        }
    }

    public static void dismissDialog(Activity activity) {
        // Unlike showDialog, activity must not be null here; when no fragment has the tag there is
        // nothing to dismiss.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(TAG);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Null until the child fragment has been added.
     */
    public CenterMagnetView getMagnetView() {
        // The child is added with an asynchronous commit in onCreateView, so this can still return
        // null just after the view is created.
        return isAdded() ? (CenterMagnetView) getChildFragmentManager().findFragmentById(CONTAINER_ID) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, SdkUtils.getStyleId("wy_transparent_theme"));
        // Not cancelable, so the back key does not dismiss the ball.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setId(CONTAINER_ID);
        // After a recreation the child manager restores the child itself, so adding it again would
        // stack a second magnet view.
        if (getChildFragmentManager().findFragmentById(CONTAINER_ID) == null) {
            getChildFragmentManager().beginTransaction().add(CONTAINER_ID, CenterMagnetView.newInstance()).commit();
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // With no dialog or window there is nothing to style, so onStart stops here.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        BaseDialogFragment.setDialogAndroidP(dialog);
    }
}
