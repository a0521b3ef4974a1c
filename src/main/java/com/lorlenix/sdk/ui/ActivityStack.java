/*
 * Keeps a process-wide, ordered list of live activities: pushActivity puts an activity at the end
 * (the "top"), getTopActivity reads that end, and removeActivity drops one. finishAllActivities
 * calls finish() on every entry, and restartApp chains that with a log flush, an ActivityManager
 * request and System.exit. The list is a static field, so every caller of getInstance() shares it,
 * and it only exists after the first push.
 */
package com.lorlenix.sdk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.lorlenix.sdk.utils.LogUtil;

import java.util.Stack;

public class ActivityStack {
    private ActivityStack() {}

    private static ActivityStack instance;

    /**
     * Static and lazily created by pushActivity; until then it is null, which getTopActivity and
     * finishAllActivities guard against.
     */
    private static Stack<Activity> activities;

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 获取栈顶Activity
     */
    public Activity getTopActivity() {
        // Returns null when nothing has been pushed yet or the list is empty.
        if (activities != null && !activities.isEmpty() && activities.lastElement() != null) return activities.lastElement();
        return null;
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void pushActivity(Activity act) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        // Re-pushing an activity moves it to the top instead of adding a duplicate, e.g. [A, B]
        // then push A gives [B, A].
        if (activities.contains(act)) {
            activities.remove(act);
        }
        activities.add(act);
    }

    /**
     * 重启程序：清理栈中所有Activities，然后结束进程
     */
    public void restartApp(Context context) {
        try {
            // Any exception from these steps is only logged, and the process then keeps running.
            finishAllActivities();
            LogUtil.flushLog();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
            LogUtil.logError("" + e);
        }
    }

    /**
     * 结束所有活动
     */
    public void finishAllActivities() {
        if (activities != null) {
            // Entries are finished but not removed here.
            int size = activities.size();
            for (int i = 0; i < size; i++) {
                if (activities.get(i) != null) {
                    activities.get(i).finish();
                }
            }
        }
    }

}
