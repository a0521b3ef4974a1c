/*
 * An EditText that shows a small clear icon at the end of the line while it has focus and holds
 * text, and empties the field when that icon is tapped. The end is the right side, or the left
 * side in a right-to-left layout. Every constructor runs init, which sizes the icon, reads the
 * layout direction, loads the icon and reserves padding for it. The text watcher, onFocusChanged
 * and a one-shot layout listener each recompute visibility through setClearIconVisible.
 * onTouchEvent treats the icon as shown only while that method has put clearIcon into its
 * compound-drawable slot.
 */
package com.lorlenix.sdk.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.SdkUtils;

public class ClearableEditText extends EditText {
    /**
     * Reused from an end drawable set in XML if there is one, otherwise loaded by resource name;
     * if it stays null, nothing is shown or cleared.
     */
    private Drawable clearIcon;
    private int iconSize;
    private int iconPadding;
    /**
     * Read once in init, so a later change of layout direction is not picked up.
     */
    private boolean rtl = false;
    /**
     * Kept from the constructor and assigned before init, which reads it through dpToPx and
     * loadClearIcon.
     */
    private Context context;

    public ClearableEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Rounds to the nearest pixel: 15 dp at density 2.0 gives 30.5, truncated to 30; at density
     * 1.5 it gives exactly 23.
     */
    private int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void init() {
        iconSize = dpToPx(15);
        iconPadding = dpToPx(4);

        // Must come before loadClearIcon and applyPadding, which both choose their side from rtl.
        rtl = DeviceUtils.isRtlLayout(getContext());

        loadClearIcon();
        applyPadding();

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shown only while focused with non-empty text; whitespace alone counts as text
                // here.
                setClearIconVisible(isFocused() && !TextUtils.isEmpty(s));
            }
        });

        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On the first layout the icon is shown when the trimmed text is non-empty,
                // without checking focus.
                String text = ClearableEditText.this.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    setClearIconVisible(true);
                }
                // Removing itself inside the callback makes this run on one layout pass only.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void loadClearIcon() {
        if (!rtl) {
            // Slot 2 is the right compound drawable and slot 0 the left.
            clearIcon = getCompoundDrawables()[2];
        } else {
            clearIcon = getCompoundDrawables()[0];
        }

        // A resource id of 0 means the name was not found, leaving clearIcon null.
        if (clearIcon == null && context != null) {
            int id = SdkUtils.getResourceId("wy_iv_et_clear", "drawable");
            if (id != 0) {
                // Context.getDrawable exists only from API 21; older versions use the Resources
                // method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    clearIcon = context.getDrawable(id);
                } else {
                    clearIcon = context.getResources().getDrawable(id);
                }
            }
        }

        if (clearIcon != null) {
            // setCompoundDrawables draws with the bounds already on the drawable, so a fixed
            // iconSize square is set here.
            clearIcon.setBounds(0, 0, iconSize, iconSize);
        }
    }

    private void applyPadding() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        // Replaces padding from XML on the icon side. With density 2.0, the right side gets 30 + 8
        // = 38 px; in RTL the left side gets just 30.
        if (rtl) {
            left = iconSize;
        } else {
            right = iconSize + iconPadding;
        }

        setPadding(left, top, right, bottom);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // In RTL this value goes into the left slot; the other three slots are passed back
        // unchanged.
        Drawable rightDrawable = visible ? clearIcon : null;

        if (!rtl) {
            setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], rightDrawable, compoundDrawables[3]);
        } else {
            setCompoundDrawables(rightDrawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon; gaining focus shows it only when there is text.
        setClearIconVisible(focused && !TextUtils.isEmpty(getText()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event is checked, so down and move still reach the normal EditText
        // handling. A hidden icon clears nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && clearIcon != null
                && getCompoundDrawables()[rtl ? 0 : 2] == clearIcon) {
            if (!rtl) {
                // With width 300, paddingRight 38 and iconSize 30, right is 262 and left is 232,
                // so only x strictly between them clears.
                int right = getWidth() - getPaddingRight();
                int left = right - iconSize;
                if (event.getX() < right && event.getX() > left) {
                    // The empty text fires the watcher, which hides the icon; returning true
                    // consumes the release.
                    setText("");
                    return true;
                }
            } else {
                // In RTL the band runs from paddingLeft to paddingLeft plus iconSize.
                int left = getPaddingLeft();
                int right = left + iconSize;
                if (event.getX() > left && event.getX() < right) {
                    setText("");
                    return true;
                }
            }
        }
        // Every other event, and any release outside the band, gets normal EditText handling.
        return super.onTouchEvent(event);
    }
}
