/*
 * Holds one share request passed from XSDK.xShare through to a platform sharer. FusionUtil reads
 * sharePlatformType to choose the sharer: TAPTAP goes to the TapTap helper, and any other value or
 * null goes to ShareMob. The remaining fields are text, links and image sources stored as given,
 * with no validation, for the chosen sharer to use.
 */
package com.rallanex.xsdk.api.info;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

public class XShareInfo {
    // 平台枚举
    public enum SharePlatformType {
        WECHAT,
        WECHAT_MOMENTS,
        QQ,
        DOUYIN,
        LITTLEREDBOOK,

        /**
         * Only this value routes a share to XShareTapUtils; everything else is handled by
         * XShareMobUtils.
         */
        TAPTAP,
    }

    // 分享标题
    private String shareTitle;
    // 点击分享记录要跳转的地址
    private String shareTitleUrl;
    // 分享文本
    private String shareText;
    /**
     * May be null; toString prints it as null via Arrays.toString.
     */
    private String[] shareHashTags;
    // 分享图片
    private String shareImagePath;
    private String url;

    private String imageUrl;
    // 分享类型
    private SharePlatformType sharePlatformType;
    /**
     * Stored by reference, so changes the caller makes to the list after setting it are seen here.
     */
    private ArrayList<Uri> shareImageUris;
    private String shareFailUrl;
    private String shareGroupLabelId;

    /**
     * Leaves every field null, so the platform type routes to ShareMob until it is set.
     */
    public XShareInfo() {
    }

    /**
     * Argument order differs from field order: imageUrl comes before shareImageUris and url, and
     * sharePlatformType is ninth, so positional callers must follow this signature.
     */
    public XShareInfo(String shareTitle, String shareTitleUrl, String shareText, String[] shareHashTags, String shareImagePath, String imageUrl, ArrayList<Uri> shareImageUris, String url, SharePlatformType sharePlatformType, String shareFailUrl, String shareGroupLabelId) {
        this.shareTitle = shareTitle;
        this.shareTitleUrl = shareTitleUrl;
        this.shareText = shareText;
        // The array is kept by reference, not copied.
        this.shareHashTags = shareHashTags;
        this.shareImagePath = shareImagePath;
        this.imageUrl = imageUrl;
        this.shareImageUris = shareImageUris;
        this.url = url;
        this.sharePlatformType = sharePlatformType;
        this.shareFailUrl = shareFailUrl;
        this.shareGroupLabelId = shareGroupLabelId;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareTitleUrl() {
        return shareTitleUrl;
    }

    public void setShareTitleUrl(String shareTitleUrl) {
        this.shareTitleUrl = shareTitleUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * Returns the stored array itself, so edits to it change this object.
     */
    public String[] getShareHashTags() {
        return shareHashTags;
    }

    public void setShareHashTags(String[] shareHashTags) {
        this.shareHashTags = shareHashTags;
    }

    public String getShareImagePath() {
        return shareImagePath;
    }

    public void setShareImagePath(String shareImagePath) {
        this.shareImagePath = shareImagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ArrayList<Uri> getShareImageUris() {
        return shareImageUris;
    }

    public void setShareImageUris(ArrayList<Uri> shareImageUris) {
        this.shareImageUris = shareImageUris;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SharePlatformType getSharePlatformType() {
        return sharePlatformType;
    }

    /**
     * Changing the type after construction changes which sharer FusionUtil picks.
     */
    public void setSharePlatformType(SharePlatformType sharePlatformType) {
        this.sharePlatformType = sharePlatformType;
    }

    public String getShareFailUrl() {
        return shareFailUrl;
    }

    public void setShareFailUrl(String shareFailUrl) {
        this.shareFailUrl = shareFailUrl;
    }

    public String getShareGroupLabelId() {
        return shareGroupLabelId;
    }

    public void setShareGroupLabelId(String shareGroupLabelId) {
        this.shareGroupLabelId = shareGroupLabelId;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the hashtag contents rather than the array identity; the Uri list
        // prints through ArrayList.toString.
        return "XShareInfo{" +
                "shareTitle='" + shareTitle + '\'' +
                ", shareTitleUrl='" + shareTitleUrl + '\'' +
                ", shareText='" + shareText + '\'' +
                ", shareHashTags=" + Arrays.toString(shareHashTags) +
                ", shareImagePath='" + shareImagePath + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", url='" + url + '\'' +
                ", sharePlatformType=" + sharePlatformType +
                ", shareImageUris=" + shareImageUris +
                ", shareFailUrl='" + shareFailUrl + '\'' +
                ", shareGroupLabelId='" + shareGroupLabelId + '\'' +
                '}';
    }
}
