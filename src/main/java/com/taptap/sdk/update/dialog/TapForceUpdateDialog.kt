/*
 * Shows a full-screen prompt that cannot be cancelled and keeps the game blocked until the player
 * either confirms an update or quits. The constructor sets up the window, inflates the layout,
 * fills in the version, release time and change notes from the ForceUpdateResult, and wires both
 * buttons to tracking calls. Each time the dialog starts, onStart sizes the card container from
 * the screen size and the current orientation. Confirm only calls onUpdateConfirm and leaves the
 * dialog open, while quit ends the process.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toDateString
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.update.R
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.extension.runOnMainWithDelay
import com.taptap.sdk.update.extension.toPx
import com.taptap.sdk.update.internal.UpdateTracker
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth
import kotlin.system.exitProcess

/**
 * onUpdateConfirm runs on every confirm click that gets past the debounce, and nothing in this
 * class dismisses the dialog, so closing it is up to the caller.
 */
internal class TapForceUpdateDialog(
    context: Context,
    private val updateInfo: ForceUpdateResult,
    private val onUpdateConfirm: () -> Unit,
) : Dialog(context) {

    /**
     * Holds the constructor argument so that onStart can read the configuration from it.
     */
    private val context: Context

    /**
     * Each view is looked up lazily, so the first lookup happens in initView after setContentView
     * has inflated the layout; accessing one earlier would not find the view.
     */
    private val rootContainer: LinearLayout by lazy {
        findViewById(R.id.force_update_root)
    }

    private val exitGame: TextView by lazy {
        findViewById(R.id.force_update_exit)
    }

    private val updateConfirm: TextView by lazy {
        findViewById(R.id.force_update_confirm)
    }

    private val gameVersion: TextView by lazy {
        findViewById(R.id.force_update_game_version)
    }

    private val updateDate: TextView by lazy {
        findViewById(R.id.force_update_date)
    }

    private val updateContent: TextView by lazy {
        findViewById(R.id.force_update_content)
    }

    private val tipsContainer: ViewGroup by lazy {
        findViewById(R.id.tips_container)
    }

    init {
        this.context = context
        // The window fills the screen with a transparent background, so only the inflated card
        // shows, centred by the gravity setting.
        window?.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestFeature has to run before setContentView, because Android rejects feature
            // requests once content has been added.
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        setContentView(R.layout.tapupdate_dialog_force_update)
        // With both flags off, neither back presses nor touches outside the card can close the
        // dialog, so the buttons are the only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
        // The view event is recorded each time the dialog is shown, not when it is built.
        setOnShowListener {
            UpdateTracker.trackView("tap_force_update_confirm_dialog")
        }
    }

    private fun initView() {
        exitGame.setDebounceClickListener {
            UpdateTracker.trackClick(
                "tap_force_update_confirm_dialog",
                "tap_update_quit_but"
            )
            // The click is tracked first, and the process then ends with status 0 after 300 ms on
            // the main thread.
            runOnMainWithDelay(300L) {
                exitProcess(0)
            }
        }
        updateConfirm.setDebounceClickListener {
            UpdateTracker.trackClick(
                "tap_force_update_confirm_dialog",
                "tap_update_confirm_but"
            )
            onUpdateConfirm()
        }
        gameVersion.text = updateInfo.forceUpdateInfo.versionName
        updateDate.text = updateInfo.forceUpdateInfo.releaseTime.toDateString()
        updateContent.run {
            // ScrollingMovementMethod lets change notes taller than the TextView scroll inside it.
            movementMethod = ScrollingMovementMethod()
            text = updateInfo.forceUpdateInfo.whatsNew
        }
        // The tips block shows only when isTapInstalled() returns false.
        if (isTapInstalled()) tipsContainer.gone() else tipsContainer.visible()
    }

    /**
     * Sizes the root container, not the window. Width is the 320 dp default capped by the free
     * space, and height stays WRAP_CONTENT unless the landscape space is too short. For example,
     * if toPx turns 15 dp into 30 px and 320 dp into 640 px, a portrait screen 720 px wide leaves
     * 690 px, so the width is 640 px. A landscape screen 600 px high leaves 570 px, so the width
     * becomes 570 px, and because 128 dp (256 px) fits, the height stays WRAP_CONTENT.
     */
    private fun setupWindowAttribute(
        context: Context,
        isLandscape: Boolean,
    ) {
        // Leaves the container unchanged when it has no layout params yet.
        val layoutParams =
            rootContainer.layoutParams ?: return
        val horizontalOffset =
            15f.toPx()
        val availableWidth = context.getScreenWidth() - horizontalOffset
        val maxAvailableHeight = context.getScreenHeight() - horizontalOffset
        val maxWidth: Int
        var maxHeight = LinearLayout.LayoutParams.WRAP_CONTENT
        if (isLandscape) {
            // In landscape the width cap comes from the available height, not the available width.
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
     * Runs on every start, so the size follows the orientation in effect each time the dialog is
     * shown.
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

    companion object {
        // dp
        private const val DEFAULT_WIDTH = 320f
        private const val DEFAULT_HEIGHT = 128f
    }
}
