/*
 * Connects the game's Accessor calls to WySDK for init, login, payment and role reports, and to TT
 * reward-video ads, and sends results back through static Accessor methods. A successful Login
 * stores uid and token in fields that later role reports and payments read. Ads wait for an
 * "InitAdvert" message, which starts the ad SDK, creates ttAdNative and builds adSlot. loadAd then
 * preloads a reward video, and the cache callback stores it in ttRewardVideoAd for Advert to show.
 * Closing an ad or a video error starts the next load, and loadAttempts limits how many failed
 * loads are retried. Each activity lifecycle event calls super and is then passed to WySDK.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pellalix.Bean.BehaveiousInfo;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.AccessorIF;
import com.pellalix.channelagent.AdRequest;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.MaiRequest;
import com.pellalix.channelagent.UserInfo;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.api.info.WyRoleInfo;
import com.lorlenix.sdk.api.info.WyUserInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.api.listener.RegisterAccountListener;
import com.lorlenix.sdk.api.listener.SwitchAccountListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MainAgent extends AccessorIF {

    /**
     * Log tag for SDK and account messages; ad events log under "ttRewardVideoAd" instead.
     */
    private String TagLog = "MainAgent-Log";

    /**
     * Passed to WySDK.init in sdkInit.
     */
    private String appId = "YOUR_WY_APP_ID";

    /**
     * Set only by a successful Login; uid goes into WyRoleInfo and WyPayInfo, so reports or
     * payments made before login pass a null uid.
     */
    private String token;
    private String uid;

    /**
     * Built once by initAd and reused by every reload, so all loads ask for the same ad code id.
     */
    private AdSlot adSlot;

    /**
     * Null until the ad SDK starts successfully in OnMessage; loadAd and the reload in Advert both
     * call through it.
     */
    private TTAdNative ttAdNative;
    /**
     * Holds the most recently cached ad; it is replaced on each cache callback and shown by
     * Advert.
     */
    private TTRewardVideoAd ttRewardVideoAd;

    /**
     * Counts failed loads, starting at 1; onError raises it and Advert resets it.
     */
    private int loadAttempts = 1;

    //加载广告监听
    TTAdNative.RewardVideoAdListener rewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {//广告监听
        @Override
        public void onError(int code, String message) {//错误监听
            // A reload happens while loadAttempts is at most 5, so five failures in a row each trigger a
            // reload and the sixth does not. Advert resets the counter once it reaches 5.
            if (loadAttempts <= 5) {
                loadAd();
                Log.i("ttRewardVideoAd", code + "=======" + message + loadAttempts);
            }
            loadAttempts++;
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {//广告加载监听
            Log.i("ttRewardVideoAd", "onRewardVideoAdLoad");
        }

        @Override
        public void onRewardVideoCached() {//广告缓冲监听
            Log.i("ttRewardVideoAd", "onRewardVideoCached");
        }

        // This overload receives the ad object; the field is assigned only here, so Advert only
        // ever sees an ad whose video has been cached, already carrying the interaction listener.
        @Override
        public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {//将广告回调赋予为全局广告对象
            MainAgent.this.ttRewardVideoAd = ttRewardVideoAd;
            MainAgent.this.ttRewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);//为广告设置交互监听
        }

    };

    //广告交互监听回调
    TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

        // SetAudio(false) when the ad shows pairs with SetAudio(true) in onAdClose.
        @Override
        public void onAdShow() {//广告展示
            Accessor.SetAudio(false);
        }

        @Override
        public void onAdVideoBarClick() {

        }

        // Closing starts a new load at once, so a fresh ad begins loading as soon as the shown one
        // is done.
        @Override
        public void onAdClose() {
            Log.i("ttRewardVideoAd", "广告关闭");
            Accessor.SetAudio(true);
            loadAd();
        }

        @Override
        public void onVideoComplete() {

        }

        // A playback error starts a new load; the failed ad stays in ttRewardVideoAd until the
        // next one is cached.
        @Override
        public void onVideoError() {
            loadAd();
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {

        }

        // Only a valid reward calls Accessor.AdvertSuccess; a skipped or invalid view gives the
        // game nothing.
        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            if (isRewardValid) {

                Accessor.AdvertSuccess();

            }
        }

        @Override
        public void onSkippedVideo() {
            Log.i("ttRewardVideoAd", "onSkippedVideo");
        }

    };


    /**
     * A registration is ignored, while a switch or logout reports 0 through Accessor.OnLogOut.
     */
    private void listener(){
        //注册回调
        WySDK.setRegisterAccountListener(new RegisterAccountListener() {
            @Override
            public void onRegister(WyUserInfo userInfo) {

            }
        });
        //切换账号或退出账号成功的回调
        WySDK.setSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onLogout() {
                Accessor.OnLogOut(0);
                Log.i(TagLog,"切换账号成功");
            }
        });
    }

    /**
     * Ad loading does not start here; it waits for the game's "InitAdvert" message, and only the
     * ad permission request happens at creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //在SDK初始化前注册回调
        listener();
        //横屏设置
        WySDK.setScreenFull(MainActivity.Get());
        //onCreate
        WySDK.onCreate(MainActivity.Get());
        //初始化
        sdkInit();
        //请求广告所需权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(MainActivity.Get());
    }

    /**
     * 加载激励视频
     *
     * @param msg 广告ID
     */
    private void initAd(String msg) {
        adSlot = new AdSlot.Builder()
                .setCodeId(msg)
                .setOrientation(1)//竖屏
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        // The first load is sent as soon as the slot exists; later loads reuse this slot.
        loadAd();
    }

    private void sdkInit() {
        // Success and failure are only logged, so the game is not told whether init finished.
        WySDK.init(appId, MainActivity.Get(), true, new CallBackListener<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TagLog,"初始化成功");
            }

            @Override
            public void onFail(String failMsg) {
                Log.i(TagLog,"初始化失败"+failMsg);
            }
        });
    }

    //加载广告
    private void loadAd() {
        // Needs both ttAdNative and adSlot, which exist only after the "InitAdvert" flow reaches
        // initAd; every reload goes through this same listener.
        ttAdNative.loadRewardVideoAd(adSlot, rewardVideoAdListener);
    }

    @Override
    public void Init() {

    }

    @Override
    public void Login() {
        // The SDK login runs on the UI thread; the callback stores uid and token before passing
        // them on.
        MainActivity.Get().runOnUiThread(() -> WySDK.login(MainActivity.Get(), new CallBackListener<WyUserInfo>() {
            @Override
            public void onSuccess(WyUserInfo userInfo) {
                Log.i(TagLog,"SDK LOGIN");
                //用户已登录成功
                uid = userInfo.getUid();
                token = userInfo.getToken();
                LoginData loginData = new LoginData();
                loginData.SetUid(uid);
                // The SDK uid is used as both the uid and the account id in LoginData.
                loginData.SetAccountId(uid);
                loginData.SetToken(token);
                Accessor.LoginCallBack(loginData);

            }

            @Override
            public void onFail(String failMsg) {
                // A failed login is only logged; Accessor.LoginCallBack is not called, so the game
                // gets no failure notice.
                Log.i(TagLog,failMsg);
                //用户登录失败

            }
        }));
    }

    @Override
    public void Behaveious(BehaveiousInfo obj) {
        // Role fields come from Accessor's current user info, while uid comes from the last login.
        UserInfo playerInfo = Accessor.GetUserInfo();
        String type = obj.type;

        // Only these five types are handled; any other type returns without building, reporting or
        // logging anything.
        if (Objects.equals(type, "LevelUp") || Objects.equals(type, "CreatRole") || Objects.equals(type, "EnterServer") || Objects.equals(type, "RoleLogout") || Objects.equals(type, "roleExtend")) {
            WyRoleInfo wyRoleInfo = new WyRoleInfo();
            //用户唯一Id
            wyRoleInfo.setUid(uid);
            //用户所在服务器ID
            wyRoleInfo.setGameServerId(playerInfo.serverId + "");
            //用户所在服务器名称
            wyRoleInfo.setGameServerName(playerInfo.serverName);
            //用户等级
            wyRoleInfo.setRoleLev(playerInfo.level + "");
            //用户角色名
            wyRoleInfo.setRoleName(playerInfo.roleName);
            //用户游戏角色ID
            wyRoleInfo.setRoleId(playerInfo.roleId + "");
            switch (type) {
                case "CreatRole":
                    //创建角色上报
                    WySDK.createRoleInfo(wyRoleInfo);
                    break;
                case "EnterServer":
                    //登录游戏上报
                    WySDK.enterGame(wyRoleInfo);
                    break;
                case "LevelUp":
                    //角色升级上报
                    WySDK.commitRoleInfo(wyRoleInfo);
                    break;
                // Each param becomes one map entry; a repeated key keeps its last value, and an
                // empty param list sends an empty extend map.
                case "roleExtend":
                    Map<String,Object> map=new HashMap<>();
                    for (BehaveiousInfo.ParamDTO param : obj.param) {
                        map.put(param.k,param.v);
                    }
                    //拓展字段上报
                    wyRoleInfo.setExtend(map);
                    WySDK.commitRoleInfo(wyRoleInfo);
                case "RoleLogout":
                    //角色登出不上报
                    break;
            }
            // Every handled type is logged here, including RoleLogout, which builds the role info
            // but makes no WySDK call.
            Log.i(TagLog,type);

        }
    }

    @Override
    public void Mai(MaiRequest maiRequest) {
        // Server and role fields come from Accessor's user info; product and price fields come
        // from the request.
        UserInfo playerData = Accessor.GetUserInfo();

        WyPayInfo wyPayInfo = new WyPayInfo();
        //服务器Id
        wyPayInfo.setServerId(playerData.serverId + "");
        //服务器名
        wyPayInfo.setServerName(playerData.serverName);
        //商品名
        wyPayInfo.setItem(maiRequest.productName);
        wyPayInfo.setItemId(maiRequest.productId);
        //游戏角色Id
        wyPayInfo.setRoleId(playerData.roleId + "");
        wyPayInfo.setRoleLevel(playerData.level + "");
        //游戏角色名
        wyPayInfo.setRoleName(playerData.roleName);
        //游戏订单号
        wyPayInfo.setCpBillNo(maiRequest.orderId + "");
        //支付金额
        wyPayInfo.setOrderAmount(maiRequest.moneyAmount + "");
        //玩家唯一标示
        wyPayInfo.setUid(uid);
        //扩展字段
        wyPayInfo.setExtraInfo(maiRequest.orderId);

        // Payment opens on the UI thread; success reports MaiCheck(1), while a failure reports
        // nothing back to the game.
        MainActivity.Get().runOnUiThread(() -> WySDK.pay(MainActivity.Get(), wyPayInfo, new CallBackListener<String>() {
            @Override
            public void onSuccess(String success) {
                //支付成功
                Accessor.MaiCheck(1);
            }

            @Override
            public void onFail(String fail) {
                //支付失败

            }
        }));

    }

    @Override
    public void logOut() {
        //SDK 退出账号
        WySDK.logout(MainActivity.Get());
    }

    @Override
    public void OnMessage(String type, String msg) {
        // Every message type is logged under the ad tag, including types this method ignores.
        Log.i("ttRewardVideoAd", type);

        switch (type) {
            // msg is the reward-video code id; it is used only after TTAdSdk.start succeeds, so a
            // failed start leaves ttAdNative null and every later Advert call reports failure.
            case "InitAdvert"://msg 为广告ID
                //初始化TT广告平台
                TTAdManagerHolder.init(MainActivity.Get());
                //启动广告SDK
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override
                    public void success() {
                        //获取广告管理器
                        TTAdManager mTTAdManager = TTAdManagerHolder.get();
                        //创建广告加载管理器
                        ttAdNative = mTTAdManager.createAdNative(MainActivity.Get());
                        //加载视频广告
                        initAd(msg);
                    }

                    @Override
                    public void fail(int code, String msg) {

                    }
                });
                break;
        }

    }

    @Override
    public void Advert(AdRequest ad) {
        // Shows an ad only when one has been cached and its mediation manager reports it ready,
        // which also covers an ad that was already shown.
        if (ttRewardVideoAd != null && ttRewardVideoAd.getMediationManager().isReady()) {

            ttRewardVideoAd.showRewardVideoAd(MainActivity.Get());
            return;

        }
        // Each call that cannot show an ad sends "AdSdkFail" with "1" to the game, whether or not
        // a reload follows.
        Accessor.Message("AdSdkFail", "1");
        //重试次数用尽后重置计数并重新加载
        if (loadAttempts >= 5) {
            loadAttempts = 1;
            ttAdNative.loadRewardVideoAd(adSlot, rewardVideoAdListener);
            Log.i("ttRewardVideoAd", "=======");
        }
    }

    /**
     * 生命周期转发给SDK
     */
    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle callback calls super first and then passes the same event to WySDK, with
        // MainActivity.Get() as the activity.
        WySDK.onStart(MainActivity.Get());
    }

    @Override
    public void onResume() {
        super.onResume();
        WySDK.onResume(MainActivity.Get());
    }

    @Override
    public void onPause() {
        super.onPause();
        WySDK.onPause(MainActivity.Get());
    }

    @Override
    public void onStop() {
        super.onStop();
        WySDK.onStop(MainActivity.Get());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        WySDK.onRestart(MainActivity.Get());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WySDK.onDestroy(MainActivity.Get());
        // The cached ad's mediation manager is destroyed after WySDK's teardown; the null checks
        // cover an ad that never loaded.
        if (ttRewardVideoAd != null && ttRewardVideoAd.getMediationManager() != null) {
            ttRewardVideoAd.getMediationManager().destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WySDK.onActivityResult(MainActivity.Get(), requestCode, resultCode, data);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WySDK.onNewIntent(MainActivity.Get(), intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Logged, then passed to super and to WySDK, which takes no activity argument here.
        Log.i("1111111111111111", "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WySDK.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WySDK.onConfigurationChanged(MainActivity.Get(), newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WySDK.onWindowFocusChanged(MainActivity.Get(), hasFocus);
    }


    @Override
    public boolean onBackPressed() {
        // Back presses go to WySDK.exit, and returning true marks the press as handled before the
        // user answers, so the game only exits through onExit.
        WySDK.exit(MainActivity.Get(), new OnExitListener() {
            @Override
            public void onExit() {
                // Accessor.exitGame is posted to the UI thread, whatever thread onExit runs on.
                MainActivity.Get().runOnUiThread(()->{
                    Log.i("","onExitResult");
                    Accessor.exitGame();
                });
            }
        });
        return true;
    }
}
