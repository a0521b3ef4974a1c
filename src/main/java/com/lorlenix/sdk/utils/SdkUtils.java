package com.lorlenix.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.UserInfo;
import com.lorlenix.sdk.base.GlobalConfig;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultLogin.ResultLoginBody;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SdkUtils {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    public static String SDK_VERSION = "3.1.90";

    /**
     * 判断是否是测试环境
     */
    public static boolean isDebuggable() {
        boolean result = false;
        try {
            Context context = getAppContext();
            ApplicationInfo info = context.getApplicationInfo();
            result = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        } catch (Exception e) {
            // not debuggable when the flags can't be read
        }
        return result;
    }


    /**
     * id 转颜色
     */
    public static int getColor(int id) {
        Context context = getAppContext();
        if (context == null && id == 0) {
            return Color.BLACK;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }


    /**
     * id 转换为 string 字符类型
     */
    public static String getString(int id, Object... formatArgs) {
        return getAppContext().getString(id, formatArgs);

    }

    /**
     * dimen id 转为像素
     */
    public static float getDimension(int id) {
        return getAppContext().getResources().getDimension(id);

    }

    /**
     * integer id 转为整数
     */
    public static int getInteger(int id) {
        return getAppContext().getResources().getInteger(id);

    }

    /**
     * 打开电话界面并传入号码（待拨打）
     */
    public static void dial(String number) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + number));
        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(dialIntent);
    }

    public static Context getAppContext() {
        if (appContext == null) {
            throw new NullPointerException("please invoke the wy application method first");

        }
        return appContext;

    }

    /**
     * 初始化 context 上下文
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();

    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw null;
        } else {
            return obj;
        }
    }

    public static boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        String packageName = getAppContext().getPackageName();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 保存用户的 id、token 和名称
     */
    public static void saveUserInfo(ResultLoginBody resultLoginBody, UserInfo userInfo) {
        if (resultLoginBody != null && resultLoginBody.getUser() != null) {
            if (resultLoginBody.getUser().getId() != null) {
                GlobalConfig.userId = resultLoginBody.getUser().getId();
            }
            if (resultLoginBody.getUser().getToken() != null) {
                GlobalConfig.userToken = resultLoginBody.getUser().getToken();
            }
            if (resultLoginBody.getUser().getName() != null) {
                GlobalConfig.userName = resultLoginBody.getUser().getName();
            }

        } else if (userInfo != null) {
            if (userInfo.getUid() != null) {
                GlobalConfig.userId = userInfo.getUid();
            }
            if (userInfo.getToken() != null) {
                GlobalConfig.userToken = userInfo.getToken();
            }
            if (userInfo.getAccount() != null) {
                GlobalConfig.userName = userInfo.getAccount();
            }

        }

    }

    /**
     * 根据name获取style
     *
     * @param name style的名称，不要带"R.style."
     */
    public static int getStyleId(String name) {
        if (appContext == null) {
            return 0;
        }
        return getResourceId(name, "style");
    }

    /**
     * 获取资源ID
     *
     * @param name 资源的名称（id的值）
     * @param type 要获取的资源类型，如"id","drawable","layout"等
     * @return 返回资源ID
     */
    public static int getResourceId(String name, String type) {
        return getAppContext().getResources().getIdentifier(name, type, appContext.getPackageName());

    }

    public static String getStringById(int resourceId) {
        return getAppContext().getString(resourceId);

    }

    public static boolean isValidString(String str) {
        return !TextUtils.isEmpty(str)
                && !TextUtils.isEmpty(str.trim())
                && !str.equals("0")
                && !str.contains("\u0000");
    }

    /**
     * 判断字符串是否为正整数
     * 只能判断纯数字
     *
     * @param str 字符串
     * @return boolean
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 字符串转颜色值。
     *
     * @param colorString 字符串文本。
     * @return 成功时，返回Color值；失败时，返回 wy_white 颜色。
     */
    public static int parseColor(String colorString) {
        try {
            return Color.parseColor(colorString);

        } catch (IllegalArgumentException e) {
            return SdkUtils.getColor(SdkUtils.getResourceId("wy_white", "color"));
        }
    }


    /**
     * 判断是否为非负整数或小数
     */
    public static boolean isDecimal(String str) {
        Pattern pattern = Pattern.compile("[0-9]+");
        if (str.indexOf(".") > 0) {
            //排除多个小数点
            if (str.indexOf(".") != str.lastIndexOf(".")) {
                return false;
            }

            if (str.split("\\.").length == 2) {  //有且只能有一个小数点
                str = str.replace(".", "");
            } else {
                return false;
            }
        }
        return pattern.matcher(str).matches();
    }


    public static boolean isActivityInvalid(Activity activity) {
        boolean invalid = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                invalid = true;
                LogUtil.warn("activity is null");

            } else {
                invalid = false;
            }

        } else {
            if (activity == null || activity.isFinishing()) {
                LogUtil.warn("activity is null");
                invalid = true;

            } else {
                invalid = false;
            }

        }

        return invalid;

    }

    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            LogUtil.warn("context is null");

            return true;
        }
        if (context instanceof Activity) {
            return isActivityInvalid((Activity) context);
        }

        return false;
    }

    public static String getValueOrDefault(String channelKey, String value) {
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(SpUtil.getInstance().getString(channelKey))) {
                value = SpUtil.getInstance().getString(channelKey);
            } else {
                value = "";
            }

        }
        return value;
    }

    /**
     * 网址解码
     */
    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static int toInt(Object object) {
        if (object == null) {
            return 0;
        }
        return parseIntOrDefault(object.toString(), 0);

    }

    /**
     * 判断是否是身份证号（15 位或 18 位）
     *
     * @param idCard 身份证号
     */
    public static boolean isIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return false;
        }

        return idCard.matches("\\d{15}(\\d{2}[0-9xX])?");

    }

    /**
     * 判断字符串是否匹配 wy_regex 正则
     */
    public static boolean matchesRegex(String password) {
        Pattern pattern = Pattern.compile(getStringById(getResourceId("wy_regex", "string")));
        return pattern.matcher(password).matches();

    }


    //phone号码判断
    public static boolean isPhoneNumber(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }

        String telRegex = "^(1)\\d{10}$";

        return string.matches(telRegex);
    }

    /**
     * 将文本转换成int型
     */
    public static int parseIntOrDefault(String intString, int defaultValue) {
        try {
            return Integer.parseInt(intString);

        } catch (Exception e) {
            LogUtil.warn("" + e);
        }

        return defaultValue;

    }

    /**
     * 创建震动效果的动画
     *
     * @param counts
     * @return 返回动画
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));// CycleInterpolator -
        // 一个动画控制器，它的变化率是一个正弦函数。
        translateAnimation.setDuration(1000);
        return translateAnimation;

    }

    private static Map<String, Long> lastClickTimes = new HashMap<String, Long>();

    /**
     * 是否是频繁点击
     *
     * @param tag 点击的类型。
     * @return 是，返回true；否则，返回false。
     */
    public static boolean isRapidClick(String tag) {
        long interval = 1000;

        long currentTime = System.currentTimeMillis();
        Long ts = lastClickTimes.get(tag);
        if (ts == null) {
            ts = 0L;

        }
        long delta = currentTime - ts;

        if (delta >= 0 && delta >= interval) {
            lastClickTimes.put(tag, currentTime);

            return false;

        }
        lastClickTimes.put(tag, currentTime);

        LogUtil.info("类型: " + tag + " 频繁点击");

        return true;

    }

    /**
     * Whether url is on a host the SDK's own pages come from: the backend's (xx_api_url), the user
     * centre's, or that of one of pages, the pages the SDK loads itself.
     */
    public static boolean isSdkPage(String url, String... pages) {
        String host = Uri.parse(url).getHost();
        String[] owns = Arrays.copyOf(pages, pages.length + 2);
        owns[pages.length] = SdkConfig.apiUrl;
        owns[pages.length + 1] = SdkConfig.centerH5Url;
        for (String own : owns) {
            if (host != null && !TextUtils.isEmpty(own) && host.equalsIgnoreCase(Uri.parse(own).getHost())) {
                return true;
            }
        }
        return false;
    }

    public static void openUrlToWeb(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
            if (WySDK.sCallBackListenerLbService != null){
                WySDK.sCallBackListenerLbService.onSuccess("客服跳转成功");
                WySDK.sCallBackListenerLbService = null;
            }
            if (WySDK.sCallBackListenerLbVipService != null){
                WySDK.sCallBackListenerLbVipService.onSuccess("VIP客服跳转成功");
                WySDK.sCallBackListenerLbVipService = null;
            }


        } catch (Exception e) {
           if (WySDK.sCallBackListenerLbService != null){
               WySDK.sCallBackListenerLbService.onFail("乐变获取客服跳转地址接口异常,openUrlToWeb 接口异常:" + e);
               WySDK.sCallBackListenerLbService = null;
            }
            if (WySDK.sCallBackListenerLbVipService != null){
                WySDK.sCallBackListenerLbVipService.onFail("乐变获取VIP客服跳转地址接口异常,openUrlToWeb 接口异常:" + e);
                WySDK.sCallBackListenerLbVipService = null;
            }
            LogUtil.info("openUrlToWeb 接口异常:" + e);
            ToastUtils.showShortToast("openUrlToWeb 接口异常:"+e);

        }

    }

}
