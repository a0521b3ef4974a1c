/*
 * Shares content through the MobTech ShareSDK one-key share panel and reports the outcome to
 * XSDK.sCallBackListenerShare. xShareInit must run before shareContent. It checks through
 * FusionUtil that both the MobSDK and OnekeyShare classes are packaged, submits the policy grant,
 * and sets the flag that shareContent checks first. shareContent maps the requested platform type
 * to a ShareSDK platform and fills parameters for each platform in a customize callback. It then
 * turns the panel's complete, error and cancel events into onSuccess or onFail messages. The
 * lazily created singleton holds the init flags between calls.
 */
package com.rallanex.xsdk.fusion.share;

import android.app.Activity;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.rallanex.xsdk.api.XSDK;
import com.rallanex.xsdk.api.info.XShareInfo;
import com.rallanex.xsdk.fusion.FusionUtil;
import com.rallanex.xsdk.utils.L;
import com.rallanex.xsdk.utils.XUtils;

import java.util.HashMap;

public class XShareMobUtils {

    /**
     * Set only by xShareInit. It is true only when FusionUtil.isChannelSdk accepts both sdkPath1
     * and sdkPath2.
     */
    private boolean isMobTechPackage = false;

    private final String sdkPath1 = "com.mob.MobSDK";

    private final String sdkPath2 = "cn.sharesdk.onekeyshare.OnekeyShare";

    private static volatile XShareMobUtils mInstance;

    /**
     * The gate read by shareContent. It stays false until xShareInit gets past the package check,
     * and a later call that fails the check resets it to false.
     */
    private boolean isXShareInit = false;


