/*
 * A message dialog with an optional title, a confirm button and an optional cancel button. The
 * chainable setters store texts that initViews reads once in onCreate, so they must be called
 * before the dialog is first shown. Button clicks reach OnCloseListener with confirm true or
 * false. Afterwards the window of WyMiddle.mainActivity, when there is one, is put back into
 * immersive mode.
 */
package com.lorlenix.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ViewUtil;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView msgView, sureView, cancelView, titleView;
    private View dividerView;
    private String message;
    private boolean cancelable = true;
    private String cancelText, sureText, titleText;
    private OnCloseListener closeListener;

    public CommonDialog(Context context, boolean cancelable, int themeResId, String message, OnCloseListener closeListener) {
        super(context, themeResId);
        this.message = message;
        this.closeListener = closeListener;
        this.cancelable = cancelable;
    }

    private void initViews() {
        msgView = findViewById(SdkUtils.getResourceId("wy_common_dialog_msg", "id"));
        titleView = findViewById(SdkUtils.getResourceId("wy_common_dialog_title", "id"));
        sureView = findViewById(SdkUtils.getResourceId("wy_common_dialog_sure", "id"));
        sureView.setOnClickListener(this);

        cancelView = findViewById(SdkUtils.getResourceId("wy_common_dialog_cancel", "id"));
        cancelView.setOnClickListener(this);

        dividerView = findViewById(SdkUtils.getResourceId("wy_common_dialog_view", "id"));

        msgView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Length is measured before the replace, so a literal backslash-n counts as two characters
        // before it becomes a real line break. Messages under 20 characters are centred.
        if (this.message.length() < 20) msgView.setGravity(Gravity.CENTER);
        this.message = this.message.replace("\\n", "\n");
        msgView.setText(this.message);

        if (!TextUtils.isEmpty(sureText)) {
            sureView.setText(sureText);
        }

        // Without cancel text the cancel button and its divider are hidden, leaving the confirm
        // button alone.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        } else {
            cancelView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Applies the constructor flag, which controls back-key cancelling; touches outside are
        // already disabled in onCreate.
        setCancelable(cancelable);
        ViewUtil.applyButtonStyle(cancelView);
        ViewUtil.applyButtonStyle(sureView);
    }

    public CommonDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public CommonDialog setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public CommonDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name at click time. Cancel reports false and then dismisses.
        // Confirm reports true but does not dismiss, so closing is left to the listener.
        if (v.getId() == SdkUtils.getResourceId("wy_common_dialog_cancel", "id")) {
            if (closeListener != null) closeListener.onClick(this, false);
            dismiss();
        } else if (v.getId() == SdkUtils.getResourceId("wy_common_dialog_sure", "id")) {
            if (closeListener != null) closeListener.onClick(this, true);
        }
        // Runs after either button, and only when the activity and its window are both non-null.
        Activity act = WyMiddle.mainActivity;
        Window w = act != null ? act.getWindow() : null;
        if (w != null) {
            DeviceUtils.setImmersiveWindow(w);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, whose findViewById calls search it.
        setContentView(SdkUtils.getResourceId("wy_dialog_common", "layout"));
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
