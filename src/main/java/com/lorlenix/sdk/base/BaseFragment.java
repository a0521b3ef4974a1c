/*
 * Gives SDK screens shared behaviour. After the activity is created, it wires an optional back
 * button to pop the back stack and fills an optional service-phone label from SdkConfig. It also
 * compares the window's visible bottom edge between layouts to call onKeyboardShown. The layout
 * listener is added in onResume and removed in onPause, so detection runs only while the fragment
 * is resumed.
 */
package com.lorlenix.sdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.sdk.utils.SdkUtils;

public class BaseFragment extends Fragment implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    public ImageView backButton;
    public TextView customerServicePhone;
    private int previousBottom = 0;
    private int currentBottom = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment, so posted work runs there.
     */
    protected Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
    }

    /**
     * Empty hook for subclasses, called from onGlobalLayout.
     */
    protected void onKeyboardShown() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The removal method was renamed at API 16, so older devices use the deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Both views are found by resource name at run time and either may be absent from a
        // layout, hence the null checks.
        this.backButton = getView().findViewById(SdkUtils.getResourceId("wy_back_iv", "id"));
        this.customerServicePhone = getView().findViewById(SdkUtils.getResourceId("wy_customer_service_phone_tv", "id"));
        if (this.backButton != null) {
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseFragment.this.goBack();
                }
            });
        }
        if (this.customerServicePhone != null) {
            if (TextUtils.isEmpty(SdkConfig.servicePhone)) {
                this.customerServicePhone.setText("");
                return;
            }
            this.customerServicePhone.setText(SdkUtils.getString(SdkUtils.getResourceId("wy_customer_service_phone", "string"), new Object[]{SdkConfig.servicePhone}));
        }
    }

    public void goBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every event, so the view's own touch handling never sees it.
        return true;
    }

    public void showFragment() {
        // Show acts only when hidden and hide only when visible, so repeat calls do nothing. Both
        // allow state loss so they can commit after state is saved.
        if (isHidden()) {
            getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        }
    }

    public void hideFragment() {
        if (isHidden()) {
            return;
        }
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    // A shrinking bottom edge between layouts is treated as the keyboard opening.
    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        getView().getWindowVisibleDisplayFrame(rect);
        this.currentBottom = rect.bottom;
        // previousBottom is not reset on pause. Example: a first layout at 1920 is only stored,
        // then 1100 triggers onKeyboardShown, and a return to 1920 just updates the stored value.
        if (this.previousBottom == 0) {
            this.previousBottom = this.currentBottom;
            return;
        }
        if (this.currentBottom < this.previousBottom) {
            onKeyboardShown();
        }
        this.previousBottom = this.currentBottom;
    }
}
