/*
 * Sends an image or a web page to WeChat. Both public methods fill a WXMediaMessage, scaling any
 * thumbnail to 150 by 150, and pass it to send. send picks the IWXAPI, stops with a toast when
 * none is available or WeChat is missing, and otherwise posts one SendMessageToWX request to a
 * chat or to Moments.
 */
package com.tencent.taxiangwwy.wxapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.base.GlobalConfig;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares to WeChat with the app id of the share command (GlobalConfig.wxAppId), else the SDK's
 * WeChat app id. Without WeChat installed it only shows wy_no_install_wx.
 */
public class ShareWxUtils {
    /**
     * Side of the square thumbnail in pixels; createScaledBitmap ignores the aspect ratio, so a
     * 300x600 image becomes a squashed 150x150 thumb.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Shares an image to a chat, or to Moments when toTimeline is true.
     */
    public static void WXsharePic(String description, boolean toTimeline, Bitmap bitmap) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.description = description;
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send("img", msg, toTimeline);
    }

    /**
     * Shares a web page to a chat; thumb may be null.
     */
    public static void shareWeb(String url, String title, String text, Bitmap thumb) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(page);
        msg.title = title;
        msg.description = text;
        // Without a thumb the message carries none, but the page is still sent.
        if (thumb != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        send("webpage", msg, false);
    }

    private static void send(String type, WXMediaMessage msg, boolean toTimeline) {
        IWXAPI api;
        // A non-empty GlobalConfig.wxAppId wins, and a fresh API is created and registered with it
        // on every send; otherwise the SDK's shared API is used, and the null check below covers
        // its absence.
        if (!TextUtils.isEmpty(GlobalConfig.wxAppId)) {
            api = WXAPIFactory.createWXAPI(SdkUtils.getAppContext(), GlobalConfig.wxAppId, false);
            api.registerApp(GlobalConfig.wxAppId);
        } else {
            api = WyMiddle.getWxApi();
        }
        if (api == null) {
            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_wx_login_parameter_error", "string")));
            return;
        }
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_no_install_wx", "string")));
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is the type followed by the current millisecond count, such as "img" plus those
        // digits, so two requests get the same id only when they share a type and a millisecond.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
