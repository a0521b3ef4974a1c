package com.lorlenix.sdk.user.login.first;

/**
 * 首次登录数据层：首次登录界面本身不请求网络，各登录方式由各自的 model 完成
 */
public class FirstLoginModel {
}
