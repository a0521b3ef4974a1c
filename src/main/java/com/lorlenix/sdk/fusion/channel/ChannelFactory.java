/*
 * Maps a channel name to a provider: the XSdk enum name yields an XSdkProvider built with this
 * factory's Context, and any other name yields an EmptyChannelProvider.
 */
package com.lorlenix.sdk.fusion.channel;

import android.content.Context;

import com.lorlenix.sdk.fusion.channel.impl.XSdkProvider;

/**
 * Makes the provider for a PubChannelMethod.ChannelNames name.
 */
public class ChannelFactory {
    private final Context context;

    private ChannelFactory(Context context) {
        this.context = context;
    }

    public static ChannelFactory getInstance(Context context) {
        return new ChannelFactory(context);
    }

    public IChannelProvider getChannel(String name) {
        // Calling equals on the enum name means a null name falls through to the empty provider
        // instead of throwing.
        if (PubChannelMethod.ChannelNames.XSdk.name().equals(name)) {
            return new XSdkProvider(context);
        }
        return new EmptyChannelProvider();
    }
}
