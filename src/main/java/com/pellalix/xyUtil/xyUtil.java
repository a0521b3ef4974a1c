/*
 * Singleton SDK helper. init collects the package, version, channel tags and device id, then
 * starts a 10-second timer; each tick fetches the server config and sends tab-separated event
 * reports. It also builds signed login and order URLs with getUrlSign. Every request goes through
 * httpGet, which queues a Message on a YYHttpHandler running on a background HandlerThread. The
 * config and "start" callbacks set flags, so those two requests are repeated on every tick until
 * one succeeds. init must run first, because every URL uses the tags, device id and LOGIN_URL it
 * fills.
 */
package com.pellalix.xyUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pellalix.nativeaccess.DeviceTool;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class xyUtil {
    public static final String YLSIGN_URL		    = "http://gw1.open.sdkhost.example/pay/open.php";			        // 下单地址


    /**
     * Minimum gap between "alive" reports while a user is logged in: 600000 ms, which is 60 timer
     * ticks.
     */
    private static final long EVENT_INTERVAL 	= 10 * 60 * 1000;

    /**
     * Request types travel to the handler as Message.what and come back as the callback's type
     * argument.
     */
    public final static int REQUEST_TYPE_CONF 	= 0;	// 获取配置
    public final static int REQUEST_TYPE_LOGIN 	= 1;	// 登录
    public final static int REQUEST_TYPE_REPORT = 5;	// 上报

    public final static String EVENT_URL		= "http://log1.open.sdkhost.example/log/event.php";		// 统计地址

    public static String s_versionCode			= "";			// 游戏版本号
    public static String s_versionName			= "";			// 游戏版本名
    public static String s_deviceUuid			= "";			// 设备唯一标识
    public static String s_packageName			= "";			// 包名

    public static int    s_activityType			= 0;			// Activity的类型
    public static double s_payMoney			= 0.0;			// 支付金额
    public static String s_userData			= "";			// 用户发起payment时设置的参数
    public static String s_userOrderId			= "";			// 用户订单号
    public static String s_goodsName			= "";			// 商品名称

    public static String s_androidId = "";
    public static String s_serialNumber = "";

    public static String s_tag1					= "";			// 渠道编号
    public static String s_tag2					= "";			// 应用标签
    public static String s_tag3					= "";			// 同s_tag1
    public static String s_tag4					= "";			// 同s_tag1
    public static int s_isfirstStart  = 0;          // 是否第一次打开
    public static final String YLCONF_URL		= "http://gw1.open.sdkhost.example/sdk/conf.php";		// 获取配置地址

    public static final int PAY_TYPE_YSDK		= 60;			// YSDK支付

    private static xyUtil s_instance = new xyUtil();

    private static Random s_random = new Random(System.currentTimeMillis());

    // 是否输出调试
    public static boolean isDebug = false;

    private HandlerThread m_httpHandlerThread = null;
    private YYHttpHandler m_httpHandler = null;

    private List<YYUserData> m_userDataList = null;
    /**
     * Replaced with a new set from the config response's pay_type_list each time a config response
     * is accepted.
     */
    private HashSet<Integer> m_payTypeSet	= null;
    private boolean m_isGetConfig =  false;			// 是否获取到配置
    /**
     * Until this is true, every onReport call sends another "start" report.
     */
    private boolean m_isStartReportSucc = false;    // 是否上报Start成功

    private Timer m_timer = null;					// 定时器
    private long m_timerPeriod = 10 * 1000;			// 10秒钟检查一次
    /**
     * This starts 10 s short of EVENT_INTERVAL. The first timer tick adds 10000, giving 600000, so
     * an "alive" report can go out on the first tick if a user is logged in; the direct onTimer
     * call in init sees 590000 and sends none.
     */
    private long m_timerTime = 590 * 1000;			// 定时状态,小于10分钟不做处理 = EVENT_INTERVAL - m_timerPeriod

    public static String LOGIN_URL				= "";			// 登陆地址

    // 主线程Handler
    private static final Handler s_mainHandler = new Handler();
    public static xyUtil getInstance(){
        return s_instance;
    }

    //获取玩家唯一标识
    public static String getUniqueId(Activity activity){               
    	return s_deviceUuid;
    }

    /**
     * 获取渠道号，先从安装包末尾读取，找不到再从AndroidManifest的sdk_tag读取
     * @param context
     * @return
     */
    public String getChannelTag(Context context) {
        // Default tag, returned whenever neither the file trailer nor the meta-data supplies one.
        String tag = "0000000000";
        RandomAccessFile rf = null;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String sourceDir = appInfo.publicSourceDir;
            // Falls back from publicSourceDir to sourceDir, then to getPackageCodePath.
            if (sourceDir == null || sourceDir.length() <= 0) {
                sourceDir = appInfo.sourceDir;
                if (sourceDir == null || sourceDir.length() <= 0) {
                    sourceDir = context.getPackageCodePath();
                }
            }
            if (sourceDir.length() > 0) {
                rf = new RandomAccessFile(sourceDir, "r");
                long fileLen = rf.length();
                long start = -1;
                byte[] buf = new byte[10];
                byte[] buf2 = new byte[15];
                // 文件末尾: 10字节渠道号 + 15字节结束标记
                start = fileLen - 10 - 15;
                if (start > 0) {
                    rf.seek(start);
                    rf.readFully(buf);
                    String tagName = new String(buf);
                    rf.readFully(buf2);
                    String tag_end =  new String(buf2);
                    // The tag is used only when the marker matches exactly; otherwise the default
                    // stays and the meta-data is tried.
                    if(("SDK_TAG_END_V01").equals(tag_end)){
                        tag = tagName;
                    }
                }
            }

            if(tag.equals("0000000000")){
                //从渠道号文件没找到，则从AndroidManifest文件找
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(s_packageName, PackageManager.GET_META_DATA);
                if(info.metaData != null){
                    tag = info.metaData.getString("sdk_tag", "");
                    if(!("").equals(tag)){
                        // Removes every "tag" substring, so "tag1234567890" becomes "1234567890".
                        tag = tag.replace("tag", "");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rf!=null){
                try {
                    rf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty sdk_tag value falls back to the default.
        if ("".equals(tag)) {
            tag = "0000000000";
        }
        return tag;
    }

    public void init(final Activity context, String uuid)
    {
        // m_timer doubles as a run-once guard, so later init calls do nothing. A failure inside
        // the try still lets the uuid and timer setup run, with the failed fields left at their
        // old values.
        if (m_timer == null){
            try {
                s_packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(s_packageName, 0);
                s_versionCode = String.valueOf(packageInfo.versionCode);
                s_versionName = packageInfo.versionName;
                s_tag1 = getChannelTag(context);
                s_tag2 = XuanYouManager.getAppTag();
                s_tag3 = s_tag1;
                s_tag4 = s_tag1;

                LOGIN_URL = XuanYouManager.getConfig("xy_game_login");
            }catch (Exception e){
                e.printStackTrace();
            }
            // A caller-supplied uuid wins; an empty or null uuid falls back to DeviceTool.getUUID.
            if (uuid != null && !uuid.equals("")) {
                s_deviceUuid = uuid;
            }
            else {
                s_deviceUuid = DeviceTool.getUUID();
            }
            m_timer = new Timer();
            // The first run is after 10 s and then every 10 s. TimerTask runs on the Timer's own
            // thread, so each tick is reposted to the main thread before touching m_timerTime.
            m_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Time is added before onTimer so that onReport compares the elapsed
                            // total, including this tick.
                            m_timerTime = m_timerTime + m_timerPeriod;
                            onTimer();
                        }
                    });

                }
            }, m_timerPeriod, m_timerPeriod);
            // Makes the first config and "start" attempts immediately rather than waiting 10 s.
            onTimer();
        }
    }

    public void onTimer() {
        onGetInitConfig();

        // An empty Type means no typed event is sent on a tick; only "start" and "alive" can go
        // out.
        onReport(false, "");
    }

    // 获取初始化配置
    public void onGetInitConfig() {
        try {
            // Once a config response is accepted, no more config requests are sent. Until then,
            // one is sent on every tick.
            if (m_isGetConfig)
                return;

            // Time is in Unix seconds. getUrlSign sorts these pairs by key and appends the sign.
            String str = YLCONF_URL + "?" + getUrlSign(new String[]{"ver", "1", "app_id", XuanYouManager.getAppId(), "device", s_deviceUuid,
                    "pkg_name", s_packageName, "pkg_ver", s_versionCode, "user_id", YYUserData.s_curUserId,
                    "os", "Android", "sdk_ver", XuanYouManager.SDK_VERSION, "time", String.valueOf(System.currentTimeMillis() / 1000),
                    "tag1", s_tag1, "tag2", s_tag2, "tag3", s_tag3,"tag4", s_tag4});

            httpGet(REQUEST_TYPE_CONF, str, new HttpCallback() {
                @Override
                public void httpCallback(int type, int errorCode, String str) {
                    // Leaves m_isGetConfig false on a transport error, a nonzero ret or a missing
                    // data or pay_type_list, so the next tick asks again.
                    if (errorCode != 0) {
                        return;
                    }

                    // 解析
                    try {
                        JSONObject jsonRoot = new JSONObject(str);	// 转成JSON对象
                        int ret = jsonRoot.getInt("ret");
                        if (ret != 0){
                            return;
                        }

                        if (!jsonRoot.has("data") || jsonRoot.getJSONObject("data") == null){
                            xyUtil.getInstance().logs("get config callback data empty!");
                            return;
                        }

                        JSONObject jsonData = jsonRoot.getJSONObject("data");                                                //取出data对应的对象
                        if (!jsonData.has("pay_type_list") || jsonData.getJSONArray("pay_type_list") == null){               //避免报错
                            xyUtil.getInstance().logs("get config callback data arg empty!");
                            return;
                        }

                        // The flag is set before the list is read. A non-integer element raises
                        // JSONException after this point, which stops further requests with the
                        // set holding only the elements read so far.
                        m_isGetConfig = true;

                        m_payTypeSet = new HashSet<>();
                        JSONArray payTypeArray = jsonData.getJSONArray("pay_type_list");
                        for (int i = 0; i < payTypeArray.length(); ++i){
                            m_payTypeSet.add(payTypeArray.getInt(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 上报数据
    public void onReport(boolean isForce, final String Type) {
        try {
            // 上报开机
            if (!m_isStartReportSucc){
                // Field order: "start", four tags, device uuid, OS, release, model, package,
                // version code and name, SDK version, device uuid again, android id, serial,
                // first-start flag.
                String str = String.format("start\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d",
                        s_tag1, s_tag2, s_tag3, s_tag4, s_deviceUuid, "Android", Build.VERSION.RELEASE, Build.MODEL, s_packageName, s_versionCode, s_versionName,
                        XuanYouManager.SDK_VERSION, s_deviceUuid, s_androidId, s_serialNumber, s_isfirstStart);
                // The whole line is URL-encoded into the data parameter and sent without a sign.
                httpGet(REQUEST_TYPE_REPORT, EVENT_URL + "?ver=1&data=" + URLEncoder.encode(str, "UTF-8"), new HttpCallback() {
                    @Override
                    public void httpCallback(final int type, final int errorCode, final String str) {

                        if (errorCode != 0){
                            return;
                        }

                        m_isStartReportSucc = true;
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        //玩家、渠道、活动、上报
        if(Type != null && !Type.equals("")) {
            try {
                String str = String.format("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s",
                        Type, s_tag1, s_tag2, s_tag3, s_tag4, s_deviceUuid, YYUserData.s_curUserId, YYUserData.s_serverId, YYUserData.s_roleId, YYUserData.s_roleName, YYUserData.s_roleLevel);
                httpGet(REQUEST_TYPE_REPORT, EVENT_URL + "?ver=1&data=" + URLEncoder.encode(str, "UTF-8"), null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        try {
            // Sends when forced, or when 10 minutes have built up and a user id is set. While no
            // user is logged in, m_timerTime keeps growing, so "alive" goes out on the first tick
            // after login. The reset puts the next one 60 ticks away.
            if (isForce || (m_timerTime >= EVENT_INTERVAL && !YYUserData.s_curUserId.equals(""))) {
                m_timerTime = 0;
                String str = String.format("alive\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s",
                        s_tag1, s_tag2, s_tag3, s_tag4, s_deviceUuid, YYUserData.s_curUserId, YYUserData.s_serverId, YYUserData.s_roleId, YYUserData.s_roleName, YYUserData.s_roleLevel);
                httpGet(REQUEST_TYPE_REPORT, EVENT_URL + "?ver=1&data=" + URLEncoder.encode(str, "UTF-8"), null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getYsdkLoginUrl(Activity context, String log) {
        String url = "";
        // With no login address configured, an empty string is returned.
        if (LOGIN_URL.equals("")){
            getInstance().logs("登录地址为空，请检查Mainfest配置");
            return url;
        }

        try {
            // The log JSON must contain op_userID, op_userName, op_token and op_userSsoid. A
            // missing key throws JSONException and the method returns "".
            JSONObject jsonRoot = new JSONObject(log);
            String strTime = System.currentTimeMillis() / 1000 + "";

            String strUrl = LOGIN_URL + "?" +
            getUrlSign(new String[]{"ver", "1", "app_id", XuanYouManager.getAppId(), "device", getUniqueId(context),
                "op_user_id", jsonRoot.getString("op_userID"), "op_app_id", XuanYouManager.getChannelID(),
                "op_user_name", jsonRoot.getString("op_userName"), "token", jsonRoot.getString("op_token"),
                "ssoid", jsonRoot.getString("op_userSsoid"), "tag1", s_tag1, "tag2", s_tag2, "tag3", s_tag3,"tag4", s_tag4,
                "time", strTime});

            url = strUrl;

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

    //获取下单URL，包含签名
    public static String getSignUrl(Activity context, int payType) {
        // app_data carries the device uuid. money comes from String.valueOf(double), so 6 becomes
        // "6.0".
        String url = YLSIGN_URL
                + "?" + getUrlSign(new String[]{"ver", "1", "app_data", s_deviceUuid, "app_id", XuanYouManager.getAppId(),
                "app_order_id", s_userOrderId, "desc", s_goodsName, "device", getUniqueId(context),
                "money", String.valueOf(s_payMoney), "pay_type", String.valueOf(payType), "server_id", YYUserData.s_serverId,
                "role_id", YYUserData.s_roleId, "tag1", s_tag1, "tag2", s_tag2,"tag3", s_tag3, "tag4", s_tag4,
                "time", String.valueOf(System.currentTimeMillis() / 1000), "user_id", YYUserData.s_curUserId });
        return url;
    }

    // 获取URL地址和签名
    public static String getUrlSign(String[] params)
    {
        // An odd count has an unpaired key, so nothing is built, not even a sign.
        if (params.length % 2 != 0){
            return "";
        }

        // TreeMap orders keys by natural String order; a repeated key keeps its last value.
        TreeMap map = new TreeMap();
        for (int i = 0; i < params.length - 1; i += 2)
        {
            final String key = params[i];
            final String value = params[i + 1];

            map.put(key, value);
        }

        String retStr = "";
        String keyStr = "";
        try {
            for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
                String key = (String) iter.next();
                String value = (String) map.get(key);

                // A null value makes URLEncoder.encode throw. That is caught, which drops that
                // pair and every later key from both the query and the sign.
                if (retStr.equals("")){
                    retStr += key + "=" + URLEncoder.encode(value, "UTF-8");
                }
                else {
                    retStr += "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
                }

                // The sign input is the raw, unencoded values joined in key order with no
                // separators. For example, pairs b=2 and a=1 give the query "a=1&b=2" and sign
                // input "12" followed by the app key.
                keyStr += value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        retStr += "&sign=" + YYEncryptDecrypt.MD5(keyStr + XuanYouManager.getAppKey());

        return retStr;
    }

    // Http请求回调
    public interface HttpCallback
    {
        void httpCallback(final int type, final int errorCode, final String str);
    }

    /**
     * The URL goes in the Bundle under "url", the type as what, and the callback (possibly null)
     * as obj; YYHttpHandler performs the request from these.
     */
    public static void httpGet(final int type, final String url, final HttpCallback httpCallback) {
        getInstance().logs("请求" + url);

        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        msg.setData(bundle);
        msg.what = type;
        msg.obj = httpCallback;
        xyUtil.getInstance().getHttpHandler().sendMessage(msg);
    }


    public void logs(final String str) {
        if (isDebug) {
            Log.e("YLSDK", str);
        }
    }

    /**
     * Creates the handler thread and handler once, on first use, and reuses them for every later
     * request.
     */
    public YYHttpHandler getHttpHandler()
    {
        if (m_httpHandler == null)
        {
            if (m_httpHandlerThread == null)
            {
                m_httpHandlerThread = new HandlerThread("http");
                m_httpHandlerThread.start();
            }

            m_httpHandler = new YYHttpHandler(m_httpHandlerThread.getLooper());
        }

        return m_httpHandler;

    }

    // 回到主线程执行
    public static void runMainThread(Runnable runnable)
    {
        // The runnable runs on the Looper s_mainHandler was created with.
        s_mainHandler.post(runnable);
    }
}
