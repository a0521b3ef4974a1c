/*
 * Lists the operations every channel provider must supply: app-level init from a Context, init
 * from an Activity with a settings map, sharing with text, tags and images, showing ads into a
 * WebView, and release when the Activity is destroyed.
 */
package com.lorlenix.sdk.fusion.channel;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Map;

/**
 * A channel PubChannelMethod routes the fusion calls to.
 */
public interface IChannelProvider {
    void fusionAppInit(Context context);

    void fusionInit(Activity activity, Map<Object, Object> sdkInit);

    void fusionShare(Activity activity, String platform, String title, String text, String[] tags, String imageUrl,
                     String imagePath, ArrayList<Uri> imageUris, String groupLabelId);

    void fusionShowAds(Activity activity, WebView webView, String adsType, String adsId, String extend);

    void fusionOnDestroy(Activity activity);
}
