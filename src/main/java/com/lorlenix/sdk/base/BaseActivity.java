package com.lorlenix.sdk.base;

import android.app.Activity;

/**
 * Base for the SDK's own activities.
 */
public class BaseActivity extends Activity {
}
