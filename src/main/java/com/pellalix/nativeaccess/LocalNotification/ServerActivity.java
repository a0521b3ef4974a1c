/*
 * Activity that only runs the default onCreate, setting no content and holding no state.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.app.Activity;
import android.os.Bundle;

public class ServerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
