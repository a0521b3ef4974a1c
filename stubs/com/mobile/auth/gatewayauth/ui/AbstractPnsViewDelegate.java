// Stand-in for the phone-number-auth SDK's AbstractPnsViewDelegate (not served by any registry): the
// app's hook into its own views on the auth page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
