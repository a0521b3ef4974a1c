/*
 * Shows a small non-modal panel pinned near the top of the screen, just below the status bar, and
 * fills it with a TestFrameFragment built from a showType string. The static show and dismiss find
 * the dialog through the fragment tag TAG, so one activity's fragment manager holds at most one at
 * a time. newInstance stores showType in the arguments, onCreate reads it back, onCreateDialog
 * shapes the window, and onCreateView builds the container and commits the child fragment into it.
 */
package com.lorlenix.sdk.ui.usercenter.TestEnv;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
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
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * des:占位弹框
 */
public class TestDialogFrame extends BaseDialogFragment {

    // 日志标签
    private static final String TAG = "TestDialogFrame";
    // One id for the process, so a recreated dialog's restored child finds its container
    private static final int CONTAINER_ID = View.generateViewId();

    // 片段实例
    private TestFrameFragment frameFragment;

    // 显示类型
    private String showType;

    // 隐藏对话框
    public static void dismiss(Activity activity) {
        // Does nothing when the activity is missing or finishing; dismissAllowingStateLoss still
        // works after the activity has saved its state, and any exception from the fragment
        // manager is only logged.
        if (activity != null && !activity.isFinishing()) {
            try {
                final DialogFragment dialogFragment = (DialogFragment) activity.getFragmentManager()
                    .findFragmentByTag(TAG);
                if (dialogFragment != null) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                LogUtil.debug(TAG, "Dismiss dialog error: " + e.getMessage());
            }
        }
    }

    // 显示对话框
    public static void show(Activity activity, String showType) {
        // A finishing activity's fragment manager should not receive a new dialog, so the call
        // returns early.
        if (activity == null || activity.isFinishing()) {
            LogUtil.debug(TAG, "Activity is null or finishing");
            return;
        }

        final FragmentManager fragmentManager = activity.getFragmentManager();
        // Looking up by TAG keeps repeated calls from stacking dialogs: a second show while one is
        // attached only logs.
        final DialogFragment prev = (DialogFragment) fragmentManager.findFragmentByTag(TAG);

        if (prev == null) {
            BaseDialogFragment dialog = TestDialogFrame.newInstance(showType);
            try {
                dialog.show(fragmentManager, TAG);
            } catch (Exception e) {
                LogUtil.debug(TAG, "Show dialog error: " + e.getMessage());
            }
        } else {
            LogUtil.debug(TAG, TAG + " is already showing");
        }

    }

    /**
     * showType goes through the arguments bundle rather than a field, so it survives the system
     * recreating the fragment.
     */
    public static TestDialogFrame newInstance(String showType) {
        TestDialogFrame frame = new TestDialogFrame();
        Bundle args = new Bundle();
        args.putString("showType", showType);
        frame.setArguments(args);
        return frame;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题的透明样式
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);

        // 获取参数
        if (getArguments() != null) {
            // Stays null when no arguments are set; TestFrameFragment then keeps the layout's
            // default text.
            showType = getArguments().getString("showType");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // super.onCreateDialog applies the style chosen in onCreate, so setStyle has to run first.
        // requestFeature below must come before the fragment's view becomes the dialog content,
        // which happens after this method returns.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            // 隐藏标题栏
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The two flags let touches outside the panel and key input reach the activity
            // underneath, so that activity stays usable while the panel shows.
            WindowManager.LayoutParams params = window.getAttributes();
            // 顶部显示
            params.gravity = Gravity.TOP;
            // 宽度充满
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // 高度自适应
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // 允许点击弹框以外的区域
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // 弹框不获取焦点
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // 状态栏高度
            int statusBarHeight = 0;
            // The status-bar height comes from the platform dimen resource; if it is not found the
            // id is 0 and the offset is only the 8 dp margin.
            final int statusBarHeightId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                statusBarHeight = getActivity().getResources().getDimensionPixelSize(statusBarHeightId);
            }
            // y is measured down from the top because gravity is TOP; for example, a 63 px status
            // bar and an 8 dp margin of 24 px put the panel 87 px down.
            params.y = statusBarHeight + DeviceUtils.dpToPxInt(8);
            window.setAttributes(params);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 创建带ID的FrameLayout
        final FrameLayout root = new FrameLayout(getActivity());
        // CONTAINER_ID is the same for every instance in the process, so after recreation the
        // restored child fragment's container id still matches this view.
        root.setId(CONTAINER_ID);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 在子Fragment管理器中添加片段
        try {
            // The child is committed with state loss allowed and any failure is only logged, so
            // the dialog still shows, empty, if this fails. Each call replaces whatever fragment
            // the container already holds.
            frameFragment = TestFrameFragment.newInstance(showType);
            getChildFragmentManager().beginTransaction()
                    .replace(root.getId(), frameFragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtil.debug(TAG, "Init fragment error: " + e.getMessage());
        }

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        LogUtil.debug(TAG, "TestDialogFrame dismissed");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // 检查容器是否存在
        View testFrame = view.findViewById(SdkUtils.getResourceId("wy_base_fragment", "id"));
        if (testFrame == null) {
            LogUtil.debug(TAG, "Fragment container not found");
        }
    }
}
