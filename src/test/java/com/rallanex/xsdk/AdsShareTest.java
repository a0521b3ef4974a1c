/*
 * Drives the app's ad and share paths under Robolectric and checks what each side is told. Each
 * test starts the app through AppDriver and attaches a WebView whose evaluateJavascript only
 * records the script into page, so page-side ad results compare as plain strings. Game-side
 * results are read from the scripts collected in CocosJavascriptJavaBridge.evaluated. SDK outcomes
 * are read back from the WySdk log.
 */
package com.rallanex.xsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lorlenix.sdk.base.SdkConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lorlenix.sdk.fusion.channel.PubChannelMethod;
import com.lorlenix.sdk.fusion.channel.impl.XSdkProvider;
import com.lorlenix.sdk.ui.JsBridge;
import com.lorlenix.sdk.utils.SpUtil;
import com.pellalix.MainActivity;
import com.pellalix.start.AppDriver;
import com.rallanex.xsdk.utils.XActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's rewarded ad, the page's ads through JsBridge, and share, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AdsShareTest {
    /**
     * Sent as the argument of the Advert game call; a successful ad echoes it back unchanged
     * inside the wx_advert-e message.
     */
    private static final String REQUEST = "{\"cfg_ad\":{\"ad_type\":\"video\",\"seq\":3},\"param\":7}";
    private AppDriver driver;
    /** What the WebView's page is given to evaluate. */
    private final List<String> page = new ArrayList<>();
    private WebView webView;

    @Before
    public void start() throws Exception {
        driver = new AppDriver().start();
        // Because of this override no script ever runs and the callback is never called; page sees
        // scripts in the order the SDK sent them.
        webView = new WebView(MainActivity.Get()) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                page.add(script);
            }
        };
        MainActivity.Get().addContentView(webView, new FrameLayout.LayoutParams(10, 10));
    }

    @After
    public void end() throws Exception {
        AppDriver.endProcess();
    }

    /** Runs a game call and gives the NativeAgent evaluations it brought back. */
    private List<String> game(String line) throws Exception {
        // The size is taken before the call so only this call's evaluations are returned. The
        // slice is copied because subList is a view of the live list, which later calls keep
        // growing.
        int before = CocosJavascriptJavaBridge.evaluated.size();
        driver.call(line);
        AppDriver.idle(300);
        return new ArrayList<>(CocosJavascriptJavaBridge.evaluated.subList(before, CocosJavascriptJavaBridge.evaluated.size()));
    }

    private List<String> codes(int... codes) {
        List<String> out = new ArrayList<>();
        // For example, codes(1001, 1002) gives ["javascript:onAdsResult(1001)",
        // "javascript:onAdsResult(1002)"], the exact scripts page records.
        for (int code : codes) out.add("javascript:onAdsResult(" + code + ")");
        return out;
    }

    /** Shares through the SDK's fusion entry and gives the result its listener logged. */
    private String share(String platform, String imageUrl) {
        AppDriver.idle(1100); // XSDK drops a second share within a second
        PubChannelMethod.getInstance().fusionShare(MainActivity.Get(), platform, "Title", "Text", new String[]{"tag"},
                imageUrl, null, null, "group");
        AppDriver.idle(200);
        // lastLog returns the latest matching message, so results of earlier shares in the same
        // test do not hide this one.
        return lastLog("分享");
    }

    private static String lastLog(String part) {
        String last = null;
        // Only the WySdk tag is searched. With no match the result is null, which makes the
        // caller's assertEquals fail showing null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WySdk")) {
            if (item.msg.contains(part)) last = item.msg;
        }
        return last;
    }

    @Test
    public void gameAdvertPlaysTheRewardedAdAndTellsTheGame() throws Exception {
        // InitAdvert must come first so an ad is ready. The game then hears audio switched off,
        // the echoed request, and audio switched back on, in that order.
        game("OnMessage {\"type\":\"InitAdvert\",\"msg\":\"102030\"}");
        assertEquals(Arrays.asList("NativeAgent.SetAudio(false)", "NativeAgent.Message('wx_advert-e','" + REQUEST + "')",
                "NativeAgent.SetAudio(true)"), game("Advert " + REQUEST));
    }

    @Test
    public void advertWithNoAdReadyFailsAndEachCloseLoadsTheNextAd() throws Exception {
        // Before InitAdvert the game only gets AdSdkFail with '1'. After it, a second Advert with
        // a different request still gets all three evaluations, so another ad was ready after the
        // first closed.
        assertEquals(Arrays.asList("NativeAgent.Message('AdSdkFail','1')"), game("Advert " + REQUEST));
        game("OnMessage {\"type\":\"InitAdvert\",\"msg\":\"102030\"}");
        assertEquals(3, game("Advert " + REQUEST).size());
        assertEquals(3, game("Advert {\"param\":8}").size());
    }

    @Test
    public void pageRewardedVideoReportsEachStepToThePage() {
        new JsBridge(MainActivity.Get(), webView).showAds("page-slot", "extra");
        AppDriver.idle(300);
        // The order of the codes matters since lists are compared. Whatever slot id the page
        // passed, the log shows it replaced by the configured reward id.
        assertEquals(codes(1001, 1002, 1006, 1000, 1004), page);
        assertEquals("REWARD广告位Id替换为：900000001", lastLog("REWARD广告位Id"));
    }

    @Test
    public void fullScreenVideoTakesTheSameChainWithoutAReward() {
        PubChannelMethod.getInstance().fusionShowAds(null, webView, "FullScreenVideoAd", "page-slot", "");
        AppDriver.idle(300);
        // Same codes as the rewarded path minus 1000, the only difference between the two chains.
        assertEquals(codes(1001, 1002, 1006, 1004), page);
        assertEquals("FullScreenVideoAd广告位Id替换为：900000002", lastLog("FullScreenVideoAd广告位Id"));
    }

    @Test
    public void adIdFallsBackToTheStoredIdAndWithNoIdAtAllThePageHearsTheFailure() {
        // With the configured id empty and the page passing none, the ad still plays, so an id is
        // taken from storage.
        SdkConfig.rewardAdId = "";
        new JsBridge(MainActivity.Get(), webView).showAds("", "");
        AppDriver.idle(300);
        assertEquals(codes(1001, 1002, 1006, 1000, 1004), page);

        page.clear();
        // Emptying the stored id too leaves no id at all, and the page gets only -1000.
        SpUtil.getInstance().putString("sWyCsjDevRewardId", "");
        AppDriver.idle(1100); // XSDK drops a second request within a second
        new JsBridge(MainActivity.Get(), webView).showAds("", "");
        AppDriver.idle(300);
        assertEquals(codes(-1000), page);
    }

    @Test
    public void shareToEachPlatformReportsThatItsAppIsMissing() {
        // No app is installed in Robolectric's package manager, so each platform fails. TapTap
        // reports in its own format, without an error code.
        assertEquals("分享失败:Wechat,errorCode:9,errorMsg:Wechat app is not installed", share("WECHAT", null));
        assertEquals("分享失败:WechatMoments,errorCode:9,errorMsg:WechatMoments app is not installed", share("WECHAT_MOMENTS", null));
        assertEquals("分享失败:QQ,errorCode:9,errorMsg:QQ app is not installed", share("QQ", null));
        assertEquals("分享失败:Douyin,errorCode:9,errorMsg:Douyin app is not installed", share("DOUYIN", null));
        assertEquals("分享失败:TAPTAP,未安装 TapTap 应用", share("TAPTAP", null));
    }

    @Test
    public void installedAppsTakeTheShareAndAnUnknownPlatformFails() {
        ShadowPackageManager pm = shadowOf(MainActivity.Get().getPackageManager());
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity");
        // Registers an activity of com.tencent.mm that handles ACTION_SEND for any MIME type, so
        // the share intent can resolve.
        pm.addActivityIfNotPresent(wechat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(wechat, filter);
        assertEquals("分享成功:Wechat", share("WECHAT", "http://127.0.0.1/pic.png"));
        Intent sent = shadowOf(MainActivity.Get().getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The image URL travels as the intent's text extra, and the intent targets the WeChat
        // package.
        assertEquals("http://127.0.0.1/pic.png", sent.getStringExtra(Intent.EXTRA_TEXT));

        PackageInfo taptap = new PackageInfo();
        taptap.packageName = "com.taptap";
        // A bare PackageInfo with the package name is enough for the TapTap share to go ahead; its
        // intent carries the title as subject.
        pm.installPackage(taptap);
        assertEquals("TAPTAP,分享成功", share("TAPTAP", null));
        assertEquals("Title", shadowOf(MainActivity.Get()).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        // A name outside the recognised platforms fails with the empty-platform message rather
        // than a missing-app one.
        assertEquals("分享失败,分享平台为空", share("Weibo", null));
    }

    @Test
    public void appDestroyReleasesXsdk() {
        MainActivity app = MainActivity.Get();
        // The started app is the manager's top activity until the pause, stop and destroy sequence
        // removes it.
        assertSame(app, XActivityManager.getInstance().getTopActivity());
        driver.app.pause().stop().destroy();
        assertNotSame(app, XActivityManager.getInstance().getTopActivity());
    }

    @Test
    public void eachAdFailureReachesThePage() throws Exception {
        // -1000 is the single failure code the page gets on this path.
        new XSdkProvider(MainActivity.Get()).fusionShowAds(null, webView, "REWARD", "page-slot", ""); // no XSDK yet
        AppDriver.idle(300);
        assertEquals(codes(-1000), page);

        page.clear();
        // ready is static, so it is set with a null receiver; the page then gets the same -1000 as
        // when the SDK is missing.
        Field ready = TTAdSdk.class.getDeclaredField("ready"); // the ad service is not up: every load fails
        ready.setAccessible(true);
        ready.set(null, false);
        PubChannelMethod.getInstance().fusionShowAds(null, webView, "FullScreenVideoAd", "page-slot", "");
        AppDriver.idle(300);
        assertEquals(codes(-1000), page);
    }

    @Test
    public void adsAfterTheAppIsDestroyedFailInsteadOfShowingOnIt() {
        driver.app.pause().stop().destroy();
        XActivityManager activities = XActivityManager.getInstance();
        while (activities.getTopActivity() != null) activities.removeActivity(activities.getTopActivity()); // earlier tests' apps
        PubChannelMethod.getInstance().fusionShowAds(null, webView, "REWARD", "page-slot", "");
        AppDriver.idle(300);
        assertEquals("穿山甲广告播放失败：广告参数异常，请检查!  广告类型：REWARD", lastLog("穿山甲广告"));
    }
}
