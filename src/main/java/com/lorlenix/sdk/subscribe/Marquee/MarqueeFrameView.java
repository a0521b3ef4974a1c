/*
 * Shows and removes marquee notice lines on the main thread. add posts a task that finds the
 * activity, replaces any line with the same rule id, then styles a new MarqueTextView. That task
 * adds the view as top-gravity content, records it by rule id and may schedule its removal. remove
 * and every timed removal also run as main-looper tasks, so the map is only touched on one thread
 * and needs no lock.
 */
package com.lorlenix.sdk.subscribe.Marquee;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.utils.MarqueTextView;
import com.lorlenix.sdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Scrolling notice lines (MarqueTextView) across the top of the game activity, one per rule id.
 */
public class MarqueeFrameView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, View> lines = new HashMap<>();

    public static MarqueeFrameView get() {
        return new MarqueeFrameView();
    }

    /**
     * Shows content for the rule, replacing the rule's earlier line. colors: the text colour;
     * fontSize: sp; duration: seconds until the line goes (none when not a positive number);
     * isLoop scrolls for ever, else cycle times (at least once); isShowClose "1": a tap closes it.
     * type, startTime, endTime, posData and initPosMap come with no format in the tree and are not
     * used: the line shows at once at the top.
     */
    public MarqueeFrameView add(final Context context, final String ruleId, String type, final String duration,
                                final String content, final String colors, String startTime, String endTime,
                                final String fontSize, final boolean isLoop, String posData, final String isShowClose,
                                String initPosMap, final String cycle) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // A context that is not an Activity falls back to WyMiddle.mainActivity; if
                // neither is usable, nothing is shown.
                Activity activity = context instanceof Activity ? (Activity) context : WyMiddle.mainActivity;
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Removing first makes a second add for the same rule id replace the line instead
                // of stacking a new one.
                removeLine(ruleId);
                final MarqueTextView line = new MarqueTextView(activity);
                line.setText(content);
                line.setSingleLine(true);
                line.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // -1 repeats the scroll for ever; otherwise cycle "3" gives 3 passes, and "0" is
                // raised to 1 by Math.max.
                line.setMarqueeRepeatLimit(isLoop ? -1 : Math.max(1, SdkUtils.parseIntOrDefault(cycle, 1)));
                if (!TextUtils.isEmpty(colors)) {
                    line.setTextColor(SdkUtils.parseColor(colors));
                }
                // A size of 0 or less keeps the view's own text size; "14" gives 14 sp.
                int size = SdkUtils.parseIntOrDefault(fontSize, 0);
                if (size > 0) {
                    line.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                }
                if ("1".equals(isShowClose)) {
                    line.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeLine(ruleId);
                        }
                    });
                }
                // addContentView lays the line over the activity's existing content, so the game's
                // own layout is not changed.
                activity.addContentView(line, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                // A marquee TextView scrolls only while selected, so without this the text would
                // stay still.
                line.setSelected(true);
                lines.put(ruleId, line);
                int seconds = SdkUtils.parseIntOrDefault(duration, 0);
                // Duration "5" schedules removal after 5 * 1000 = 5000 ms; a value of 0 or less
                // keeps the line until it is tapped closed or cleared.
                if (seconds > 0) {
                    main.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The identity check stops an old timer from removing a newer line
                            // later added for the same rule id.
                            if (lines.get(ruleId) == line) {
                                removeLine(ruleId);
                            }
                        }
                    }, seconds * 1000L);
                }
            }
        });
        return this;
    }

    public void remove() {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The keys are copied to an array first because removeLine changes the map during
                // the loop.
                for (String ruleId : lines.keySet().toArray(new String[0])) {
                    removeLine(ruleId);
                }
            }
        });
    }

    private void removeLine(String ruleId) {
        // The id is dropped even when the view has no parent, so the map never keeps a detached
        // view.
        View line = lines.remove(ruleId);
        if (line != null && line.getParent() instanceof ViewGroup) {
            ((ViewGroup) line.getParent()).removeView(line);
        }
    }
}
