// Stand-in for MobTech's ShareSDK (not served by any registry): the share platforms, each tied to the
// package of the app that receives its shares.
package cn.sharesdk.framework;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
            return new Platform(name, "com.tencent.mm");
        }
        if (QQ.NAME.equals(name)) {
            return new Platform(name, "com.tencent.mobileqq");
        }
        if (Douyin.NAME.equals(name)) {
            return new Platform(name, "com.ss.android.ugc.aweme");
        }
        return null;
    }
}
