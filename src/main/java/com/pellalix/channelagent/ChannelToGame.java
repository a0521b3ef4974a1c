/*
 * Type strings for Accessor.Message that tell the game script about native events. Some values
 * differ from their field names, such as wx_advert-e and bindPhone-1, so the script has to match
 * the values.
 */
package com.pellalix.channelagent;

public class ChannelToGame {
    public  static  final  String backPressed="backPressed";
    public  static  final  String exitGameTip="exitGameTip";
    public  static  final  String avatar="avatar";
    public  static  final  String mai_check="mai_check";

    public  static  final  String wx_advertS="wx_advert-s";
    public  static  final  String wx_advertE="wx_advert-e";

    public static final String EnterGame="EnterGame";
    public static final String bindPhoneSuc="bindPhone-1";
    public static final String menuShareSuc="menuShare-1";
    public static final String arouseShareSuc="arouseShare-1";
    public static final String bearouseShareSuc="arouseShare-2";
    public static final String red_kf="red_kf";

    public  static final  String NoAdType = "NoAdType";
    public  static final  String tip = "tip";
}
