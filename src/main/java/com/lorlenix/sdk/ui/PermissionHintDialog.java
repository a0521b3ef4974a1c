/*
 * A full-screen dialog that slides in from the top and shows a hint chosen by permissionType. "1"
 * and "2" each load their own string resource in a black text colour; any other value keeps the
 * layout's text. The cancelable flag controls closing by the back key, while touches outside never
 * close it.
 */
package com.lorlenix.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.sdk.utils.SdkUtils;

public class PermissionHintDialog extends Dialog {

    private TextView hintView;
    private boolean cancelable = true;
    /**
     * Must be non-null, since a switch on a null String throws NullPointerException.
     */
    private String permissionType = "0";

    public PermissionHintDialog(Context context, boolean cancelable, int themeResId, String permissionType) {
        super(context, themeResId);
        this.permissionType = permissionType;
        this.cancelable = cancelable;
    }

    /**
     * Called from onCreate after setContentView, because the hint view is looked up in the
     * inflated layout.
     */
    private void setupHintText() {
        hintView = findViewById(SdkUtils.getResourceId("wy_test_env_tv", "id"));

        switch (permissionType) {
            case "1":
                hintView.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_test_evn_phone_permission", "string")));
                hintView.setTextColor(SdkUtils.getColor(SdkUtils.getResourceId("wy_black_text_color", "color")));
                break;
            case "2":
                hintView.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_test_evn_write_permission", "string")));
                hintView.setTextColor(SdkUtils.getColor(SdkUtils.getResourceId("wy_black_text_color", "color")));
                break;
        }
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId("wy_test_frame_layout", "layout"));
        // getWindow can return null, so the window is only configured when it exists.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.TOP);
            // MATCH_PARENT both ways fills the screen, and the top gravity anchors the slide-in
            // animation.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setWindowAnimations(SdkUtils.getResourceId("wy_fragment_dialog_up_down_animation", "style"));
        }
        setCanceledOnTouchOutside(false);
        setupHintText();
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
