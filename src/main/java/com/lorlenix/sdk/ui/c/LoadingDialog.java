/*
 * A Dialog that spins a SpinnerDrawable above an optional tips line and message line. Callers set
 * the tips, message and hide flag before the first show, because onCreate reads them when it
 * inflates the layout. Cancelling also notifies an optional owner, and LoadingManager calls
 * stopAnimation when it dismisses the dialog.
 */
package com.lorlenix.sdk.ui.c;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.sdk.utils.AppContext;

/**
 * 加载dialog
 */
public class LoadingDialog extends Dialog {
    private LoadingManager.Dismissible owner;
    private String tips;
    private String message;
    /**
     * Integer.MIN_VALUE marks "no custom color"; onCreate recolors the tips line only when the
     * value differs.
     */
    private int tipsColor = Integer.MIN_VALUE;
    private boolean hideMessage;
    /**
     * Both views are set in onCreate, so before the first show stopAnimation finds them null and
     * does nothing.
     */
    private ImageView circleView;
    private SpinnerDrawable spinner;

    public LoadingDialog(Context context) {
        this(context, AppContext.getStyleId("wy_loading_theme"));
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Stops the spinner if it exists; otherwise it stops an Animatable image or turns the view
     * back to 0 degrees over 300 ms.
     */
    public void stopAnimation() {
        if (spinner != null) {
            spinner.stop();
        } else {
            if (circleView != null) {
                Drawable drawable = circleView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).stop();
                } else {
                    circleView.animate().rotation(0).setDuration(300);
                }
            }
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHideMessage(boolean hide) {
        hideMessage = hide;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public void cancel() {
        // The normal cancel runs first, then the owner's dismiss is called when an owner is set.
        super.cancel();
        if (owner != null) {
            owner.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, view ids and color are looked up by name, so resources with these names must
        // exist in the app.
        setContentView(AppContext.getResourceId("wy_loading_layout", "layout"));
        TextView tipsTv = findViewById(AppContext.getResourceId("wy_loading_tips_tx", "id"));
        TextView tx = findViewById(AppContext.getResourceId("wy_loading_tx", "id"));
        circleView = findViewById(AppContext.getResourceId("wy_loading_circle_iv", "id"));
        spinner = new SpinnerDrawable();
        spinner.setColor(AppContext.getColor(AppContext.getResourceId("wy_white", "color")));
        circleView.setImageDrawable(spinner);
        if (spinner != null) {
            spinner.start();
        } else {
            Drawable drawable = circleView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            } else {
                // Fallback spin: 100 full turns over 100 s, which is one turn per second.
                circleView.animate().rotation(360 * 100).setDuration(100 * 1000);
            }
        }
        // hideMessage can only hide the message line; false leaves the layout's own visibility.
        if (hideMessage) {
            tx.setVisibility(View.GONE);
        }
        // Null or empty tips hide the tips line; an empty message leaves the layout's own text in
        // place.
        if (TextUtils.isEmpty(tips)) {
            tipsTv.setVisibility(View.GONE);
        } else {
            tipsTv.setVisibility(View.VISIBLE);
            tipsTv.setText(tips);
        }
        if (!TextUtils.isEmpty(message)) {
            tx.setText(message);
        }
        if (tipsColor != Integer.MIN_VALUE) {
            tipsTv.setTextColor(tipsColor);
        }
    }
}
