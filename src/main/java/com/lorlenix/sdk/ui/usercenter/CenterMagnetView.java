/*
 * Renders the floating user-center ball as a fragment nested in a DialogFragment, and moves that
 * dialog's window to drag the ball, snap it to the nearer side edge and re-dock it on rotation. A
 * timer collapses the ball into an edge-hidden style three seconds after binding or after a
 * gesture, unless a tip arrow is showing; setDisplayState turns that tip on and off. The static
 * methods open, hide, restore and close the sidebar and switch the ball off or on through InitUtil
 * and WyMiddle. Static hostActivity, sidebarLayout and savedX/savedY are shared by instances and
 * static calls: onCreate records the activity, a click saves the window position, and hiding or
 * closing the sidebar moves the window back there.
 */
package com.lorlenix.sdk.ui.usercenter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.sdk.api.InitUtil;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.AppContext;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.ImageLoader;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SpUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Each cast of getParentFragment to DialogFragment requires this fragment to be a child of a
 * dialog fragment.
 */
public class CenterMagnetView extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Turns true once a move passes 10 px on either axis, and on release decides between a click
     * and an edge snap.
     */
    private boolean dragged = false;
    /**
     * False for one second after an accepted click, so a burst of taps opens the sidebar once.
     */
    private boolean clickable = true;
    /**
     * Side the ball sits on after the last snap; read by the auto-hide task, refreshMenuLayout,
     * adjustMenuWidth and the rotation handler.
     */
    private boolean dockedLeft = true;
    private FrameLayout menuLayout;
    private ImageView iconView;
    private TextView rightText;
    private TextView leftText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * True while the tip arrow is shown; the auto-hide task leaves the ball expanded for as long
     * as it holds.
     */
    private boolean showing = false;
    private boolean rtl = false;
    /**
     * Last non-empty state given to setDisplayState; onMenuClick reads it for the show_once rule.
     */
    private String displayState = "";
    private View rootView;
    /**
     * Replaced by each scheduleAutoHide call, so only the newest timer has a live task.
     */
    private Timer timer;
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw screen position of the previous touch event, so each move applies the step since the
     * last event, not since the press.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Shared by all instances; null before the first successful showSidebar and after
     * dismissSidebar, which makes the next showSidebar build a new one.
     */
    private static UserCenterSidebarFrameLayout sidebarLayout;
    /**
     * Set in onCreate, and cleared in onDestroy only when it still belongs to the fragment being
     * destroyed.
     */
    private static Activity hostActivity;
    /**
     * -1 on either axis means no position has been saved yet; onMenuClick fills both.
     */
    private static float savedX = -1;
    private static float savedY = -1;

    public static CenterMagnetView newInstance() {
        return new CenterMagnetView();
    }

    /**
     * Falls back to WyMiddle.mainActivity while no ball is alive. A non-empty url
     * goes into the sidebar's pendingUrl, and openPage goes into pendingOpenPage.
     */
    public static void showSidebar(String openPage, String url) {
        Activity activity = hostActivity;
        if (activity == null) {
            activity = WyMiddle.mainActivity;
        }
        if (activity == null) {
            ToastUtils.showLongToast(AppContext.getStringById(AppContext.getResourceId("wy_create_center_fail", "string")));
            return;
        }

        // An empty url leaves any earlier pendingUrl in place.
        if (!TextUtils.isEmpty(url)) {
            UserCenterSidebarFrameLayout.pendingUrl = url;
        }

        // With arguments and a sidebar whose isRemoving is false, the existing sidebar refreshes
        // its web view with the new pending values and nothing new is shown. For example, a page
        // name p with an empty url on a live sidebar sets pendingOpenPage to p and refreshes.
        boolean hasArgs = !TextUtils.isEmpty(openPage) || !TextUtils.isEmpty(url);
        if (hasArgs) {
            UserCenterSidebarFrameLayout.pendingOpenPage = openPage;
            if (sidebarLayout != null && !sidebarLayout.isRemoving()) {
                sidebarLayout.refreshWebView();
                return;
            }
        }

        // Without arguments, as from onMenuClick, a sidebar that is already added is left as it
        // is.
        if (sidebarLayout != null && sidebarLayout.isAdded()) {
            LogUtil.debug("UserCenter already already added!");
            return;
        }

        // The ball is switched off only when a sidebar is obtained; a null instance shows the
        // failure toast and keeps the ball.
        sidebarLayout = UserCenterSidebarFrameLayout.getInstance();
        if (sidebarLayout != null) {
            sidebarLayout.show(activity);
            InitUtil.isShowCenterBall = false;
            WyMiddle.hideCenterBall();
        } else {
            ToastUtils.showLongToast(AppContext.getStringById(AppContext.getResourceId("wy_create_center_fail", "string")));
        }
    }

    /**
     * Unlike hideSidebar, it drops the reference after onRemove, so the next showSidebar creates a
     * fresh sidebar.
     */
    public static void dismissSidebar() {
        if (sidebarLayout != null) {
            sidebarLayout.onRemove();
            sidebarLayout = null;
            InitUtil.isShowCenterBall = true;
            WyMiddle.showCenterBall();

            if (hostActivity != null) {
                DialogFragment centerDialog = (DialogFragment) hostActivity.getFragmentManager()
                        .findFragmentByTag("CenterDialogFrame");
                if (centerDialog != null && centerDialog.getDialog() != null
                        && centerDialog.getDialog().getWindow() != null) {
                    Window window = centerDialog.getDialog().getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    // The window is moved back only when a click has saved a position; otherwise
                    // it stays where it is.
                    if (savedX != -1 && savedY != -1) {
                        params.x = (int) savedX;
                        params.y = (int) savedY;
                        window.setAttributes(params);
                    }
                }
            }
        }
    }

    /**
     * This passes true to setSidebarVisible and hides the ball. hideSidebar passes false, shows
     * the ball and restores the saved position.
     */
    public static void restoreSidebar() {
        if (sidebarLayout != null) {
            sidebarLayout.setSidebarVisible(true);
            InitUtil.isShowCenterBall = false;
            WyMiddle.hideCenterBall();
        }
    }

    /**
     * Keeps sidebarLayout, so restoreSidebar can bring the same sidebar back later.
     */
    public static void hideSidebar() {
        if (sidebarLayout != null) {
            sidebarLayout.setSidebarVisible(false);
            InitUtil.isShowCenterBall = true;
            WyMiddle.showCenterBall();

            if (hostActivity != null) {
                DialogFragment centerDialog = (DialogFragment) hostActivity.getFragmentManager()
                        .findFragmentByTag("CenterDialogFrame");
                if (centerDialog != null && centerDialog.getDialog() != null
                        && centerDialog.getDialog().getWindow() != null) {
                    Window window = centerDialog.getDialog().getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    if (savedX != -1 && savedY != -1) {
                        params.x = (int) savedX;
                        params.y = (int) savedY;
                        window.setAttributes(params);
                    }
                }
            }
        }
    }

    /**
     * The horizontal gravity is combined with CENTER_VERTICAL, and START and END follow the layout
     * direction.
     */
    private void applyGravity(int gravity) {
        if (iconView != null) {
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
            iconParams.gravity = Gravity.CENTER_VERTICAL | gravity;
            iconView.setLayoutParams(iconParams);
        }
    }

    /**
     * Collapsed look for a ball on the left edge: the image comes from config, then the stored
     * preference, then the bundled drawable, and the menu shrinks to the default size. Only the
     * right-hand label is hidden here.
     */
    private void applyHideLeftStyle() {
        String url = resolveConfigString("sCenterHideLeftImageUrl", SdkConfig.hideLeftImageUrl);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(url, iconView);
        } else {
            iconView.setImageResource(AppContext.getResourceId("wy_iv_hide_left", "drawable"));
        }
        ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
        layoutParams.width = (int) AppContext.getDimension(AppContext.getResourceId("wy_uer_center_default_width", "dimen"));
        layoutParams.height = (int) AppContext.getDimension(AppContext.getResourceId("wy_uer_center_default_height", "dimen"));
        menuLayout.setLayoutParams(layoutParams);
        if (rightText.getVisibility() == View.VISIBLE) {
            rightText.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of applyHideLeftStyle for the right edge, hiding the left-hand label instead.
     */
    private void applyHideRightStyle() {
        String url = resolveConfigString("sCenterHideRightImageUrl", SdkConfig.hideRightImageUrl);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(url, iconView);
        } else {
            iconView.setImageResource(AppContext.getResourceId("wy_iv_hide_right", "drawable"));
        }
        ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
        layoutParams.width = (int) AppContext.getDimension(AppContext.getResourceId("wy_uer_center_default_width", "dimen"));
        layoutParams.height = (int) AppContext.getDimension(AppContext.getResourceId("wy_uer_center_default_height", "dimen"));
        menuLayout.setLayoutParams(layoutParams);
        if (leftText.getVisibility() == View.VISIBLE) {
            leftText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each onCreateView. It needs the inflated root because every view field is found in
     * it, and it starts the first auto-hide timer.
     */
    private void bindViews(View rootView) {
        // rtl holds the result of the RTL-layout check, and every START/END and left/right
        // decision below is mirrored on it.
        rtl = DeviceUtils.isRtlLayout(AppContext.getAppContext());
        // The stored screen size bounds dragging and snapping; onConfigurationChanged reads it
        // again.
        screenWidth = DeviceUtils.getRealWidth();
        screenHeight = DeviceUtils.getRealHeight();

        menuLayout = rootView.findViewById(AppContext.getResourceId("wy_center_menu_main_ly", "id"));
        iconView = rootView.findViewById(AppContext.getResourceId("wy_center_icon_iv", "id"));
        leftArrow = rootView.findViewById(AppContext.getResourceId("wy_read_left_view", "id"));
        rightArrow = rootView.findViewById(AppContext.getResourceId("wy_read_right_view", "id"));
        // The same tip image backs both arrows; refreshMenuLayout later decides which one shows.
        if (!TextUtils.isEmpty(SdkConfig.readTipImageUrl)) {
            ImageLoader.loadBackground(SdkConfig.readTipImageUrl, leftArrow);
            ImageLoader.loadBackground(SdkConfig.readTipImageUrl, rightArrow);
        } else {
            leftArrow.setBackgroundResource(AppContext.getResourceId("wy_rad_tip", "drawable"));
            rightArrow.setBackgroundResource(AppContext.getResourceId("wy_rad_tip", "drawable"));
        }
        leftText = rootView.findViewById(AppContext.getResourceId("wy_center_menu_left_tv", "id"));
        rightText = rootView.findViewById(AppContext.getResourceId("wy_center_menu_right_tv", "id"));
        applyCenterImage();

        menuLayout.setOnClickListener(this);
        menuLayout.setOnTouchListener(this);
        // A fresh view starts on the left, which matches the START gravity set below.
        dockedLeft = true;
        scheduleAutoHide();

        if (hostActivity != null) {
            DeviceUtils.setImmersiveWindow(hostActivity.getWindow());
        }
        applyGravity(rtl ? Gravity.END : Gravity.START);
    }

    private void applyCenterImage() {
        String url = resolveConfigString("sCenterImageUrl", SdkConfig.centerImageUrl);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(url, iconView);
        } else {
            iconView.setImageResource(AppContext.getResourceId("wy_iv_user_center", "drawable"));
        }
    }

    // Falls back to the stored preference value when no default is configured
    private String resolveConfigString(String spKey, String defaultValue) {
        // A non-empty default always wins. With default "" and a stored value "v" the result is
        // "v"; with both empty it is "", so callers never receive null.
        String value = defaultValue;
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(SpUtil.getInstance().getString(spKey))) {
                value = SpUtil.getInstance().getString(spKey);
            } else {
                value = "";
            }
        }
        return value;
    }

    private void hideArrows() {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Both arguments are stored only when non-empty, so an empty openPage keeps the earlier
     * pendingOpenPage for the next sidebar open.
     */
    public void setDisplayState(String displayState, String openPage) {
        if (!TextUtils.isEmpty(displayState)) {
            this.displayState = displayState;
        }
        if (!TextUtils.isEmpty(openPage)) {
            UserCenterSidebarFrameLayout.pendingOpenPage = openPage;
        }
        // The checks read the argument, not the field, so it must be non-null. An empty argument
        // leaves the field unchanged. "show" and "show_once" turn the tip on, "hide" turns it off,
        // and other values only update the stored state and pendingOpenPage.
        if (displayState.equals("show") || displayState.equals("show_once")) {
            // Showing resets the image to the normal look and places the arrow for the current
            // side.
            showing = true;
            applyCenterImage();
            refreshMenuLayout();
        } else if (displayState.equals("hide")) {
            showing = false;
            hideArrows();
        }
    }

    /**
     * CenterMagnetController posts this to the main thread with its stored visible flag.
     */
    public void setMenuExpanded(boolean expanded) {
        if (expanded) {
            showFragment();
        } else {
            hideFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the menu layout is registered for clicks, and performClick from onTouch arrives
        // here.
        if (v.getId() == AppContext.getResourceId("wy_center_menu_main_ly", "id")) {
            onMenuClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppContext.getResourceId("wy_user_center_view", "layout"), container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The whole gesture is handled here: the press restores the expanded look, moves drag the
        // parent dialog's window, and the release either clicks or snaps.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press restores the normal image, hides both labels and resets the size, so a
                // collapsed ball expands as soon as it is touched.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                dragged = false;
                applyCenterImage();
                if (leftText.getVisibility() == View.VISIBLE) {
                    leftText.setVisibility(View.GONE);
                }
                if (rightText.getVisibility() == View.VISIBLE) {
                    rightText.setVisibility(View.GONE);
                }
                ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
                layoutParams.width = (int) AppContext.getDimension(AppContext.getResourceId("wy_uer_center_default_width", "dimen"));
                layoutParams.height = (int) AppContext.getDimension(AppContext.getResourceId("wy_uer_center_default_height", "dimen"));
                menuLayout.setLayoutParams(layoutParams);
                // The timer is already non-null because bindViews schedules the first auto-hide.
                // Cancelling it here stops the ball from collapsing mid-gesture, and ACTION_UP
                // or ACTION_CANCEL schedules it again.
                timer.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a press at x 100 and a move to 105 stay under the 10 px threshold.
                // A next move to 120 gives a delta of 15, sets dragged and moves the window by 15,
                // so the first 5 px are not applied.
                float deltaX = event.getRawX() - lastRawX;
                float deltaY = event.getRawY() - lastRawY;
                if (!dragged && (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10)) {
                    dragged = true;
                }
                if (dragged && getActivity() != null) {
                    Dialog dialog = ((DialogFragment) getParentFragment()).getDialog();
                    if (dialog != null && dialog.getWindow() != null) {
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.x = (int) (params.x + deltaX);
                        params.y = (int) (params.y + deltaY);
                        // Keep the ball inside the screen bounds
                        params.x = Math.max(0, Math.min(params.x, screenWidth - DeviceUtils.dpToPxInt(70)));
                        // With a 1080 by 2000 px screen and 70dp as 210 px, x is held to 0..870
                        // and y to -790..895.
                        params.y = Math.max(-(screenHeight / 2 - DeviceUtils.dpToPxInt(70)),
                                Math.min(params.y, (screenHeight - DeviceUtils.dpToPxInt(70)) / 2));
                        dialog.getWindow().setAttributes(params);
                        // While the tip shows, the arrow is placed again after each step.
                        if (showing) {
                            refreshMenuLayout();
                        }
                    }
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    v.performClick();
                } else {
                    Dialog dialog = ((DialogFragment) getParentFragment()).getDialog();
                    if (dialog != null && dialog.getWindow() != null) {
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        // Snap to the nearer horizontal screen edge
                        boolean collapseRight = params.x > (screenWidth - DeviceUtils.dpToPxInt(50)) / 2;
                        // After this line, dockedLeft is true when the ball ends at x = 0. The
                        // auto-hide task and refreshMenuLayout both read this flag to pick a side.
                        dockedLeft = !collapseRight;
                        // The gravity choice is mirrored when rtl is true. It resolves to
                        // START when rtl and right-snapped, or when not rtl and
                        // left-snapped.
                        applyGravity((rtl && collapseRight) || (!rtl && !collapseRight)
                                ? Gravity.START : Gravity.END);
                        // The right-hand target uses the menu's current width, so the ball ends
                        // flush with the right edge.
                        float endX = collapseRight ? screenWidth - menuLayout.getWidth() : 0;
                        // Only x is animated, over 200 ms; y keeps the dragged value.
                        ValueAnimator animator = ValueAnimator.ofFloat(params.x, endX);
                        animator.setDuration(200L);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Each frame looks the dialog up again and skips the step once the
                                // activity is finishing, so a frame that arrives after the host
                                // closes changes nothing.
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    Dialog innerDialog = ((DialogFragment) getParentFragment()).getDialog();
                                    if (innerDialog != null && innerDialog.getWindow() != null) {
                                        WindowManager.LayoutParams innerParams = innerDialog.getWindow().getAttributes();
                                        innerParams.x = ((Float) animation.getAnimatedValue()).intValue();
                                        innerDialog.getWindow().setAttributes(innerParams);
                                        if (showing) {
                                            refreshMenuLayout();
                                        }
                                    }
                                }
                            }
                        });
                        animator.start();
                    }
                }
                // Both the click path and the snap path restart the three-second auto-hide.
                dragged = false;
                scheduleAutoHide();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away ends with neither a click nor a snap.
                dragged = false;
                scheduleAutoHide();
                break;
            default:
                return false;
        }
        // Returning true for down, move, up and cancel keeps the rest of the gesture coming to
        // this listener. Any other action returns false.
        return true;
    }

    /**
     * removePopup runs even for a tap that the clickable check then ignores.
     */
    protected void onMenuClick() {
        WyMiddle.removePopup(false);
        if (!clickable) {
            return;
        }
        // The window position is stored statically so that dismissSidebar, hideSidebar and a
        // recreated fragment's onCreate can put the ball back where it was clicked.
        Dialog dialog = ((DialogFragment) getParentFragment()).getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            savedX = params.x;
            savedY = params.y;
        }
        // show_once clears the tip on the first click, while show keeps it until a hide state
        // arrives.
        if (displayState.equals("show_once")) {
            showing = false;
            hideArrows();
        }
        // Empty arguments skip the refresh path, so a sidebar that is already added stays as it
        // is.
        showSidebar("", "");

        // Ignore further clicks for a short while
        clickable = false;
        if (menuLayout != null) {
            // Clicks are accepted again 1000 ms later, on the view's thread.
            menuLayout.postDelayed(new Runnable() {
                public void run() {
                    clickable = true;
                }
            }, 1000L);
        }
    }

    // Collapses the ball against the screen edge after a period without interaction
    public void scheduleAutoHide() {
        // A cancelled Timer cannot take new tasks, so a new one is made each time. Cancelling the
        // old one keeps only the latest countdown alive.
        if (timer != null) {
            timer.cancel();
        }
        long delay = 3000L;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread, so view changes are sent to the UI thread;
                // with no activity attached, nothing happens.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The side comes from dockedLeft as it stands when the task runs, not
                            // when it was scheduled.
                            if (!showing) {
                                if (dockedLeft) {
                                    applyHideLeftStyle();
                                } else {
                                    applyHideRightStyle();
                                }
                            }
                        }
                    });
                }
            }
        };
        timer.schedule(task, delay);
    }

    /**
     * Runs before onCreateView. It records the host for the static sidebar calls and, when a click
     * has saved a position, moves the parent dialog's window there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();

        if (savedX != -1 && savedY != -1) {
            Dialog dialog = ((DialogFragment) getParentFragment()).getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.x = (int) savedX;
                params.y = (int) savedY;
                dialog.getWindow().setAttributes(params);
            }
        }
    }

    /**
     * Posts the re-dock to the UI thread and reads the new screen size first, so the x target and
     * adjustMenuWidth both use it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screenWidth = DeviceUtils.getRealWidth();
                    screenHeight = DeviceUtils.getRealHeight();
                    Dialog dialog = ((DialogFragment) getParentFragment()).getDialog();
                    if (dialog != null && dialog.getWindow() != null) {
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        // On rotation the ball is re-docked with y = 0. It goes to x = 0 when
                        // dockedLeft, or to screenWidth - 70dp otherwise.
                        params.x = dockedLeft ? DeviceUtils.dpToPxInt(0) : screenWidth - DeviceUtils.dpToPxInt(70);
                        params.y = 0;
                        dialog.getWindow().setAttributes(params);
                        refreshMenuLayout();
                        adjustMenuWidth(screenWidth);
                    }
                }
            });
        }
    }

    /**
     * Cancelling the timer keeps a pending auto-hide from touching a destroyed view. hostActivity
     * is cleared only when it equals this fragment's activity, so a newer ball on another activity
     * keeps its host.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (hostActivity == getActivity()) {
            hostActivity = null;
        }
    }

    private void refreshMenuLayout() {
        if (!showing) {
            hideArrows();
            return;
        }

        // The arrow goes on the side facing away from the screen edge, mirrored when rtl is
        // true. Its margin is twice readTipMargin: a margin of 5 gives 10dp, or 30 px at density
        // 3.
        boolean expandRight = (rtl && !dockedLeft) || (!rtl && dockedLeft);
        // Worked case: rtl false and dockedLeft true give expandRight true, so the right arrow
        // shows at END|TOP with rightMargin set and leftMargin 0; dockedLeft false shows the left
        // arrow at START|TOP instead.
        View arrow = expandRight ? rightArrow : leftArrow;
        View hiddenArrow = expandRight ? leftArrow : rightArrow;
        arrow.setVisibility(View.VISIBLE);
        hiddenArrow.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams) arrow.getLayoutParams();
        arrowParams.gravity = expandRight ? (Gravity.END | Gravity.TOP) : (Gravity.START | Gravity.TOP);
        int margin = DeviceUtils.dpToPxInt(SdkConfig.readTipMargin) * 2;
        // The top margin is not doubled, unlike the side margin.
        int topMargin = DeviceUtils.dpToPxInt(SdkConfig.readTipTopMargin);
        if (expandRight) {
            // With rtl, END is the left side, so the margin moves to the other field.
            arrowParams.rightMargin = rtl ? 0 : margin;
            arrowParams.leftMargin = rtl ? margin : 0;
        } else {
            arrowParams.leftMargin = rtl ? 0 : margin;
            arrowParams.rightMargin = rtl ? margin : 0;
        }
        arrowParams.topMargin = topMargin;
        arrow.setLayoutParams(arrowParams);
    }

    /**
     * Widens the menu to fit a visible label on the side facing into the screen, adding 50dp for
     * the icon area and 10dp of padding. At density 3, a label 200 px wide gives 150 + 200 + 30 =
     * 380 px.
     */
    private void adjustMenuWidth(int screenW) {
        if (leftText.getVisibility() != View.VISIBLE && rightText.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = menuLayout.getLayoutParams();
        int baseWidth = DeviceUtils.dpToPxInt(50);
        // Only the label on the open side counts: the right one when docked left, the left one
        // when docked right. Nothing changes if the other label is the visible one.
        if (dockedLeft && rightText.getVisibility() == View.VISIBLE) {
            rightText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layoutParams.width = baseWidth + rightText.getMeasuredWidth() + DeviceUtils.dpToPxInt(10);
            menuLayout.setLayoutParams(layoutParams);
        } else if (!dockedLeft && leftText.getVisibility() == View.VISIBLE) {
            leftText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layoutParams.width = baseWidth + leftText.getMeasuredWidth() + DeviceUtils.dpToPxInt(10);
            menuLayout.setLayoutParams(layoutParams);
            // A right-docked menu is shifted so its right edge stays at screenW; with 1080 and 380
            // px, x becomes 700.
            menuLayout.setX(screenW - layoutParams.width);
        }
    }
}
