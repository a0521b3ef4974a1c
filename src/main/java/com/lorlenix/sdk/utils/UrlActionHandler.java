/*
 * Routes a clicked URL by comparing it with action strings read from the app's string resources.
 * It can open a popup web view, open or close the user-centre sidebar, send ordinary http links to
 * an external browser, or start a WeChat image or web-page share. The branches are tested in order
 * and the first match wins, so reordering them changes which action a URL triggers.
 */
package com.lorlenix.sdk.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.taxiangwwy.wxapi.ShareWxUtils;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.base.GlobalConfig;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;

public class UrlActionHandler {
    /**
     * 处理点击Url
     */
    public static void handleClick(String url) {
        // Exact-match branches compare this query-free form, while the prefix branches test the
        // full url.
        String urlWithoutQuery = UriUtils.stripQuery(url);
        if (urlWithoutQuery.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_popup_web_view", "string")))) {
            WyMiddle.analysisUrl(url);

        } else if (urlWithoutQuery.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_open_center", "string")))) {
            // The "url" query value is URL-decoded and opened in the sidebar; when it is absent or
            // empty, the sidebar opens with empty strings.
            String urlParam = UriUtils.getQueryParam(Uri.parse(url), "url");
            if (!TextUtils.isEmpty(urlParam)) {
                CenterMagnetView.showSidebar(SdkUtils.urlDecode(urlParam), "");
            } else {
                CenterMagnetView.showSidebar("", "");
            }

        } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_click_close_center", "string")))) {
            CenterMagnetView.dismissSidebar();

        } else if (urlWithoutQuery.startsWith("http")) {
            SdkUtils.openUrlToWeb(url);

        } else if (url.startsWith(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_share", "string")))) {
            // The url must both start with the share action and equal it once the query is
            // removed; otherwise nothing happens.
            if (urlWithoutQuery.equals(SdkUtils.getStringById(SdkUtils.getResourceId("wy_app_wx_share", "string")))) {
                final Uri uri = Uri.parse(url);
                String type = UriUtils.getQueryParam(uri, "type");
                String appId = AppIdUtils.parseAppId(UriUtils.getQueryParam(uri, "appid"));
                if (!TextUtils.isEmpty(appId)) {
                    // A non-empty parsed appid is stored in GlobalConfig.wxAppId before the share
                    // thread starts.
                    GlobalConfig.wxAppId = appId;
                }
                if (type.equals("image")) {
                    // The image is downloaded on a new thread, and no share is made if the bitmap
                    // could not be loaded.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = ImageLoader.loadBitmap(SdkUtils.urlDecode(UriUtils.getQueryParam(uri, "url")));
                            if (bitmap != null) {
                                ShareWxUtils.WXsharePic("", false, bitmap);
                            }

                        }
                    }).start();

                } else if (type.equals("webpage")) {
                    new Thread(new Runnable() {

                        @Override

                        public void run() {
                            String wyshareUrl = SdkUtils.urlDecode(UriUtils.getQueryParam(uri, "url"));
                            String wyshareTitle = UriUtils.getQueryParam(uri, "title");
                            String wyshareText = UriUtils.getQueryParam(uri, "content");
                            Bitmap shareImage = ImageLoader.loadBitmap(SdkUtils.urlDecode(UriUtils.getQueryParam(uri, "image")));
                            // A missing title or content falls back to a literal placeholder, but
                            // a null image is passed through unchanged.
                            if (TextUtils.isEmpty(wyshareTitle)) {
                                wyshareTitle = "title";
                            }
                            if (TextUtils.isEmpty(wyshareText)) {
                                wyshareText = "content";
                            }
                            ShareWxUtils.shareWeb(wyshareUrl, wyshareTitle, wyshareText, shareImage);

                        }

                    }).start();

                }

            }

        }

    }

}
