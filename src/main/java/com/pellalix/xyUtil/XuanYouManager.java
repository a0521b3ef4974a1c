/*
 * Static front end for SDK setup, login, payment and role reporting. init reads the app id, key
 * and channel from manifest meta-data and, on Android 6.0 and later, may first ask for
 * READ_PHONE_STATE. It then initializes xyUtil on the UI thread and loads ysdkconf.ini. login and
 * pay refuse to run until init has completed, store the caller's callback in a static field, set
 * xyUtil state and issue an HTTP GET through xyUtil.httpGet. Their response handlers parse JSON
 * and call the stored callback only on success; every failure is just logged.
 */
package com.pellalix.xyUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class XuanYouManager {

    //sdk版本号
    public static String SDK_VERSION="3.2.2";

    /**
     * Kept so onRequestPermissionsResult can re-run init with the same device id.
     */
    protected static String deviceID="";

    protected static boolean s_isDebug = false;

    protected static boolean s_isSdkDebug = false;

    /**
     * Becomes true only after init gets past the permission check. It blocks repeat init calls,
     * and login and pay check it.
     */
    protected static boolean s_isInit = false;

    /**
     * Every method here is static, so this shared instance carries no state of its own.
     */
    protected static XuanYouManager s_instance = new XuanYouManager();

    protected static String s_appId="";
    protected static String s_appKey="";
    protected static String s_appTag="";
    protected static String s_ChannelID="";

    //当前Activity
    public static Activity m_activity = null;

    //当前的登录回调
    protected static XuanYouLoginCallback s_loginCallback = null;

    //当前的支付回调
    protected static XuanYouPayCallback s_payCallback = null;


    /**
     * Values stored into xyUtil.s_activityType before a login or pay request.
     */
    public static int ACTIVITY_TYPE_LOGIN=0;
    //支付Activity
    public static int ACTIVITY_TYPE_PAY=1;
    //悬浮窗Activity
    public static int ACTIVITY_TYPE_FLOAT=2;

    public  static XuanYouManager getInstance() {
        return s_instance;
    }

    //Debug模式
    public static boolean isDebug() {
        return s_isDebug;
    }

    //sdktest模式
    public static boolean isSdkDebug() {
        return s_isSdkDebug;
    }

    public static String getAppId() {
        return s_appId;
    }
    public static String getChannelID()
    {
        return s_ChannelID;
    }

    public static String getAppKey() {
        return s_appKey;
    }

    public static String getAppTag() {
        // In this file s_appTag only ever holds the initial "" literal or appId, so the result
        // always equals s_appId.
        return "" == s_appTag ? s_appId : s_appTag;
    }

    public static String getVersion() {
        return SDK_VERSION;
    }

    //初始化SDK
    public static void init(final Activity activity, boolean debug,final String UUID) {
        // Set before the early return, so repeat init calls still switch m_activity to the newest
        // activity; getConfig below also reads it.
        m_activity = activity;

        if (s_isInit)
            return;

        //读取 sdk_tag 配置
        String sdkTag = getConfig("sdk_tag");
        // A key missing from the manifest shows a toast and yields "" rather than stopping init.
        String appId = getConfig("xy_game_id");
        String appKey = getConfig("xy_game_key");
        String channelID=getConfig("xy_game_channelID");

        s_appId = appId;
        s_appKey = appKey;
        s_appTag = appId;
        s_isDebug = debug;
        deviceID=UUID;
        s_isSdkDebug = debug;
        s_ChannelID=channelID;
        //Android 6.0 以上需先申请读取手机状态权限，授权后在 onRequestPermissionsResult 中重新初始化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            Log.i("AudioRecorder","check permission = "+check);
            if (check != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is matched in onRequestPermissionsResult. s_isInit is still false
                // here, so the re-run of init passes the guard above.
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},0);
                return;
            }
        }


        // runOnUiThread runs the task at once when called on the UI thread. Otherwise it is
        // queued, and s_isInit becomes true before xyUtil is initialized.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //首次启动时创建标记文件
                try
                {
                    // Marker file in internal storage; its absence means first start, and a
                    // write error is printed.
                    File f= new File(m_activity.getFilesDir().getPath() + "/firstStart.txt");
                    if (!f.exists()) {
                        // Set to 1 only when the marker file is missing; the file is then written,
                        // so later launches skip this branch.
                        xyUtil.s_isfirstStart = 1;
                        FileOutputStream outStream= m_activity.openFileOutput("firstStart.txt", Context.MODE_PRIVATE);
                        try {
                            outStream.write("true".getBytes());
                        } finally {
                            outStream.close();
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Runs even if marker handling threw, because the catch above only prints.
                xyUtil.getInstance().init(m_activity, UUID);
            }
        });

        s_isInit = true;

        if (s_isDebug) {
            xyUtil.getInstance().logs("init sdk succ!");
        }
        // Runs once per successful init, since the s_isInit guard stops later calls before this
        // point.
        YSDK_GetDeploy.getInstance().readIni(activity, "ysdkconf.ini");

    }

    public static void showToastTips(String info){
        Toast.makeText(m_activity,info,Toast.LENGTH_LONG).show();
    }

    //设置获取LOG信息的打开与否
    public static void setDebug(Boolean Debug){

        // Sets xyUtil's own flag, not s_isDebug in this class.
        xyUtil.isDebug = Debug;
    }

    //开始登录
    public static void login(Activity activity, JSONObject extras, final XuanYouLoginCallback callback) {
        // Until init has passed the permission check, login only toasts and logs.
        if (!s_isInit) {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            xyUtil.getInstance().logs("login fail: not init sdk!");
            return;
        }
        // A second login before the first reply replaces this field, and the reply then calls the
        // newer callback.
        s_loginCallback = callback;
        xyUtil.s_activityType=ACTIVITY_TYPE_LOGIN;
        // extras must be non-null, since toString is called on it to build the URL.
        xyUtil.httpGet(xyUtil.REQUEST_TYPE_LOGIN, xyUtil.getYsdkLoginUrl(m_activity, extras.toString()), new xyUtil.HttpCallback()
        {
            @Override
            public void httpCallback(final int requestType, final int resultCode, final String resultStr)
            {
                //请求错误时 不回调登录的监听 防止接收到Json 出错
                if(resultCode != 0)
                {
                    xyUtil.getInstance().logs("游戏登录失败:"+resultStr);
                    return;
                }

                try
                {
                    JSONObject jsonObj = new JSONObject(resultStr);
                    // A reply without an integer "ret" throws JSONException, which the catch below
                    // only prints.
                    int returnCode = jsonObj.getInt("ret");
                    //成功登录
                    if(returnCode==0)
                    {
                        xyUtil.getInstance().logs("游戏登录成功:"+resultStr);
                        //返回 登录成功
                        if(!jsonObj.has("data")||jsonObj.getJSONObject("data")==null)
                        {
                            xyUtil.getInstance().logs("login callback data empty!");
                            return ;
                        }
                        JSONObject data=jsonObj.getJSONObject("data");
                        // A reply missing user_id or session_id logs and returns without calling
                        // back.
                        if(!(data.has("user_id")&&data.getString("user_id")!=null&&data.has("session_id")&&data.getString("session_id")!=null))
                        {
                            xyUtil.getInstance().logs("login callback data arg empty!");
                            return;
                        }
                        //從返回信息中 得到用戶ID 與 SessionID
                        XuanYouLoginCallback.Data returnData = new XuanYouLoginCallback.Data();
                        returnData.userId=data.getString("user_id");
                        returnData.sessionId=data.getString("session_id");

                        // Only the exact string "1" marks a new registration; any other value,
                        // or none, gives false.
                        String s_is_register=data.optString("is_register");
                        if(s_is_register.equals("1"))
                            returnData.isRegister=true;
                        else
                            returnData.isRegister=false;


                        //存储 当前的用户ID
                        YYUserData.s_curUserId = data.getString("user_id");

                        //调用 外部实现好的处理接口 处理信息
                        s_loginCallback.run(XuanYouLoginCallback.SUCCEED, "succeed",returnData);

                    }
                    //请求错误
                    else
                    {
                        xyUtil.getInstance().logs("游戏登录失败:"+resultStr);
                    }

                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    //开始支付
    public static void pay(Activity activity, double money, String goodsName, String userOrderId, String userData, final XuanYouPayCallback callback) {
        if (!s_isInit) {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            xyUtil.getInstance().logs("pay fail: not init sdk!");
            return;
        }

        //检查付钱金额是否大于0
        if (money < 0.01) {
            Toast.makeText(activity, "支付金额不能小于1分钱", Toast.LENGTH_SHORT).show();
            xyUtil.getInstance().logs("pay fail: money must be more than 0!");
            return;
        }
        //检查是否符合支付条件
        if(goodsName.equals(""))
        {
            xyUtil.getInstance().logs("pay fail: goodsName empty!");
            return ;
        }
        if(userOrderId.equals(""))
        {
            xyUtil.getInstance().logs("pay fail: userOrderId empty!");
            return ;
        }

        s_payCallback = callback;

        //xyUtil 支付所需的 关键信息
        xyUtil.s_payMoney = (int)(money*100)/100.0 ;
        xyUtil.s_goodsName = goodsName;
        xyUtil.s_userOrderId = userOrderId;
        xyUtil.s_userData = userData;
        xyUtil.s_activityType=ACTIVITY_TYPE_PAY;





        // The request type 10000 comes back in requestType, which this handler does not use.
        xyUtil.httpGet(10000, xyUtil.getSignUrl(m_activity, 60), new xyUtil.HttpCallback() {
            @Override
            public void httpCallback(int requestType, int resultCode, String resultStr)
            {

                xyUtil.getInstance().logs("下单结果 "+resultStr);
                //请求错误
                if(resultCode != 0)
                {
                    return;
                }

                try
                {

                    JSONObject jsonObj = new JSONObject(resultStr);
                    // "data" is read before "ret", so a reply without a data object throws and
                    // skips the ret check.
                    JSONObject data=jsonObj.getJSONObject("data");
                    int returnCode = jsonObj.getInt("ret");
                    //成功时订单信息在 data 字段中
                    if(returnCode==0)
                    {
                        xyUtil.getInstance().logs("下单成功 "+resultStr);
                        XuanYouPayCallback.Data returnData =new XuanYouPayCallback.Data();
                        returnData.user_id=data.getString("user_id");
                        returnData.order_id=data.getString("order_id");
                        returnData.notify_Url=data.getString("notifyUrl");
                        //进入游戏支付的 回调
                        s_payCallback.run(0, returnData);


                    }
                    //请求错误
                    else
                    {
                        xyUtil.getInstance().logs("下单失败 "+resultStr);
                    }

                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });



    }

    //设置 角色信息
    public static void setUserInfo(String type, String serverId, String roleId, String roleName,String roleLevel) {
        //更新角色信息
        YYUserData.s_serverId = serverId;
        YYUserData.s_roleId = roleId;
        YYUserData.s_roleName = roleName;
        YYUserData.s_roleLevel=roleLevel;

        //将角色信息上传API
        xyUtil.getInstance().onReport(false,type);
    }

    public static void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        // Only request 0 from init is handled; the first result stands for the single permission
        // asked. An interrupted request brings no results and counts as a denial.
        if (requestCode == 0){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Re-runs init with the stored debug flag and device id; this time the permission
                // check passes.
                init(m_activity,s_isDebug,deviceID);

            }else {
                // Denial leaves s_isInit false, so later login and pay calls show the init-failure
                // toast.
                Toast.makeText(m_activity,"拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Needs m_activity set first. Reads application meta-data from the manifest and returns ""
     * when the key is absent or the package lookup fails.
     */
    protected static String getConfig(String strName) {
        String value = "";
        try {
            Activity act = XuanYouManager.m_activity;
            String pkgName = act.getPackageName();
            //获得AndroidManifest.xml中Application节点下的所有meta-data
            ApplicationInfo appInfo = act.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null && bundle.containsKey(strName)) {
                // Numeric meta-data comes back as a boxed number, so toString gives its decimal
                // text.
                value = bundle.get(strName).toString();
            } else {
                Toast.makeText(act, "获取"+strName+"字段失败", Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return value;

    }
}
