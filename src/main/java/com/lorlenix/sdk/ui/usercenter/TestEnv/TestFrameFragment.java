/*
 * Shows the panel content inside TestDialogFrame and closes the panel when its layout is tapped
 * five times within two seconds. clickTimes is a sliding record of the last maxClicks tap times:
 * each tap shifts it left and appends the current uptime, and the oldest entry decides whether the
 * burst fits in clickWindowMs. isExiting blocks taps while the exit animation runs, and the end of
 * that animation calls WyMiddle.removeTestFrame.
 */
package com.lorlenix.sdk.ui.usercenter.TestEnv;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * des:内容显示
 */
public class TestFrameFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    // 布局
    private LinearLayout layout;
    // 文本
    private TextView envText;

    // 连点
    private int maxClicks = 5;

    // 存点击事件
    private long[] clickTimes = new long[maxClicks];

    // 在2s内连续点击5次触发
    private long clickWindowMs = 2000L;

    // 显示类型
    private String showType;

    // 标志位
    private boolean isExiting = false;


    private void initViews(View view) {
        LogUtil.debug("TestFrameFragment", "Initializing TestFrameFragment");

        layout = view.findViewById(SdkUtils.getResourceId("wy_test_env_ll", "id"));

        // 添加动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The entry animation is only loaded on API 23 and above; on older versions the layout
            // appears without it.
            Animation animation = AnimationUtils.loadAnimation(getContext(), SdkUtils.getResourceId("wy_push_up_in", "animator"));
            layout.setAnimation(animation);
        }

        envText = view.findViewById(SdkUtils.getResourceId("wy_test_env_tv", "id"));

        layout.setOnClickListener(this);

        // 变更状态展示
        bindText(showType);

    }

    /**
     * Only showType "0" changes the label, to the wy_test_evn_hide string in wy_rad_text_color;
     * any other value, null included, keeps the text and color from the layout.
     */
    private void bindText(String show) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        envText.setLayoutParams(params);
        if ("0".equals(show)) {
            envText.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_test_evn_hide", "string")));
            envText.setTextColor(SdkUtils.getColor(SdkUtils.getResourceId("wy_rad_text_color", "color")));
        }
    }

    public static TestFrameFragment newInstance(String showType) {
        TestFrameFragment f = new TestFrameFragment();
        Bundle args = new Bundle();
        args.putString("showType", showType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by name at runtime and matches the layout found in initViews, the
        // only view given this listener.
        if (v.getId() == SdkUtils.getResourceId("wy_test_env_ll", "id")) {
            // 正在退出，忽略
            if (isExiting) return;

            // 记录点击事件
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            // After the shift the array holds the last five tap times, oldest first; slots never
            // filled stay 0, which is older than any window once uptime passes two seconds.
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();

            // 时间窗口内连续点击达到次数时触发
            if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickWindowMs)) {
                // Taps at uptime 10000, 10400, 10800, 11200 and 11600 ms leave clickTimes[0] at
                // 10000, which is at least 11600 minus 2000, so the fifth tap starts the exit; had
                // the first been at 9500, the check would fail and only the press animation would
                // play.
                isExiting = true;
                // 右侧滑动
                Animation animation = AnimationUtils.loadAnimation(getActivity(), SdkUtils.getResourceId("wy_push_right_out", "animator"));
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        WyMiddle.removeTestFrame();
                        // Cleared once WyMiddle.removeTestFrame has run so a reused instance
                        // accepts taps again; onDestroy clears it as well in case the animation
                        // never ends.
                        isExiting = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                layout.startAnimation(animation);

                // 重置连点事件
                clickTimes = new long[maxClicks];
            } else {
                // 点击反馈动画
                Animation animation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                // Scales to 95% around the center over 100 ms, then the single reverse repeat
                // scales it back, giving a 200 ms press effect.
                animation.setDuration(100);
                animation.setRepeatCount(1);
                animation.setRepeatMode(Animation.REVERSE);
                layout.startAnimation(animation);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves the touch event unconsumed, so normal click handling still runs.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showType = getArguments().getString("showType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(SdkUtils.getResourceId("wy_test_frame_layout", "layout"), container, false);

        initViews(view);

        return view;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        // 重置退出标志位
        isExiting = false;
    }
}
