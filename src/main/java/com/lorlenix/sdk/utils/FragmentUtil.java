/*
 * Three ways to put a fragment into a container by id, differing in replace versus add and whether
 * the change joins the back stack.
 */
package com.lorlenix.sdk.utils;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Screen changes inside a dialog's fragment container. State loss is allowed so a change made
 * after the activity saved its state does not throw.
 */
public class FragmentUtil {
    /**
     * Replaces the container's screen; back returns to the previous one.
     */
    public static void showFragment(FragmentManager fm, Fragment fragment, int containerId) {
        // addToBackStack(null) records the change without a name so back reverses it; with state
        // loss allowed, a change made after saving may be missing when the activity is restored.
        fm.beginTransaction().replace(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Puts the screen over the current one, which stays underneath; back removes it.
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().add(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Replaces the container's screen for good: back does not return to it.
     */
    public static void replaceFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
