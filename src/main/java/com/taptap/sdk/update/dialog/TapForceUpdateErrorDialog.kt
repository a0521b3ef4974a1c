/*
 * Shows an error prompt that cannot be cancelled and offers retry or cancel, with the same window
 * setup and sizing as the force-update dialog. The constructor makes the window transparent and
 * full-screen, inflates the error layout and wires the two buttons. onStart then sizes the root
 * container from the screen and the orientation. Both buttons dismiss the dialog, and only retry
 * also calls onRetryClick.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.update.R
import com.taptap.sdk.update.extension.toPx
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth

internal class TapForceUpdateErrorDialog(
    context: Context,
    private val onRetryClick: () -> Unit
) : Dialog(context) {

    private val context: Context

    /**
     * The views are looked up lazily, so their first access in initView comes after
     * setContentView.
     */
    private val retryText: TextView by lazy {
        findViewById(R.id.update_error_dialog_retry)
    }

    private val cancelText: TextView by lazy {
        findViewById(R.id.update_error_dialog_cancel)
    }

    private val rootContainer: ViewGroup by lazy {
        findViewById(R.id.update_error_dialog_root_container)
    }

    init {
        this.context = context
        window?.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestFeature has to come before setContentView, or Android rejects it.
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        setContentView(R.layout.tapupdate_dialog_error)
        // Back presses and outside touches cannot close the dialog; only the two buttons can.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        retryText.setDebounceClickListener {
            // The dialog is dismissed before onRetryClick runs, so the callback starts with this
            // dialog already closing.
            dismiss()
            onRetryClick()
        }
        cancelText.setDebounceClickListener {
            // Cancel only closes the dialog and makes no callback, so the caller is not told of
            // this choice.
            dismiss()
        }
    }

    /**
     * Width is 320 dp, capped by the screen width minus 15 dp in portrait and by the screen height
     * minus 15 dp in landscape. Height is capped to that landscape height only when 128 dp would
     * not fit; otherwise it stays WRAP_CONTENT.
     */
    private fun setupWindowAttribute(
        context: Context,
        isLandscape: Boolean,
    ) {
        // Makes no change if the container has no layout params.
        val layoutParams =
            rootContainer.layoutParams ?: return
        val horizontalOffset =
            15f.toPx()
        val availableWidth = context.getScreenWidth() - horizontalOffset
        val maxAvailableHeight = context.getScreenHeight() - horizontalOffset
        val maxWidth: Int
        var maxHeight = LinearLayout.LayoutParams.WRAP_CONTENT
        if (isLandscape) {
            maxWidth = DEFAULT_WIDTH.toPx().coerceAtMost(maxAvailableHeight)
            if (DEFAULT_HEIGHT.toPx() > maxAvailableHeight) {
                maxHeight = maxAvailableHeight
            }
        } else {
            maxWidth = DEFAULT_WIDTH.toPx().coerceAtMost(availableWidth)
        }
        layoutParams.width = maxWidth
        layoutParams.height = maxHeight
        rootContainer.layoutParams = layoutParams
    }

    /**
     * Sizing runs again on each start, so it uses the orientation current at that time.
     */
    override fun onStart() {
        super.onStart()
        context.resources?.configuration?.apply {
            setupWindowAttribute(
                context,
                orientation == Configuration.ORIENTATION_LANDSCAPE
            )
        }
    }

    /**
     * Both sizes are in dp and are converted with toPx where they are used.
     */
    companion object {
        // dp
        private const val DEFAULT_WIDTH = 320f
        private const val DEFAULT_HEIGHT = 128f
    }
}
