/*
 * Base class of no-op activity lifecycle hooks: a channel overrides only the calls it needs, and
 * the rest run harmlessly. Because it is a concrete class rather than an interface, a subclass
 * need not implement every hook.
 */
package com.pellalix;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;

/**
 * The activity lifecycle calls Accessor forwards to the channel. Each hook does nothing unless a
 * channel overrides it.
 */
public class IActivityListener {
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onRestart() {}
    public void onDestroy() {}
    public void onLowMemory() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void onNewIntent(Intent intent) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onWindowFocusChanged(boolean hasFocus) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    /**
     * A separate overload from the one above, so overriding one does not cover the other.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {}

    /**
     * True lets Accessor run the default double-press handling; false means the press was handled.
     */
    public boolean onBackPressed() {
        // Returning true by default keeps the double-press handling for channels that do not
        // override this.
        return true;
    }
}
