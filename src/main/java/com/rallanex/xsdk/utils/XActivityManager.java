/*
 * Tracks the app's live activities in one static stack, with the most recently added on top,
 * behind a lazily created singleton. addActivity creates the stack on first use, so
 * removeActivity, killTopActivity and killActivity(Class) expect it to have run at least once. The
 * kill methods remove an activity and finish it, whereas killAllActivity only finishes, leaving
 * entries in the stack. appExit chains killAllActivity with restartPackage and System.exit.
 */
package com.rallanex.xsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

public class XActivityManager {

    private static Stack<Activity> mStack;
    private static XActivityManager sInstance;

    private XActivityManager() {
    }

    public static XActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new XActivityManager();
        }
        return sInstance;
    }


    public void addActivity(Activity activity) {
        if (mStack == null) {
            mStack = new Stack<Activity>();
        }
        // Re-adding an activity moves it to the top instead of storing it twice.
        if (mStack.contains(activity)) {
            mStack.remove(activity);
        }
        mStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        mStack.remove(activity);
    }

    public Activity getTopActivity() {
        if (mStack == null || mStack.isEmpty() || mStack.lastElement() == null) {
            return null;
        }
        return mStack.lastElement();

    }


    /**
     * Requires a non-empty stack, since lastElement throws NoSuchElementException when it is
     * empty.
     */
    public void killTopActivity() {
        Activity activity = mStack.lastElement();
        killActivity(activity);

    }


    private void killActivity(Activity activity) {
        if (activity != null) {
            mStack.remove(activity);
            activity.finish();
        }
    }


    public void killActivity(Class<?> activityClass) {

        // iterate over a copy, since matching activities are removed from mStack
        for (Activity next : new ArrayList<Activity>(mStack)) {
            if (next.getClass().equals(activityClass)) {
                killActivity(next);
            }
        }

    }


    /**
     * Entries are finished but stay in mStack, so getTopActivity can still return a finished
     * activity afterwards.
     */
    public void killAllActivity() {

        if (mStack != null) {
            int numActivities = mStack.size();
            for (int i = 0; i < numActivities; i++) {
                if (mStack.get(i) != null) {
                    mStack.get(i).finish();
                }
            }
        }


    }


    /**
     * Any exception along the way, including one from restartPackage, is caught and logged through
     * L.e, and System.exit is then not reached.
     */
    public void appExit(Context context) {
        try {
            killAllActivity();
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {

            L.e("" + e);
        }

    }

}
