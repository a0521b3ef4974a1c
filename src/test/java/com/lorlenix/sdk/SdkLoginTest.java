/*
 * Drives the app from its start through AppDriver and checks login, role reports, logout and the
 * exit dialog as the game sees them. Each test starts the app, sends game commands with
 * driver.call and lets the looper and the backend run with AppDriver.idle. It then reads what the
 * SDK produced: scripts evaluated on the Cocos bridge, toasts, log lines, SdkConfig statics and
 * the accounts and reports stored by the backend. Since these statics outlive a test method, the
 * teardown resets what the tests change.
 */
package com.lorlenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import backend.BackendServer;

import com.cocos.game.MainAgent;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.api.listener.OnExitListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.ui.ActivityStack;
import com.pellalix.MainActivity;
import com.pellalix.start.AppDriver;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Login, role reports, logout and the exit dialog of the SDK as the game reaches them, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
    private final AppDriver driver = new AppDriver();

    /**
     * apiUrl is a static that two tests overwrite, so it is reset after every test before the
     * process ends, rather than left pointing at their addresses.
     */
    @After
    public void end() throws Exception {
        SdkConfig.apiUrl = "";
        AppDriver.endProcess();
    }

    /**
     * Keeps the bridge's evaluated scripts that begin with the prefix, in the order they ran; for
     * example, the prefix "NativeAgent.OnLogOut(0)" counts logout notices.
     */
    private static List<String> evals(String prefix) {
        List<String> out = new ArrayList<>();
        for (String e : CocosJavascriptJavaBridge.evaluated) if (e.startsWith(prefix)) out.add(e);
        return out;
    }

    /**
     * Requires exactly one OnLogin script and parses the text between its first and last single
     * quote, so NativeAgent.OnLogin('{"uid":"7"}') yields {"uid":"7"}. Using the last quote keeps
     * any quote inside the JSON.
     */
    private static JsonObject onLogin() {
        List<String> logins = evals("NativeAgent.OnLogin('");
        assertEquals(1, logins.size());
        String json = logins.get(0);
        return JsonParser.parseString(json.substring(json.indexOf('\'') + 1, json.lastIndexOf('\''))).getAsJsonObject();
    }

    /** The union id TapTap gives this device, for seeding its account at the backend. */
    private static String tapUnionId() {
        // The one-slot array lets the anonymous callback hand the id out. A failure or a cancel
        // leaves it null, and the callback is reached only once the looper idles for 50 ms.
        String[] union = new String[1];
        TapTapLogin.loginWithScopes(MainActivity.Get(), new String[]{"public_profile"}, new TapTapCallback<TapTapAccount>() {
            public void onSuccess(TapTapAccount account) {
                union[0] = account.getUnionId();
            }

            public void onFail(TapTapException e) {
            }

            public void onCancel() {
            }
        });
        AppDriver.idle(50);
        return union[0];
    }

    /** A TapTap account with phone and real name, so its login asks for neither; returns its uid. */
    private String loginSeeded() throws Exception {
        // The account is seeded with a phone and a name before Login is sent, so the login needs
        // no extra screen and OnLogin is expected within the 1.5 s idle.
        String uid = AppDriver.backend.seedTapAccount(tapUnionId(), "13800000000", "张三");
        driver.call("Login");
        AppDriver.idle(1500);
        return uid;
    }

    @Test
    public void loginEndsInOnLoginWithTheBackendsUidAndToken() throws Exception {
        driver.start();
        String uid = loginSeeded();
        JsonObject login = onLogin();
        assertEquals(uid, login.get("uid").getAsString());
        assertEquals(uid, login.get("accountId").getAsString());
        // The backend issues a 32-character token, and the SDK keeps that same token in
        // SdkConfig.token for its later calls.
        assertEquals(32, login.get("token").getAsString().length());
        assertEquals(login.get("token").getAsString(), SdkConfig.token);
        // The empty action type marks a login that needed no bind or real-name step; compare
        // "mobile&real_name" for a new account in the next test.
        assertEquals("", SdkConfig.loginActionType);

        // The SDK's own no-UI calls go with the login's session.
        String[] result = new String[1];
        // The listener is a static that must be in place before the call, because the no-UI result
        // arrives through it only after the idle.
        WySDK.sCallBackListenerRealNameNoUI = new CallBackListener<String>() {
            public void onSuccess(String s) {
                result[0] = s;
            }

            public void onFail(String msg) {
                result[0] = "fail: " + msg;
            }
        };
        WyMiddle.reportRealNameInfo("李四", "110101199003071234");
        AppDriver.idle(500);
        assertEquals("ok", result[0]);
        assertEquals("李四", AppDriver.backend.account(uid).get("real_name").getAsString());
    }

    @Test
    public void aLoginAskedBeforeInitSucceededStartsInitAndFollowsIt() throws Exception {
        // Nothing listens on port 1, so init fails with the network-error toast and its state
        // stays 0.
        SdkConfig.apiUrl = "http://127.0.0.1:1";
        SdkConfig.centerH5Url = "";
        driver.start();
        AppDriver.idle(500);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络异常，请检查网络后重试"));
        assertEquals(0, WyMiddle.getInitState());

        // The URL is fixed before Login, so the login restarts init itself; init reaches state 2
        // and derives centerH5Url as apiUrl plus "/center".
        SdkConfig.apiUrl = "http://127.0.0.1:" + AppDriver.backend.port();
        driver.call("Login");
        AppDriver.idle(1500);
        assertEquals(2, WyMiddle.getInitState());
        assertEquals(SdkConfig.apiUrl + "/center", SdkConfig.centerH5Url);
        // A new account still lacks phone and real name: the actions are kept, the login reports at once.
        assertNotNull(AppDriver.backend.account(onLogin().get("uid").getAsString()));
        assertEquals("mobile&real_name", SdkConfig.loginActionType);
    }

    @Test
    public void aLoginWithTheBackendDownFailsWithItsMessageAndALaterOneWorks() throws Exception {
        driver.start();
        int port = AppDriver.backend.port();
        // The port is kept so that a new server can be started on it later and the SDK's unchanged
        // URL reaches it again.
        AppDriver.backend.stop();
        driver.call("Login");
        AppDriver.idle(1500);
        assertTrue(evals("NativeAgent.OnLogin").isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainAgent-Log");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("网络异常，请检查网络后重试"));

        AppDriver.backend = BackendServer.start(port);
        driver.call("Login");
        AppDriver.idle(1500);
        assertNotNull(AppDriver.backend.account(onLogin().get("uid").getAsString()));
    }

    @Test
    public void behaveiousReportsTheRoleWhileLoggedIn() throws Exception {
        driver.start();
        String uid = loginSeeded();
        // Sets the role that every report must carry. Numbers such as serverId 2 and roleId 77
        // come back as the strings "2" and "77".
        driver.call("SetUserInfo {\"userId\":\"u9\",\"serverId\":2,\"serverName\":\"S2\",\"level\":5,\"roleName\":\"Hero\",\"roleId\":77}");
        for (String type : new String[]{"CreatRole", "EnterServer", "LevelUp", "RoleLogin", "RoleLogout"}) {
            driver.call("Behaveious {\"type\":\"" + type + "\",\"param\":[]}");
        }
        driver.call("Behaveious {\"type\":\"roleExtend\",\"param\":[{\"k\":\"vip\",\"v\":\"3\"}]}");
        AppDriver.idle(800);
        List<JsonObject> reports = AppDriver.backend.roleReports();
        // Six behaviour calls go out, and the backend is expected to hold exactly four reports.
        assertEquals(4, reports.size());
        for (JsonObject report : reports) {
            JsonObject role = report.getAsJsonObject("role");
            assertEquals("2", role.get("server").getAsString());
            assertEquals("S2", role.get("server_name").getAsString());
            assertEquals("5", role.get("level").getAsString());
            assertEquals("Hero", role.get("name").getAsString());
            assertEquals("77", role.get("id").getAsString());
            assertEquals(uid, report.getAsJsonObject("user").get("id").getAsString());
        }
        // the reports travel concurrently, so the roleExtend one is found by its content
        assertEquals(1, reports.stream().map(r -> r.getAsJsonObject("role").get("extend"))
                .filter(e -> e != null && e.isJsonObject() && e.getAsJsonObject().has("vip")
                        && "3".equals(e.getAsJsonObject().get("vip").getAsString())).count());

        // After LogOut, a behaviour is refused with the login-first toast and sends nothing, so
        // the count stays at four.
        driver.call("LogOut");
        driver.call("Behaveious {\"type\":\"LevelUp\",\"param\":[]}");
        AppDriver.idle(300);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(4, AppDriver.backend.roleReports().size());
    }

    @Test
    public void logOutTellsTheGameOnce() throws Exception {
        driver.start();
        loginSeeded();
        driver.call("LogOut");
        AppDriver.idle(300);
        assertEquals(1, evals("NativeAgent.OnLogOut(0)").size());
        assertEquals("", SdkConfig.token);
        assertEquals("账号已退出登录", ShadowToast.getTextOfLatestToast());

        // A second LogOut with no session sends no second OnLogOut; the count stays at one and the
        // toast asks the user to log in first.
        driver.call("LogOut");
        AppDriver.idle(300);
        assertEquals(1, evals("NativeAgent.OnLogOut(0)").size());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensTheExitDialogCancelStaysAndConfirmRunsTheExitPath() throws Exception {
        driver.start();
        // after login the user centre's ball (a window that takes no focus) is on top; the key goes past it to the game
        loginSeeded();
        AppDriver.back();
        assertEquals(1, evals("NativeAgent.Message('backPressed','')").size());
        assertTrue(AppDriver.texts(AppDriver.top()).contains("确定要退出游戏吗？"));
        // Compared by name prefix because the listener is a nested class of MainAgent, whose
        // binary name begins with MainAgent's.
        assertTrue(WySDK.sOnExitListener.getClass().getName().startsWith(MainAgent.class.getName()));
        assertSame(MainActivity.Get(), ActivityStack.getInstance().getTopActivity());

        AppDriver.click("wy_common_dialog_cancel");
        assertFalse(AppDriver.texts(AppDriver.top()).contains("确定要退出游戏吗？"));
        assertFalse(MainActivity.Get().isFinishing());

        // The game's listener ends the process (System.exit): a stand-in in its place records the call and stops there.
        AppDriver.idle(900);
        AppDriver.back();
        OnExitListener[] reached = new OnExitListener[1];
        // Swapped in after the dialog has opened, yet it is the one reached at the click. This
        // shows the dialog reads WySDK.sOnExitListener when Sure is pressed, not when the dialog
        // opens.
        WySDK.sOnExitListener = new OnExitListener() {
            public void onExit() {
                reached[0] = this;
                throw new IllegalStateException("exit");
            }
        };
        try {
            AppDriver.click("wy_common_dialog_sure");
        } catch (IllegalStateException expected) {
        }
        assertSame(WySDK.sOnExitListener, reached[0]);
        assertEquals(2, evals("NativeAgent.Message('backPressed','')").size());
    }

    @Test
    public void withoutAConfiguredChannelInitIsFalseAndLogOutAnswersAtOnce() throws Exception {
        // The application's metadata is changed in place, so the finally block restores
        // agent_class even when an assertion fails.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
        String configured = meta.getString("agent_class");
        meta.putString("agent_class", "no.such.Channel");
        try {
            driver.start();
            // With an unknown channel class, Init answers false and Login produces no OnLogin.
            // LogOut still tells the game exactly once.
            assertEquals(false, driver.call("Init"));
            driver.call("Login");
            driver.call("LogOut");
            AppDriver.idle(300);
            assertTrue(evals("NativeAgent.OnLogin").isEmpty());
            assertEquals(1, evals("NativeAgent.OnLogOut(0)").size());
        } finally {
            meta.putString("agent_class", configured);
        }
    }
}