    /**
     * Double-checked locking: the volatile field lets threads that take the fast path without the
     * lock see the instance built inside the synchronized block.
     */
    public static XShareMobUtils getInstance() {
        if (mInstance == null) {
            synchronized (XShareMobUtils.class) {
                if (mInstance == null) {
                    mInstance = new XShareMobUtils();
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
        // Both class names must pass the check. If either one is missing, sharing stays disabled
        // and every shareContent call reports failure.
        isMobTechPackage = FusionUtil.getInstance().isChannelSdk(sdkPath1) && FusionUtil.getInstance().isChannelSdk(sdkPath2);
        if (!isMobTechPackage) {
            L.de("no mobtech service!");
            isXShareInit = false;
            return;
        }
        // Reports the policy grant to MobSDK as accepted before the init flag is set, so no share
        // is attempted before this call.
        MobSDK.submitPolicyGrantResult(true);
        isXShareInit = true;
        L.de("MobSDK init success");
    }

    /**
     * 分享内容
     *
     * @param activity
     * @param xShareInfo
     */
    public void shareContent(Activity activity, XShareInfo xShareInfo) {

        // Each early exit notifies the listener and returns, so the panel is only built for an
        // initialised SDK and a known platform type.
        if (!this.isXShareInit) {
            L.de("分享失败,分享sdk未初始化");
            if (XSDK.sCallBackListenerShare != null) {
                XSDK.sCallBackListenerShare.onFail("分享失败:" + xShareInfo.getSharePlatformType() + "，分享sdk未初始化");
            }
            return;
        }

        // Stays null when the platform type matches no case. The panel is then shown without a
        // fixed platform.
        Platform platform = null;

        if (xShareInfo.getSharePlatformType() == null) {
            L.de("分享失败,分享平台为空");
            if (XSDK.sCallBackListenerShare != null) {
                XSDK.sCallBackListenerShare.onFail("分享失败,分享平台为空");
            }
            return;
        }


        // The null check above is required because switching on a null enum throws
        // NullPointerException.
        switch (xShareInfo.getSharePlatformType()) {
            case WECHAT:
                //微信好友
                platform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case WECHAT_MOMENTS:
                //微信朋友圈
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                break;
            case QQ:
                // 检查QQ客户端是否安装
                isClientInstall(activity, QQ.NAME);
                //QQ分享
                platform = ShareSDK.getPlatform(QQ.NAME);
                break;
            case DOUYIN:
                //抖音分享
                platform = ShareSDK.getPlatform(Douyin.NAME);

                break;
        }

        OnekeyShare oks = new OnekeyShare();

        if (platform != null) {
            // 指定分享平台
            oks.setPlatform(platform.getName());
        }

        // 按平台设置分享参数
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, final Platform.ShareParams paramsToShare) {

                // Runs for the platform being shared to; its platform parameter shadows the outer
                // local. WeChat friends and Moments get share type 2 plus any non-null image path,
                // image URL and link. Null fields are simply left unset.
                if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)) {
                    paramsToShare.setShareType(2);
                    if (xShareInfo.getShareImagePath() != null) {
                        paramsToShare.setImagePath(xShareInfo.getShareImagePath());
                    }
                    if (xShareInfo.getImageUrl() != null) {
                        paramsToShare.setImageUrl(xShareInfo.getImageUrl());
                    }
                    if (xShareInfo.getUrl() != null) {
                        paramsToShare.setUrl(xShareInfo.getUrl());
                    }
                }
                // QQ receives only the image path and image URL, with no share type and no link.
                if (platform.getName().equals(QQ.NAME)) {
                    if (xShareInfo.getShareImagePath() != null) {
                        paramsToShare.setImagePath(xShareInfo.getShareImagePath());
                    }
                    if (xShareInfo.getImageUrl() != null) {
                        paramsToShare.setImageUrl(xShareInfo.getImageUrl());
                    }
                }
                // Douyin uses the share text as its title and sets hashtags only for a non-empty
                // array. The single local image path goes in a one-element image array, and the
                // image URL and link are ignored.
                if (platform.getName().equals(Douyin.NAME)) {
                    paramsToShare.setShareType(2);
                    if (xShareInfo.getShareText() != null) {
                        //设置描述
                        paramsToShare.setTitle(xShareInfo.getShareText());
                    }
                    if (xShareInfo.getShareHashTags() != null && xShareInfo.getShareHashTags().length > 0) {
                        //热门话题
                        paramsToShare.setHashtags(xShareInfo.getShareHashTags());
                    }
                    if (activity != null) {
                        paramsToShare.setActivity(activity);
                    }
                    if (xShareInfo.getShareImagePath() != null) {
                        //图片路径
                        paramsToShare.setImageArray(new String[]{xShareInfo.getShareImagePath()});
                    }
                }
            }
        });
        //设置分享事件回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                // Every event falls back to an empty name when the platform is null, so the
                // messages stay well formed.
                String strPlatform = "";
                if (platform != null) {
                    strPlatform = platform.getName();
                }
                L.de("分享成功:" + strPlatform);
                if (XSDK.sCallBackListenerShare != null) {
                    XSDK.sCallBackListenerShare.onSuccess("分享成功:" + strPlatform);
                }
            }

            @Override
            public void onError(Platform platform, int errorCode, Throwable throwable) {
                String strPlatform = "";
                if (platform != null) {
                    strPlatform = platform.getName();
                }
                // A null throwable message is concatenated as the text "null".
                L.de("分享失败:" + strPlatform + ", " + throwable.getMessage());
                if (XSDK.sCallBackListenerShare != null) {
                    XSDK.sCallBackListenerShare.onFail("分享失败:" + strPlatform + ",errorCode:" + errorCode + ",errorMsg:" + throwable.getMessage());
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // The first log concatenates the platform object itself, which is safe for null
                // because string concatenation prints "null".
                L.de("分享取消:" + platform);
                String strPlatform = "";
                if (platform != null) {
                    strPlatform = platform.getName();
                }
                L.de(strPlatform + ",用户取消分享 ");
                if (XSDK.sCallBackListenerShare != null) {
                    // A cancel is reported through onFail, so listeners can tell it apart from an
                    // error only by the message text.
                    XSDK.sCallBackListenerShare.onFail(strPlatform + ",用户取消分享");
                }
            }
        });
        // The panel is shown with the context from XUtils, not with activity.
        oks.show(XUtils.getContext());
    }

    /**
     * 检查第三方客户端是否安装
     *
     * @param activity
     * @param platformName 平台类型
     */
    private void isClientInstall(Activity activity, final String platformName) {
        // isClientValid hands its result to the callback. The result is only logged, and nothing
        // is returned to the caller.
        ShareSDK.getPlatform(platformName).isClientValid(new ShareSDKCallback<Boolean>() {

            @Override
            public void onCallback(Boolean installed) {
                L.de(platformName + "是否安装: " + installed);
            }
        });
    }

}
