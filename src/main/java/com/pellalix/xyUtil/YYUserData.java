/*
 * Holds login state for the SDK. The static fields describe the current session (user, login
 * flags, server and role), and xyUtil reads them when it builds report lines and signed URLs. Each
 * instance describes one stored account. Its password field holds the raw value on API 23 (M) and
 * above, and a YYEncryptDecrypt.encrypt result below that. Callers should therefore read and write
 * it through GetSrcPassword and SetSrcPassword rather than through the field.
 */
package com.pellalix.xyUtil;

import android.os.Build;

/**
 * 用户数据类
 *
 */
public class YYUserData {
    public static String s_curUserId = "";				// 当前用户的ID
    public static String s_curUserName = "";			// 当前用户名
    public static String s_curPassword = "";			// 当前用户密码
    public static boolean s_isLogin = false;			// 当前是否已经登录成功
    public static boolean s_isBindPhone = false;		// 当前登录用户是否已经绑定手机号
    public static boolean s_isShowFloat = false;		// 是否显示浮标
    public static boolean s_isShowLogo = false;		    // 是否显示Logo
    public static boolean s_isRegister = false;		    // 是否已经注册了用户

    public int id = 0;							// 用户ID
    public String userName = "";				// 用户名
    public String password = "";				// 用户密码(低于6.0时加密保存)
    public boolean isLogin = false;			    // 是否调用了登陆接口
    public String time = "";					// 使用时间

    public static String s_serverId = "";			// 服务器ID
    public static String s_roleId = "";				// 角色ID
    public static String s_roleName = "";			// 角色名
    public static String s_roleLevel = "";			// 角色等级

    /**
     * Undoes whatever SetSrcPassword stored. On M and above the field is returned unchanged; below
     * M it is passed through YYEncryptDecrypt.decrypt.
     */
    public String GetSrcPassword() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return password;
        }else {
            String esPwd = YYEncryptDecrypt.decrypt(password);
            return esPwd;
        }
    }

    /**
     * Both branches overwrite the field. On M and above, new String(psw) throws
     * NullPointerException when psw is null.
     */
    public void SetSrcPassword(String psw) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            password = new String(psw);
        }else {
            String sPwd = YYEncryptDecrypt.encrypt(psw);
            password = sPwd;
        }
    }

}
