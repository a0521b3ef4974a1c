/*
 * Implements every IChannelProvider method as a no-op and inherits the empty fusionOnDestroy.
 * Because ChannelFactory returns it for an unknown name, callers always get a usable object and
 * never need a null check.
 */
package com.lorlenix.sdk.fusion.channel;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The provider of a channel this build does not have: every call does nothing, and
 * PubChannelMethod reports share and ads on it as disabled.
 */
public class EmptyChannelProvider extends BaseChannelProvider {
    @Override
    public void fusionAppInit(Context context) {
    }

    @Override
    public void fusionInit(Activity activity, Map<Object, Object> sdkInit) {
    }

    @Override
    public void fusionShare(Activity activity, String platform, String title, String text, String[] tags, String imageUrl,
                            String imagePath, ArrayList<Uri> imageUris, String groupLabelId) {
    }

    /**
     * The ad request is dropped silently; the passed WebView is not touched and no callback
     * follows.
     */
    @Override
    public void fusionShowAds(Activity activity, WebView webView, String adsType, String adsId, String extend) {
    }
}
