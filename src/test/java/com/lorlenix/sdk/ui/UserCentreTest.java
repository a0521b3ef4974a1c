/*
 * Exercises the user centre end to end: the floating ball and sidebar, the sidebar's command URLs,
 * popups, the page bridge and the SDK's public screens. Before each test the app starts and the
 * backend is seeded with the TapTap account this device signs into, so login needs no extra
 * screens; after each test any live session is logged out and the process ends. Tests act through
 * AppDriver with clicks, URLs routed to the web view and bridge calls by name. They observe
 * fragments found by tag, the web view's shadow, started intents, toasts and the scripts the Cocos
 * bridge evaluated.
 */
package com.lorlenix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import backend.BackendServer;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultInit.ResultInitActionsPopup;
import com.lorlenix.sdk.ui.usercenter.CenterDialogFrame;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.pellalix.start.AppDriver;
import com.taptap.sdk.core.TapTapSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The user centre (ball, sidebar, popups, the SDK's public screens, the pages' bridge) from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * The backend's address; the test that stops the backend restarts it on port 17021, which must
     * match this.
     */
    private static final String BASE = "http://127.0.0.1:17021";
    private AppDriver driver;
    private Activity game;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * What the mini-game listener hears, each entry being the JSON and the success flag joined by
     * a space.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        driver = new AppDriver().start();
        game = driver.app.get();
        // the account the TapTap stand-in signs into, with a phone and a real name: no bind or real-name screen
        String seed = TapTapSdk.getSdkOptions().getClientId() + ":"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The union id is the lowercase hex SHA-256 of "union:" plus the seed. Each of the 32
        // digest bytes is formatted with %02x, so 0x0a gives "0a" and not "a", and the id is
        // always 64 characters.
        StringBuilder union = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(("union:" + seed).getBytes("UTF-8"))) {
            union.append(String.format("%02x", b));
        }
        AppDriver.backend.seedTapAccount(union.toString(), "13800000000", "Tester");
    }

    @After
    public void end() throws Exception {
        if (WyMiddle.sIsLoginSuccess) driver.call("LogOut"); // the SDK's statics outlive a test method
        AppDriver.idle(200);
        AppDriver.endProcess();
    }

    private void login() throws Exception {
        driver.call("Login");
        // The login is done only once the latest script is an OnLogin, which also makes sure the
        // ball has been set up for the tests that follow.
        await(() -> lastEval().startsWith("NativeAgent.OnLogin("));
    }

    /** Lets the app run (the backend answers on its own threads) until the condition holds, at most 5 s. */
    private static void await(BooleanSupplier condition) {
        // The condition is checked before any idling, so one that already holds costs nothing. One
        // that never holds fails the assertion after fifty 100 ms rounds.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 50 && !met; i++) {
            AppDriver.idle(100);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /**
     * Turns a callback's outcome into list entries, "ok" on success and the message on failure, so
     * that a whole result can be compared with List.of.
     */
    private CallBackListener<String> into(List<String> out) {
        return new CallBackListener<String>() {
            public void onSuccess(String s) { out.add("ok"); }
            public void onFail(String s) { out.add(s); }
        };
    }

    /**
     * Gives an empty string when nothing has been evaluated, so startsWith checks come out false
     * instead of throwing on an empty list.
     */
    private static String lastEval() {
        List<String> all = CocosJavascriptJavaBridge.evaluated;
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    /**
     * getIdentifier gives 0 for an unknown name, and getString(0) then throws, so a misspelt
     * resource name fails the test loudly.
     */
    private String str(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private Fragment fragment(String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    private static ShadowWebView page() {
        return shadowOf(AppDriver.webView());
    }

    /**
     * Each call removes and returns the oldest activity intent started since the last call, or
     * null once none are left; drain empties the queue this way.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drain() {
        while (started() != null) {
            // earlier intents are not this step's
        }
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void advance(long ms) {
        // Moves the main looper's clock forward and runs everything due in that span, such as
        // delayed hides and animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int drawable(View image) {
        // The id of the resource the image's current drawable came from, so the ball's icon can be
        // compared with a drawable found by name.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private int res(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private void openSidebar() {
        AppDriver.click("wy_center_menu_main_ly");
        // The sidebar fragment, tagged "center", is required only after the clock has run 1.1 s
        // past the tap.
        advance(1100);
        assertNotNull("sidebar", fragment("center"));
    }

    @Test
    public void ballDragsSnapsHidesShowsAndOpensTheSidebar() throws Exception {
        assertSame(game, ActivityStack.getInstance().getTopActivity()); // fed by the application's callbacks
        login();
        DialogFragment frame = (DialogFragment) fragment("CenterDialogFrame");
        View menu = AppDriver.find("wy_center_menu_main_ly");
        View icon = AppDriver.find("wy_center_icon_iv");
        touch(menu, MotionEvent.ACTION_DOWN, 10, 300);
        touch(menu, MotionEvent.ACTION_MOVE, 60, 320);
        touch(menu, MotionEvent.ACTION_MOVE, 260, 340);
        // The finger moved from y 300 to y 340, and the window's y follows by the same 40 while
        // the drag lasts.
        assertEquals(40, frame.getDialog().getWindow().getAttributes().y);
        touch(menu, MotionEvent.ACTION_UP, 260, 340);
        advance(400);
        assertTrue(menu.getWidth() > 0);
        // On release the ball snaps to the right edge, so its x is the real screen width minus its
        // own width.
        assertEquals(DeviceUtils.getRealWidth() - menu.getWidth(), frame.getDialog().getWindow().getAttributes().x);
        assertNull(fragment("center"));
        await(() -> drawable(icon) == res("wy_iv_hide_right", "drawable")); // tucked against its edge after 3 s untouched
        // Touching the tucked ball brings back the normal icon at once, before the finger lifts.
        touch(menu, MotionEvent.ACTION_DOWN, 300, 340);
        assertEquals(res("wy_iv_user_center", "drawable"), drawable(icon));
        touch(menu, MotionEvent.ACTION_UP, 300, 340);
        // A down and an up at the same point count as a tap, which opens the sidebar and hides the
        // ball while the sidebar is open.
        AppDriver.idle(200);
        assertNotNull(fragment("center"));
        CenterMagnetView ball = ((CenterDialogFrame) frame).getMagnetView();
        assertTrue(ball.isHidden());
        ShadowWebView web = page();
        // The centre page gets the session token twice, in the query and in the kds-token header,
        // with landscape=2, and the bridge is exposed to it as WyGameSdk.
        assertEquals(BASE + "/center?token=" + SdkConfig.token + "&landscape=2", web.getLastLoadedUrl());
        assertEquals(SdkConfig.token, web.getLastAdditionalHttpHeaders().get("kds-token"));
        assertTrue(web.getJavascriptInterface("WyGameSdk") instanceof JsBridge);
        AppDriver.url("wyapp://app_back");
        assertNull(fragment("center"));
        assertFalse(ball.isHidden());
        WyMiddle.centerBallNotification("show", ""); // the red tip, on the side facing the screen
        // The ball sits at the right edge, so the tip that shows is the left one; hiding sets
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, AppDriver.find("wy_read_left_view").getVisibility());
        WyMiddle.centerBallNotification("hide", "");
        assertEquals(View.INVISIBLE, AppDriver.find("wy_read_left_view").getVisibility());
    }

    @Test
    public void sidebarCommandUrlsReachTheirActions() throws Exception {
        login();
        String uid = SdkConfig.uid;
        // A launchable package with a main activity is installed so that open_box has an app to
        // start.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.box";
        shadowOf(context.getPackageManager()).installPackage(installed);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.box");
        ResolveInfo box = new ResolveInfo();
        box.activityInfo = new ActivityInfo();
        box.activityInfo.packageName = "com.example.box";
        box.activityInfo.name = "com.example.box.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, box);
        // Insertion order matters because the rows change the session as they run: re_login and
        // switch_account log in again, and account_remove, which deletes the account and ends the
        // session, must come last.
        Map<String, Consumer<String>> table = new LinkedHashMap<>();
        // The path is percent-decoded before copying, so hi%20there is copied as "hi there".
        table.put("wyapp://copy_text/hi%20there", u -> {
            assertEquals("hi there", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
            assertEquals(str("wy_copy_success"), ShadowToast.getTextOfLatestToast());
        });
        table.put("wyapp://call_phone/10086", u -> assertEquals("tel:10086", started().getDataString()));
        table.put("wyapp://open_browser/http%3A%2F%2Fexample.com%2Fa%3Fb%3D1", u -> assertEquals("http://example.com/a?b=1", started().getDataString()));
        // A non-wyapp scheme is opened as an outside intent with the URL unchanged.
        table.put("weixin://dl/business", u -> assertEquals(u, started().getDataString()));
        table.put("wyapp://wx_login/wx0123", u -> assertEquals(str("wy_no_install_wx"), ShadowToast.getTextOfLatestToast()));
        table.put("wyapp://wx_share?appid=wx0123&type=webpage&url=http%3A%2F%2Fexample.com&title=Hi", u -> {
            await(() -> ShadowToast.getTextOfLatestToast() != null); // shared from its own thread
            assertEquals(str("wy_no_install_wx"), ShadowToast.getTextOfLatestToast());
        });
        // open_center reloads the centre with the target added as open_page, while return_game
        // loads the plain centre URL again.
        table.put("wyapp://open_center?url=" + BASE + "/service", u -> assertTrue(page().getLastLoadedUrl().endsWith("&open_page=" + BASE + "/service")));
        table.put("wyapp://return_game", u -> assertEquals(BASE + "/center?token=" + SdkConfig.token + "&landscape=2", page().getLastLoadedUrl()));
        // The activity name travels in the "sdkData" bundle extra of the launch intent, not as the
        // component.
        table.put("wyapp://open_box?package_name=com.example.box&activity=Shop", u -> {
            Intent i = started();
            assertEquals("com.example.box", i.getComponent().getPackageName());
            assertEquals("Shop", i.getBundleExtra("sdkData").getString("activity"));
        });
        // The account screens are fragments tagged by their open type: "3" for binding a phone,
        // "2" for the password and "4" for the real name.
        table.put("wyapp://bind_phone", u -> assertScreen("3"));
        table.put("wyapp://change_password", u -> assertScreen("2"));
        table.put("wyapp://open_real_name?force=1", u -> {
            assertScreen("4");
            // force=1 also switches realNameType to "real_name_must".
            assertEquals("real_name_must", SdkConfig.realNameType);
        });
        table.put("wyapp://close_center", u -> assertNull(fragment("center")));
        table.put("wyapp://app_close", u -> assertNull(fragment("center")));
        table.put("wyapp://re_login", u -> {
            await(() -> lastEval().startsWith("NativeAgent.OnLogin("));
            // The second-to-last script must be the logout, so re_login ends the old session
            // before the new OnLogin.
            assertEquals("NativeAgent.OnLogOut(0)", CocosJavascriptJavaBridge.evaluated.get(CocosJavascriptJavaBridge.evaluated.size() - 2));
            assertTrue(lastEval().startsWith("NativeAgent.OnLogin("));
        });
        table.put("wyapp://switch_account", u -> {
            TextView hint = (TextView) AppDriver.find("wy_common_dialog_msg");
            assertEquals(str("wy_switch_account_hint"), hint.getText().toString());
            // Cleared before confirming, so index 0 is the first script the switch produces.
            CocosJavascriptJavaBridge.evaluated.clear();
            AppDriver.click("wy_common_dialog_sure");
            await(() -> lastEval().startsWith("NativeAgent.OnLogin("));
            assertNull(fragment("center"));
            assertEquals("NativeAgent.OnLogOut(0)", CocosJavascriptJavaBridge.evaluated.get(0));
            assertTrue(lastEval().startsWith("NativeAgent.OnLogin("));
        });
        table.put("wyapp://account_remove", u -> {
            await(() -> !WyMiddle.sIsLoginSuccess);
            // The account is gone from the backend by the time the session ends, and the game
            // learns of it through OnLogOut as its latest script.
            assertNull(AppDriver.backend.account(uid));
            assertFalse(WyMiddle.sIsLoginSuccess);
            assertEquals("NativeAgent.OnLogOut(0)", lastEval());
            assertNull(fragment("center"));
        });
        for (Map.Entry<String, Consumer<String>> row : table.entrySet()) {
            // A row that closed the sidebar gets it reopened. Toasts are reset so that the latest
            // toast, null until one appears, belongs to this row only.
            if (fragment("center") == null) openSidebar();
            drain();
            ShadowToast.reset();
            AppDriver.url(row.getKey());
            row.getValue().accept(row.getKey());
        }
    }

    /** One of the account screens (another part's) opened over the game; closed again as its close button does. */
    private void assertScreen(String openType) {
        assertNotNull("account screen " + openType, fragment(openType));
        // Closes the account screen the same way its close button does, then lets the removal run
        // before checking.
        WyMiddle.removeLoginView(false, null, "");
        AppDriver.idle(200);
        assertNull(fragment(openType));
    }

    @Test
    public void popupsOpenFromCommandsAndCloseFromTheirs() throws Exception {
        // the init's before-login popup: the backend stand-in's init sends none, so it is set here as InitUtil keeps it
        SdkConfig.beforeLoginPopup = new Gson().fromJson("{url:'" + BASE + "/service?p=1',is_alpha:'0',close_button:'1',"
                + "style:{width:'300',height:'200'}}", ResultInitActionsPopup.class);
        SdkConfig.beforeLoginPopupEnabled = true;
        // With the before-login popup enabled, this call shows the popup and loads its URL.
        WySDK.realName(null);
        AppDriver.idle(300);
        assertEquals(BASE + "/service?p=1", page().getLastLoadedUrl());
        AppDriver.url("wyapp://pay_cancel");
        assertNull(fragment("popup"));
        WyMiddle.removeLoginView(false, null, "");
        login();
        openSidebar();
        // The popup's URL is encoded into the command. It opens over the sidebar, which stays, and
        // the token goes along in the kds-token header.
        AppDriver.url("wyapp://popup_web_view?url=" + URLEncoder.encode(BASE + "/service?q=2", "UTF-8") + "&close_button=1");
        assertNotNull(fragment("popup"));
        assertNotNull(fragment("center"));
        assertEquals(BASE + "/service?q=2", page().getLastLoadedUrl());
        assertEquals(SdkConfig.token, page().getLastAdditionalHttpHeaders().get("kds-token"));
        AppDriver.js("setProgressInfo 50 com.example.box 1");
        // The page is told through box.setProgressInfo with a one-element array: 50,
        // com.example.box and 1 become length "50", packageName and status "1", all as strings.
        assertEquals("javascript:box.setProgressInfo('[{\"packageName\":\"com.example.box\",\"length\":\"50\",\"status\":\"1\"}]')",
                page().getLastLoadedUrl());
        AppDriver.url("wyapp://pay_continue");
        assertNull(fragment("popup"));
        // close_docker=1 opens the popup and closes the sidebar; action=close then removes the
        // popup without any click.
        WyMiddle.analysisUrl("wyapp://popup_web_view?url=" + BASE + "/service&close_docker=1");
        AppDriver.idle(200);
        assertNotNull(fragment("popup"));
        assertNull(fragment("center"));
        WyMiddle.analysisUrl("wyapp://popup_web_view?action=close");
        AppDriver.idle(200);
        assertNull(fragment("popup"));
        WyMiddle.analysisUrl("wyapp://popup_web_view?url=" + BASE + "/service");
        AppDriver.idle(200);
        AppDriver.click("wy_mqtt_web_close");
        assertNull(fragment("popup"));
    }

    @Test
    public void bridgeCallsReachTheirActionsAndAnswerTheirPage() throws Exception {
        login();
        openSidebar();
        // The bridge's getters answer from the live session and configuration, with BASE as the
        // API URL.
        assertEquals(SdkConfig.uid, AppDriver.js("getUid"));
        assertEquals(SdkConfig.token, AppDriver.js("getToken"));
        assertEquals(BASE, AppDriver.js("getApiUrl"));
        AppDriver.js("wyLogin");
        // wyLogin answers the page through a javascript: URL carrying the uid and token, but only
        // after the asynchronous login finishes, hence the wait.
        await(() -> page().getLastLoadedUrl().startsWith("javascript:wyLogin_Success_Callback"));
        assertEquals("javascript:wyLogin_Success_Callback('" + SdkConfig.uid + "','" + SdkConfig.token + "')", page().getLastLoadedUrl());
        AppDriver.js("wyPay {\"order\":{\"item\":\"gem\",\"amount\":\"abc\"},\"user\":{\"id\":\"1\"}}");
        // An order whose amount is "abc" is answered at once with the fail callback.
        assertTrue(page().getLastLoadedUrl().startsWith("javascript:wyPay_Fail_Callback('"));
        AppDriver.js("wyCommitRoleInfo {\"role\":{\"server\":\"7\",\"level\":\"3\",\"name\":\"Ann\",\"id\":\"r9\"},\"user\":{\"id\":\"" + SdkConfig.uid + "\"}}");
        // The role commit reaches the backend from another thread, so the test waits for the first
        // report before reading it.
        await(() -> !AppDriver.backend.roleReports().isEmpty());
        assertEquals("r9", AppDriver.backend.roleReports().get(0).getAsJsonObject("role").get("id").getAsString());
        AppDriver.js("clearCache");
        assertTrue(page().wasClearCacheCalled());
        WySDK.mMiniGameListener = null;
        AppDriver.js("miniGameCompletion {\"score\":1}"); // no mini-game listener: nothing to tell, nothing thrown
        drain();
        AppDriver.js("openUrl http%3A%2F%2Fexample.com%2Fx");
        assertEquals("http://example.com/x", started().getDataString());
        // With true, the service URL gains &vip=1; the later call with false opens the same URL
        // without it.
        AppDriver.js("openLbService true");
        Intent[] vip = new Intent[1];
        await(() -> (vip[0] = started()) != null);
        assertEquals(BASE + "/service?uid=" + SdkConfig.uid + "&vip=1", vip[0].getDataString());
        AppDriver.js("openUserCenterSidebar");
        // Asked while the sidebar is still open, the call ends in the wy_create_center_fail toast.
        assertEquals(str("wy_create_center_fail"), ShadowToast.getTextOfLatestToast());
        AppDriver.js("wyRealName");
        assertNotNull(fragment("4"));
        WyMiddle.removeLoginView(false, null, "");
        AppDriver.js("wyLogout");
        // wyLogout ends the session immediately; a later wyLogin logs in again and answers the
        // same page.
        assertEquals("NativeAgent.OnLogOut(0)", lastEval());
        assertFalse(WyMiddle.sIsLoginSuccess);
        AppDriver.js("wyLogin");
        await(() -> page().getLastLoadedUrl().startsWith("javascript:wyLogin_Success_Callback"));
        assertEquals("javascript:wyLogin_Success_Callback('" + SdkConfig.uid + "','" + SdkConfig.token + "')", page().getLastLoadedUrl());
        AppDriver.url("wyapp://app_close");
    }

    @Test
    public void publicCallsOpenTheirScreensAndCloseThem() throws Exception {
        WySDK.mMiniGameListener = (json, ok) -> heard.add(json + " " + ok);
        // Before login the listener is answered at once with "0" and false, and no game opens.
        WyMiddle.showWyMiniGame(game, "g1");
        assertEquals("0 false", heard.get(0)); // not logged in
        login();
        WyMiddle.showWyMiniGame(game, "g1");
        AppDriver.idle(200);
        DialogFragment mini = (DialogFragment) fragment("miniGame");
        assertEquals(BASE + "/service?game=g1", page().getLastLoadedUrl());
        AppDriver.js("miniGameCompletion {\"score\":9}");
        // The completion JSON is passed on unchanged, together with true.
        assertEquals("{\"score\":9} true", heard.get(1));
        AppDriver.js("hideMiniGame");
        assertFalse(mini.getDialog().isShowing());

        WyMiddle.showVideo(game, "http://example.com/v.mp4");
        // The video screen is built from the intent showVideo started, so it receives the same URL
        // extra.
        ActivityController<WyVideoActivity> video = Robolectric.buildActivity(WyVideoActivity.class, started()).setup();
        assertEquals("http://example.com/v.mp4", shadowOf((VideoView) video.get().findViewById(res("wy_video_view", "id"))).getVideoURIString());
        video.get().findViewById(res("wy_video_close_iv", "id")).performClick();
        assertTrue(video.get().isFinishing());

        List<String> privacy = new ArrayList<>();
        WySDK.sCallBackListenerPrivacyPolicy = into(privacy);
        WyMiddle.showPrivacyPolicy(game, false);
        ActivityController<WyUserAgreementActivity> agreement = Robolectric.buildActivity(WyUserAgreementActivity.class, started()).setup();
        Spanned text = (Spanned) ((TextView) agreement.get().findViewById(res("wy_user_agreement_tv", "id"))).getText();
        assertEquals(1, text.getSpans(59, 65, UnderlineSpan.class).length);
        assertEquals(1, text.getSpans(66, 72, UnderlineSpan.class).length);
        agreement.get().findViewById(res("wy_privacy_policy_consent_btn", "id")).performClick();
        assertEquals("com.cocos.game.GameActivity", started().getComponent().getClassName());
        agreement.pause().stop().destroy();
        // The privacy listener's "ok" is checked only after the agreement activity has been torn
        // down.
        assertEquals(List.of("ok"), privacy);

        WyMiddle.initPermissionDialog(game, "1");
        AppDriver.idle(100);
        assertEquals(str("wy_test_evn_phone_permission"), ((TextView) AppDriver.find("wy_test_env_tv")).getText().toString());
        // A second call with the same argument leaves the permission text off the top window.
        WyMiddle.initPermissionDialog(game, "1");
        AppDriver.idle(100);
        assertFalse(AppDriver.texts(AppDriver.top()).contains(str("wy_test_evn_phone_permission")));

        WyMiddle.initTestFrame("0");
        AppDriver.idle(200);
        assertEquals(str("wy_test_evn_hide"), ((TextView) AppDriver.find("wy_test_env_tv")).getText().toString());
        // Five taps on the test-environment strip, followed by a second of clock time, leave no
        // TestDialogFrame open.
        for (int i = 0; i < 5; i++) AppDriver.find("wy_test_env_ll").performClick();
        advance(1000);
        assertNull(fragment("TestDialogFrame"));

        // The marquee's text is shown inside the game's own window; removeMarquee(true) takes it
        // out again.
        WyMiddle.initMarquee(game, "r1", "1", "0", "Server maintenance at 3:00", "#ff0000", "", "", "14", true, "", "1", "", "1");
        AppDriver.idle(100);
        assertTrue(AppDriver.texts(game.getWindow().getDecorView()).contains("Server maintenance at 3:00"));
        WyMiddle.removeMarquee(true);
        AppDriver.idle(100);
        assertFalse(AppDriver.texts(game.getWindow().getDecorView()).contains("Server maintenance at 3:00"));

        List<String> service = new ArrayList<>();
        WySDK.openLbService(game, false, into(service));
        // openLbService answers asynchronously once the service URL, carrying the uid, has been
        // opened.
        await(() -> !service.isEmpty());
        assertEquals(BASE + "/service?uid=" + SdkConfig.uid, started().getDataString());
        assertEquals(List.of("ok"), service);
    }

    @Test
    public void beforeLoginTheCentreRefusesAndRemovalNeedsTheServer() throws Exception {
        List<String> service = new ArrayList<>();
        WySDK.openLbService(game, false, into(service));
        // Before login the refusal is synchronous: the listener holds the login-first message
        // right after the call.
        assertEquals(List.of(str("wy_please_login_first")), service);
        WyMiddle.openUserCenterSidebar(BASE + "/center");
        AppDriver.idle(100);
        assertNull(fragment("center"));
        assertEquals(str("wy_please_login_first"), ShadowToast.getTextOfLatestToast());
        login();
        openSidebar();
        AppDriver.backend.stop(); // the server is gone: the session stays
        AppDriver.url("wyapp://account_remove");
        AppDriver.idle(1000);
        // Restarted on the port in BASE, so the teardown's logout and later steps reach the
        // backend again.
        AppDriver.backend = BackendServer.start(17021);
        // A failed removal leaves the session logged in and the sidebar open.
        assertTrue(WyMiddle.sIsLoginSuccess);
        assertNotNull(fragment("center"));
        AppDriver.url("wyapp://app_close");
    }

    @Test
    public void sidebarPageHearsCoinPayAndOtherSitesGoToTheBrowser() throws Exception {
        login();
        openSidebar();
        AppDriver.js("coinPay {\"order\":{\"item\":\"gem\",\"amount\":\"abc\"},\"user\":{\"id\":\"" + SdkConfig.uid + "\"}}");
        assertTrue(page().getLastLoadedUrl().startsWith("javascript:wyPay_Callback('"));
        drain();
        AppDriver.url("https://example.com/news");
        assertEquals("https://example.com/news", started().getDataString());
        assertTrue(page().getLastLoadedUrl().startsWith("javascript:wyPay_Callback('"));
        AppDriver.url(BASE + "/service?from=centre"); // the SDK's own pages stay in it
        assertEquals(BASE + "/service?from=centre", page().getLastLoadedUrl());
        WyMiddle.analysisUrl("wyapp://popup_web_view?url=" + BASE + "/offer");
        AppDriver.idle(200);
        AppDriver.url("http://example.org/");
        assertEquals("http://example.org/", started().getDataString());
        assertEquals(BASE + "/offer", page().getLastLoadedUrl());
        AppDriver.click("wy_mqtt_web_close");
        AppDriver.url("wyapp://app_close");
    }

    @Test
    public void payPopupAnswersAfterAPause() throws Exception {
        login();
        List<String> result = new ArrayList<>();
        WyMiddle.initPopupDialogFrame(game, 0, 0, BASE + "/offer", false, false, true, "0", true, "web_h5", into(result));
        AppDriver.idle(200);
        driver.app.pause().resume(); // the user visits the payment app and comes back
        AppDriver.url("wyapp://pay_cancel");
        // pay_cancel after the pause answers the popup's listener through onFail with an empty
        // message.
        assertEquals(List.of(""), result);
        assertNull(fragment("popup"));
    }

    @Test
    public void switchAfterLogoutAndLoginEndsTheSessionFirst() throws Exception {
        login();
        driver.call("LogOut");
        await(() -> lastEval().equals("NativeAgent.OnLogOut(0)"));
        login();
        WySDK.switchAccount();
        // switchAccount clears the session synchronously: right after the call the flag is false
        // and the uid reads "". The flag turns true again only when the new login answers.
        assertFalse(WyMiddle.sIsLoginSuccess); // until the new login answers
        assertEquals("", SdkConfig.uid);
        await(() -> WyMiddle.sIsLoginSuccess);
    }

    @Test
    public void ballStaysOnTheTurnedScreen() throws Exception {
        login();
        RuntimeEnvironment.setQualifiers("+land");
        driver.app.configurationChange();
        View menu = AppDriver.find("wy_center_menu_main_ly");
        touch(menu, MotionEvent.ACTION_DOWN, 10, 10);
        touch(menu, MotionEvent.ACTION_MOVE, 10, 1000);
        // In landscape a drag far below the screen stops the window's y at half of the height left
        // after 70 dp; for a real height of 800 px at density 1 that is (800 - 70) / 2 = 365.
        int lowest = (DeviceUtils.getRealHeight() - DeviceUtils.dpToPxInt(70)) / 2;
        assertEquals(lowest, ((DialogFragment) fragment("CenterDialogFrame")).getDialog().getWindow().getAttributes().y);
        touch(menu, MotionEvent.ACTION_UP, 10, 1000);
    }
}
