/*
 * Links the Android activity, a pluggable channel implementation and the Cocos game script. On the
 * first onCreate it reads the PackageInfo.txt asset into pkgData, sets up the window and SDK, then
 * resolves the channel: a class named by "agent_class" in manifest meta-data or string resources
 * is instantiated reflectively, else DefaultChannel is used. Requests from the script arrive as
 * JSON strings, are parsed with the shared Gson and are forwarded to that channel, and activity
 * callbacks are forwarded the same way. Results go back by evaluating NativeAgent calls on the
 * game thread. The forwarding methods read s_Singleton directly, so Singleton() must have run
 * first, as initGame does.
 */
package com.pellalix.channelagent;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.google.gson.Gson;
import com.pellalix.Bean.BehaveiousInfo;
import com.pellalix.Bean.MessageInfo;
import com.pellalix.Bean.PackAgeInfo;
import com.pellalix.Bean.ProTipTextInfo;
import com.pellalix.Bean.VibrateShortInfo;
import com.pellalix.MainActivity;
import com.pellalix.nativeaccess.DeviceTool;
import com.pellalix.nativeaccess.ImagePicker;
import com.pellalix.utility.Debugger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class Accessor {

    /**
     * Null until initGame parses the asset; GetPkgDataJson needs it set.
     */
    private static PackAgeInfo pkgData;

    public static PackAgeInfo GetPkgData() {
        return pkgData;
    }

    /**
     * Calls DeviceTool.getSafeTop() and then copies the static safeInset into pkgData, so the JSON
     * carries the value the field holds at the time of this call rather than the one copied in
     * initGame.
     */
    public static String GetPkgDataJson() {
        DeviceTool.getSafeTop();
        pkgData.safeInset = safeInset;
        return gson.toJson(pkgData);
    }

    private static AccessorIF s_Singleton;
    /**
     * Set false only when a channel class name was found and instantiating it did not throw;
     * Init() returns its negation.
     */
    private static Boolean isDefaultChannel = true;

    public static Gson gson = new Gson();

    /**
     * Copied into pkgData in initGame and on every GetPkgDataJson call; nothing in this class
     * assigns it.
     */
    public static int safeInset;
    /**
     * Resolves the channel once and caches it. Meta-data "agent_class" is tried first, then a
     * string resource of that name. Example: no meta-data and getIdentifier returns 0 leaves
     * channelClass null, so DefaultChannel is used. Any exception, such as an unknown class, a
     * class that is not an AccessorIF or one without an accessible no-arg constructor, is logged
     * and also ends in DefaultChannel.
     */
    public static AccessorIF Singleton() {
        if (s_Singleton == null) {
            try {
                ApplicationInfo info =
                        getApplicationInfo(MainActivity.Get());
                String channelClass = null;
                if (info != null && info.metaData != null)
                    channelClass = info.metaData.getString("agent_class");
                Log.e("YL", "Singleton: "+channelClass );
                if ((channelClass == null || channelClass.isEmpty()) && MainActivity.Get() != null && MainActivity.Get().getResources() != null)
                {
                    String pkgName = MainActivity.Get().getPackageName();
                    int id = MainActivity.Get().getResources().getIdentifier("agent_class","string", pkgName);
                    Log.e("YL", "Singleton: "+id );
                    if (id != 0)
                        channelClass = MainActivity.Get().getResources().getString(id) ;

                }
                // The class must extend AccessorIF and have a public no-arg constructor for
                // newInstance and the cast to succeed.
                if(channelClass != null && !channelClass.isEmpty())
                {
                    Class<?> startClass = Class.forName(channelClass);
                    if (startClass != null)
                        s_Singleton = (AccessorIF)startClass.newInstance();
                    isDefaultChannel =false;
                }
            }catch (Exception e) {
                Debugger.LogE(e.toString());
            }
            // This fallback means Singleton() never returns null.
            if (s_Singleton == null)
                s_Singleton = new DefaultChannel();
        }
        return s_Singleton;
    }

    /**
     * After this, the forwarding methods need Singleton() to run again before use;
     * isDefaultChannel keeps its old value.
     */
    public static void release() { s_Singleton = null; }

    /**
     * Returns null when the context yields no package manager or name, when reading them throws a
     * RuntimeException, or when the package is not found.
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        PackageManager packageManager;
        String packageName;
        try {
            packageManager = context.getPackageManager();
            packageName = context.getPackageName();
            if ((packageManager == null) || (packageName == null)) {
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        try {
            // Without GET_META_DATA, metaData would be null and
            // agent_class could not be read from the manifest.
            return packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }


    /**
     * Window flags are applied before initGame so the game view is created with the final layout.
     */
    public static void onCreate(Bundle savedInstanceState) {

        //布局延伸到状态栏和导航栏下
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = MainActivity.Get().getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            decorView.setSystemUiVisibility(option);
        }
        // On API 28 and up, content may also extend into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = MainActivity.Get().getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            MainActivity.Get().getWindow().setAttributes(layoutParams);
        }
        //保持屏幕常亮
        MainActivity.Get().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initGame(savedInstanceState);
    }

    /**
     * Guards initGame to a single run; LoginCallBack also drops results while it is false.
     */
    private static  boolean isInit =false;
    /**
     * Order matters: config is parsed first, then a full-size FrameLayout is added and the SDK
     * wrapper initialized, and only then is the channel resolved and given onCreate.
     */
    private static void initGame(Bundle savedInstanceState)
    {
        if(isInit)
        {
            return ;
        }
        // Set before the work below, so a later call returns early even if something here threw.
        isInit = true;
        AssetManager mgr = MainActivity.Get().getResources().getAssets();
        Log.i("Yl", "initGame");
        try {
            InputStreamReader inputReader = new InputStreamReader(mgr.open("PackageInfo.txt"));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String Result="";
            // readLine strips line breaks and lines are joined with no separator, so the JSON
            // stays valid only if no string value spans lines.
            while((line = bufReader.readLine()) != null) {
                Result += line;
            }
            inputReader.close();
            bufReader.close();
            // Only IOException is caught, so malformed JSON propagates out of initGame; an empty
            // asset gives null here.
            pkgData = gson.fromJson(Result, PackAgeInfo.class);
            pkgData.safeInset = safeInset;

            // Gives forms such as en_US or zh_CN.
            String language = Locale.getDefault().toString();

            pkgData.language = language;
            pkgData.applicationId =  MainActivity.Get().getApplication().getPackageName();
            Log.i("Yl", "PackageInfo: "+gson.toJson(pkgData));
            BuglyProtocol.init(pkgData);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FrameLayout cocosLayout = new FrameLayout(MainActivity.Get());
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        MainActivity.Get().addContentView(cocosLayout, lparams);
        SDKWrapper.shared().init(MainActivity.Get());

        Singleton().onCreate(savedInstanceState);
    }



    public static void LoadComplete()
    {
        MainActivity.Get().loadComplete();
    }

    /**
     * Calls the channel's Init and returns true for a loaded channel class, false for
     * DefaultChannel.
     */
    public static Boolean Init() {
        s_Singleton.Init();
        return !isDefaultChannel;
    }

    private static UserInfo gameUser = null;

    public static UserInfo GetUserInfo() {
        return gameUser;
    }

    /**
     * The JSON must be non-empty, since an empty string parses to null and the next line reads
     * userId from the result.
     */
    public static void SetUserInfo(String data) {
        gameUser = gson.fromJson(data,UserInfo.class);
        BuglyProtocol.setUser(gameUser.userId);
    }

    public  static  void  Login()
    {
        s_Singleton.Login();
    }

    public static void  LogOut()
    {
        s_Singleton.logOut();
    }

    /**
     * Set by Mai; the next onStart or onResume clears it and sends mai_check with "1", so only one
     * check is sent per request though both callbacks test it.
     */
    private static boolean isMai =false;
    public static void  Mai(String data)
    {
        Log.i("Yl", "Mai: "+data );
        isMai = true;
        MaiRequest maiRequest;
        maiRequest = gson.fromJson(data, MaiRequest.class);
        s_Singleton.Mai(maiRequest);
    }

    /**
     * Script evaluation is posted to the game thread; an int argument such as 0 yields
     * NativeAgent.OnLogOut(0).
     */
    public static void OnLogOut(final int logOutCode )
    {
        CocosHelper.runOnGameThread(new  Runnable(){
            @Override
            public void  run(){
                CocosJavascriptJavaBridge.evalString("NativeAgent.OnLogOut("+logOutCode+")");
            }
        });
    }
    public static void OnLogOut()
    {
        OnLogOut(0);
    }

    /**
     * Clipboard access runs on the UI thread.
     */
    public static  void CopyText(final String text){
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) MainActivity.Get().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    public static void Behaveious(String data)
    {
        Log.i("Yl", "Behaveious: "+data);
        BehaveiousInfo behaveiousInfo = gson.fromJson( data,BehaveiousInfo.class);
        s_Singleton.Behaveious(behaveiousInfo);
    }

    /**
     * true yields NativeAgent.SetAudio(true); a null argument becomes the text null.
     */
    public static void SetAudio(final  Boolean isOpen)
    {
        CocosHelper.runOnGameThread(new  Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("NativeAgent.SetAudio("+String.valueOf(isOpen)+")");
            }
        });
    }

    /**
     * Last raw ad JSON; AdvertSuccess echoes it as wx_advert-e, and nothing here clears it, so
     * repeated successes repeat the last request.
     */
    static private  String adv = null;
    public static void Advert(String data)
    {
        adv = data;
        AdRequest advRequest;
        advRequest = gson.fromJson(data, AdRequest.class);
        s_Singleton.Advert(advRequest);
    }

    public static  void AdvertSuccess()
    {
        if(adv!=null)
            Message(ChannelToGame.wx_advertE,adv);
    }

    public static void MaiCheck(int isMai)
    {
        Message(ChannelToGame.mai_check,""+isMai);
    }

    /**
     * Dispatches on msg.type, which must be present. Branches that return handle a type locally;
     * the restart dialog, saveCabin and group-join branches do not return, so those messages also
     * reach the channel's OnMessage. Unknown types go only to the channel.
     */
    public static void OnMessage(String data)
    {
        Log.i("Yl", "OnMessage: "+ data);
        MessageInfo msg =  gson.fromJson(data,MessageInfo.class);
        if(msg.type.equals("reStartGame"))
        {
            // Restart happens only when the dialog's confirm button is pressed; the other button
            // just cancels the dialog.
            MainActivity.Get().showDialog(msg.msg, "确定", "取消", new MainActivity.DialogCallback() {
                @Override
                public void clickOk() {
                    reStartGame();
                }

                @Override
                public void clickNo(DialogInterface dialog) {
                    dialog.cancel();
                }
            });
        }
        else if(msg.type.equals("reStartGameNoTip"))
        {
            reStartGame();
        }
        else if(msg.type.equals("exitGameNoTip"))
        {
            exitGame();
            return;
        }
        else if(msg.type.equals("exitGameNoTip")){
            exitGame();
            return;
        }
        else if (msg.type.equals("OpenUrl"))
        {
            openWeblink(msg.msg);
            return;
        }
        else if (msg.type.equals("vibrateShort"))
        {
            // msg.msg holds nested JSON, for example {"duration":50,"amplitude":128}.
            VibrateShortInfo vibrateShortInfo = gson.fromJson(msg.msg,VibrateShortInfo.class);
            VibrateShort(vibrateShortInfo.duration,vibrateShortInfo.amplitude);
            return;
        }
        else if (msg.type.equals("saveCabin"))//保存游戏舱图片
        {
            ImagePicker.saveBase64ToPng(null, msg.msg, "test");
        }else if (msg.type.equals("joinQQGroup")){
            //拉起手Q加入群聊
            Intent i = new Intent();
            // msg.msg is appended without encoding as the last value of a fixed deep-link URI; if
            // starting it throws, a toast is shown on the UI thread instead.
            String url = "mqqopensdkapi://bizAgent/qm/qr?url=" +
                    "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + msg.msg;
            i.setData(Uri.parse(url));
            try {
                MainActivity.Get().startActivity(i);
            } catch (Exception e) {
                MainActivity.Get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.Get(), "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
                    }
                } );
            }
        }
        // Handled here and not forwarded; skipped when no activity exists.
        if (msg.type.equals("setProTipText2")){
            if(MainActivity.Get()!=null)
            {
                ProTipTextInfo proTipTextInfo = gson.fromJson(msg.msg,ProTipTextInfo.class);
                MainActivity.Get().setProTipText(proTipTextInfo);
            }
            return;
        }
        s_Singleton.OnMessage(msg.type,msg.msg);
    }

    // 转义后再拼入JS单引号字符串
    private static String escapeJs(String s)
    {
        // A null input stays null, which the caller's concatenation then renders as the text null
        // inside quotes.
        if (s == null)
            return null;
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Both arguments are escaped into single-quoted JS literals on the game thread; type mai_check
     * with msg 1 yields NativeAgent.Message('mai_check','1').
     */
    public static void Message(final String type,final String msg)
    {
        CocosHelper.runOnGameThread(new  Runnable(){
            @Override
            public void  run(){

                Log.e("YL", "Message: "+type );
                CocosJavascriptJavaBridge.evalString("NativeAgent.Message('"+escapeJs(type)+"','"+escapeJs(msg)+"')");
            }
        });
    }

    /**
     * The whole loginData.toString() text is sent as one escaped string; the check of isInit
     * happens on the game thread when the task runs.
     */
    public static  void  LoginCallBack(final LoginData loginData)
    {
        Log.i("Yl", "LoginCallBack: "+loginData.toString());
        CocosHelper.runOnGameThread(new  Runnable(){
            @Override
            public void  run(){
                if(isInit)
                {
                    CocosJavascriptJavaBridge.evalString("NativeAgent.OnLogin('" +
                            escapeJs(loginData.toString()) + "')");
                }
            }
        });
    }


    /**
     * Zero means no earlier press is pending.
     */
    private static long lastBackPressTime = 0;
    /**
     * A press that comes 800 ms or more after the last one (or with none pending) records its time
     * and sends backPressed. A second press within 800 ms resets the time to 0 and sends
     * exitGameTip instead. Example: presses at t=1000 and t=1500 give elapsed 500, so exitGameTip;
     * a third at t=1700 sees 0 and sends backPressed again.
     */
    public static void onDefaultBackPressed() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastBackPressTime;
        if (lastBackPressTime == 0 || elapsed >= 800) {
            lastBackPressTime = now;
        } else {
            lastBackPressTime = 0;
            if (elapsed < 800) {
                Message(ChannelToGame.exitGameTip,"");
                return;
            }
        }
        Message(ChannelToGame.backPressed,"");
    }

    public static void exitGame() {
        MainActivity.Get().finish();
        System.exit(0);
    }

    /**
     * Starts a new task with the same activity class, then kills this process so that static state
     * such as isInit starts fresh.
     */
    public static void reStartGame() {
        MainActivity.Get().finish();
        Intent i = new Intent( MainActivity.Get(),  MainActivity.Get().getClass());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.Get().startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void onResume() {
        if(isMai)
        {
            isMai = false;
            MaiCheck(1);
        }
        s_Singleton.onResume();
    }

    public static void onPause() {
        s_Singleton.onPause();
    }

    public static void onDestroy() {
        s_Singleton.onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        s_Singleton.onActivityResult(requestCode, resultCode, data);
        Log.d("TL", "=============================================onActivityResult: "  );
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        s_Singleton.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onNewIntent(Intent intent) {
        s_Singleton.onNewIntent(intent);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        s_Singleton.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        s_Singleton.onWindowFocusChanged(hasFocus);
    }

    public static void onRestart() {
        s_Singleton.onRestart();
        Log.d("TL", "=============================================onRestart: "  );

    }
    public static void onStop() {
        s_Singleton.onStop();
    }

    /**
     * A true result from the channel lets the default double-press handling run; false leaves the
     * press to the channel.
     */
    public static void onBackPressed() {
        if (s_Singleton.onBackPressed())
        {
            onDefaultBackPressed();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        s_Singleton.onConfigurationChanged(newConfig);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        s_Singleton.onRestoreInstanceState(savedInstanceState);
    }

    public static void onSaveInstanceState(Bundle outState) {
        s_Singleton.onSaveInstanceState(outState);
    }

    public static void onStart() {
        if(isMai)
        {
            isMai = false;
            MaiCheck(1);
        }
        s_Singleton.onStart();
    }

    public static void onLowMemory() {
        s_Singleton.onLowMemory();
    }





    public static void openWeblink(final String url) {
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setData(Uri.parse(url));
                i.setAction(Intent.ACTION_VIEW);
                MainActivity.Get().startActivity(i);
            }
        });

    }

    /**
     * On API 26 and up, amplitude must be 1 to 255 or VibrationEffect.DEFAULT_AMPLITUDE and
     * duration positive, or createOneShot throws; older devices use only the duration.
     */
    public static void VibrateShort(final long duration,final int amplitude) {
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Vibrator vibrator = (Vibrator) MainActivity.Get().getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(duration,amplitude));
                } else {
                    vibrator.vibrate(duration);
                }
            }
        });
    }



}
