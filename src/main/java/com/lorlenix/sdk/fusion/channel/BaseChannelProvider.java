/*
 * Supplies an empty fusionOnDestroy, so a concrete provider implements only the remaining
 * IChannelProvider methods.
 */
package com.lorlenix.sdk.fusion.channel;

import android.app.Activity;

/**
 * Base of the channel providers; a channel with nothing to release keeps this fusionOnDestroy.
 */
public abstract class BaseChannelProvider implements IChannelProvider {
    @Override
    public void fusionOnDestroy(Activity activity) {
    }
}
