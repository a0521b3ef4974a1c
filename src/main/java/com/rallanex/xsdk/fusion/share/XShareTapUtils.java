/*
 * Shares to TapTap through the TapTap SDK share builder and reports its immediate result code to
 * XSDK.sCallBackListenerShare. xShareInit must succeed first. It confirms that the TapTap core
 * class is packaged, reads the client ID and token from string resources, and initialises
 * TapTapSdk with them. shareContent replaces each missing XShareInfo field with an empty string or
 * empty list and joins the hashtags with commas. It then maps the share call's return code to a
 * success or failure message.
 */
package com.rallanex.xsdk.fusion.share;

import android.app.Activity;
import android.net.Uri;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.share.TapTapShareBuilder;
import com.rallanex.xsdk.api.XSDK;
import com.rallanex.xsdk.api.info.XShareInfo;
import com.rallanex.xsdk.fusion.FusionUtil;
import com.rallanex.xsdk.utils.L;
import com.rallanex.xsdk.utils.XUtils;

import java.util.ArrayList;

public class XShareTapUtils {


    /**
     * Set by xShareInit from FusionUtil.isChannelSdk(sdkPath). When false, init stops before
     * reading credentials.
     */
    private boolean isTapPackage = false;

    private final String sdkPath = "com.taptap.sdk.core.TapTapSdk";

    /**
     * Becomes true only after both credentials are non-empty and TapTapSdk.init has returned.
     */
    private boolean isXShareInit = false;

    private static volatile XShareTapUtils mInstance;

    private String clientId;
    private String clientToken;


    public static XShareTapUtils getInstance() {
        if (mInstance == null) {
            synchronized (XShareTapUtils.class) {
                if (mInstance == null) {
                    mInstance = new XShareTapUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 分享初始化
     *
     * @param activity
     */
    public void xShareInit(Activity activity) {
        this.isTapPackage = FusionUtil.getInstance().isChannelSdk(sdkPath);
        if (!this.isTapPackage) {
            L.de("no TapTap service!");
            isXShareInit = false;
            return;
        }

        // Both values come from string resources looked up by name. An empty value in either one
        // disables sharing below.
        clientId = XUtils.getString(XUtils.getIdentifier("wy_taptap_sdk_client_id", "string"));
        clientToken = XUtils.getString(XUtils.getIdentifier("wy_taptap_sdk_client_token", "string"));

        // 检查 Client ID、Client Token 是否配置，未配置将不能使用分享功能
        if (clientId.isEmpty() || clientToken.isEmpty()) {
            L.de("请检查TapTap SDK的Client ID和Client Token是否填写正确");
            this.isXShareInit = false;
            return;
        }

        // Logging is turned off explicitly before init.
        TapTapSdkOptions options = new TapTapSdkOptions(clientId, clientToken, 0);

        options.setEnableLog(false);
        TapTapSdk.init(activity, options);
        isXShareInit = true;
    }


    /**
     * 分享内容
     *
     * @param activity
     * @param xShareInfo
     */
    public void shareContent(Activity activity, XShareInfo xShareInfo) {

        if (!this.isXShareInit) {
            L.de("分享失败,分享sdk未初始化");
            if (XSDK.sCallBackListenerShare != null) {
                XSDK.sCallBackListenerShare.onFail("分享失败:" + xShareInfo.getSharePlatformType() + ",分享sdk未初始化");
            }
            return;
        }

        // These defaults keep null out of the builder: absent text fields become "" and absent
        // images become an empty list.
        ArrayList<Uri> shareImageUris = new ArrayList<>();
        String tempTitle = "";
        String tempDescription = "";
        String tempHashtagIds = "";
        String tempGroupLabelId = "";
        String tempFailurl = "";

        if (xShareInfo.getShareTitle() != null) {
            tempTitle = xShareInfo.getShareTitle();
        }
        if (xShareInfo.getShareText() != null) {
            tempDescription = xShareInfo.getShareText();
        }
        // Joins the tags with commas and no trailing comma; for example {"a","b","c"} becomes
        // "a,b,c" and {"a"} stays "a". An empty or null array leaves the empty string.
        if (xShareInfo.getShareHashTags() != null && xShareInfo.getShareHashTags().length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < xShareInfo.getShareHashTags().length; i++) {
                stringBuilder.append(xShareInfo.getShareHashTags()[i]);
                if (i != xShareInfo.getShareHashTags().length - 1) {
                    stringBuilder.append(",");
                }
            }
            tempHashtagIds = stringBuilder.toString();

        }
        if (xShareInfo.getShareGroupLabelId() != null) {
            tempGroupLabelId = xShareInfo.getShareGroupLabelId();
        }
        if (xShareInfo.getShareImageUris() != null) {
            shareImageUris = xShareInfo.getShareImageUris();
        }
        if (xShareInfo.getShareFailUrl() != null) {
            tempFailurl = xShareInfo.getShareFailUrl();
        }

        // share returns its code synchronously, so the listener is notified before this method
        // returns.
        int shareCode = new TapTapShareBuilder()
                .addTitle(tempTitle) // 分享标题
                .addContents(tempDescription) // 分享描述
                .addHashtagIds(tempHashtagIds) // 分享话题，多个话题用","分割
                .addGroupLabelId(tempGroupLabelId) // 社群标签
                .addFailUrl(tempFailurl) // 分享失败回调地址
                .addFooterImageUrls(shareImageUris) // 页脚图片
                .build()
                .share(activity);

        // 0：成功，-1：未安装 TapTap，其他：不支持
        switch (shareCode) {
            case 0:
                // The messages use the platform type from xShareInfo as their label, not a name
                // from the SDK.
                L.de(xShareInfo.getSharePlatformType() + ",分享成功");
                if (XSDK.sCallBackListenerShare != null) {
                    XSDK.sCallBackListenerShare.onSuccess(xShareInfo.getSharePlatformType() + ",分享成功");
                }
                break;
            case -1:
                L.de("分享失败:" + xShareInfo.getSharePlatformType() + ",未安装 TapTap 应用");
                if (XSDK.sCallBackListenerShare != null) {
                    XSDK.sCallBackListenerShare.onFail("分享失败:" + xShareInfo.getSharePlatformType() + ",未安装 TapTap 应用");
                }
                break;
            // Any code other than 0 and -1 is reported as unsupported.
            default:
                L.de("分享失败:" + xShareInfo.getSharePlatformType() + ",TapTap 应用不支持");
                if (XSDK.sCallBackListenerShare != null) {
                    XSDK.sCallBackListenerShare.onFail("分享失败:" + xShareInfo.getSharePlatformType() + ",TapTap 应用不支持");
                }
                break;
        }
    }

}
