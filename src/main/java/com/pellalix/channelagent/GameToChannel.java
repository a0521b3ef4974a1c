/*
 * Defines string constants used as command keys. The class holds only values and has no behaviour.
 * Each field is a compile-time constant, so Java copies its value into every class that reads it,
 * and a changed value reaches those classes only after they are recompiled.
 */
package com.pellalix.channelagent;

public class GameToChannel {
    public static final String reStartGame = "reStartGame";   //重启游戏
    public static final String wx_advert = "wx_advert";
    public static final String DeleteAccount = "DeleteAccount";     //删除账号
    public static final String showEnterGame = "showEnterGame";     //显示重连游戏按钮
    public static final String saveCabin = "saveCabin";
    public static final String setProTipText2 = "setProTipText2";
    public static final String joinQQGroup = "joinQQGroup";    //加入QQ群
    public static final String KeFu = "KeFu";//客服
    public static final String Facebook = "Facebook";//Facebook
    public static final String Discord = "Discord";//Discord
    public static final String Account = "Account";
    public static final String AssessScore = "AssessScore";//评分
    public static final String WxUser = "WxUser";//绑定微信
    public static final String OpenUrl = "OpenUrl";//打开指定链接
    public static final String vibrateShort = "vibrateShort";
    public static final String exitGameNoTip= "exitGameNoTip";
    public static final String reStartGameNoTip= "reStartGameNoTip";
    public static final String arouseShare = "arouseShare";
    public static final String arouseShareCheck = "arouseShareChceck";
    public static final String tuisong = "tuisong";
    /**
     * The view_ constants form two pairs, o and c, one pair for Escort and one for Arena.
     */
    public static final String view_o_Escort = "view_o_Escort";
    public static final String view_c_Escort = "view_c_Escort";
    public static final String view_o_Arena = "view_o_Arena";
    public static final String view_c_Arena = "view_c_Arena";
}
