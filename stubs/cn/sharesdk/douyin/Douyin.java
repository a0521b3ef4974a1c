// Stand-in for MobTech ShareSDK's Douyin platform (not served by any registry): its name.
package cn.sharesdk.douyin;

public class Douyin {
    public static final String NAME = "Douyin";
}
