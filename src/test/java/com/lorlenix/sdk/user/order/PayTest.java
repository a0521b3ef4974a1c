/*
 * Drives the game's Mai command through the SDK's pay dialog from the app's start: login seeds a
 * backend account for the device, logs in and sets the role, mai issues the purchase, then the
 * tests tap buttons, feed URLs to the pay WebView through AppDriver.url and check fragments by
 * tag, the URL the WebView last loaded, started intents, toasts and the order ids the backend
 * recorded. Pay results reach the game as strings in CocosJavascriptJavaBridge.evaluated, and
 * maiChecks counts the mai_check message among them. end restores the TapTap payment limit,
 * because one test lowers this static limit.
 */
package com.lorlenix.sdk.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lorlenix.sdk.ui.JsBridge;
import com.pellalix.MainActivity;
import com.pellalix.start.AppDriver;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.core.TapTapSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/** J8: the game's Mai through WySDK's pay, from the app's start, against the backend and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The role SetUserInfo receives; one test sends it again without roleName to fail the
     * parameter check.
     */
    private static final String ROLE = "{\"userId\":\"u9\",\"serverId\":2,\"serverName\":\"S2\",\"level\":5,\"roleName\":\"Hero\",\"roleId\":77}";
    /**
     * Its moneyAmount 6 is what the dialog shows as ¥6.0 and on the continue button as 6.0.
     */
    private static final String MAI = "Mai {\"moneyAmount\":6,\"productId\":\"p1\",\"productName\":\"Gem\",\"orderId\":\"cp001\"}";
    /**
     * Evaluated when a pay ends; tests count it to tell whether and when the check was sent.
     */
    private static final String MAI_CHECK = "NativeAgent.Message('mai_check','1')";
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        driver = new AppDriver().start();
    }

    @After
    public void end() throws Exception {
        TapTapCompliance.setPaymentLimit(Integer.MAX_VALUE);
        AppDriver.endProcess();
    }

    /** The TapTap stand-in's account for this device gets a phone and a real name, so login asks for neither. */
    private void login() throws Exception {
        // The hex SHA-256 of "union:", the client id, ":" and the device's ANDROID_ID must equal
        // the id the login reports, else the seeded account is not the one used; each byte becomes
        // two lowercase hex digits, e.g. 10 gives 0a.
        String seed = "union:" + TapTapSdk.getSdkOptions().getClientId() + ":"
                + Settings.Secure.getString(MainActivity.Get().getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder unionId = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8))) {
            unionId.append(String.format("%02x", b));
        }
        AppDriver.backend.seedTapAccount(unionId.toString(), "13800000000", "Li Lei");
        driver.call("Login");
        // 1.5 s of idling lets the login's backend round trips end before the role is set.
        AppDriver.idle(1500);
        driver.call("SetUserInfo " + ROLE);
    }

    /** The game buys; a second later (the pay buttons take one tap a second) the dialog is up. */
    private void mai() throws Exception {
        driver.call(MAI);
        AppDriver.idle(1000);
    }

    private static boolean shown(String tag) {
        // A dialog counts as up while a fragment with its tag is still added.
        return MainActivity.Get().getFragmentManager().findFragmentByTag(tag) != null;
    }

    private static boolean payShown() {
        return shown("pay");
    }

    /** Polls and timers run on their own clocks: idles until the dialog with this tag is gone. */
    private static void awaitEnd(String tag) {
        // At most 150 rounds of 100 ms, 15 s in all, before the assertion names the tag still up.
        for (int i = 0; i < 150 && shown(tag); i++) AppDriver.idle(100);
        assertFalse("still up: " + tag, shown(tag));
    }

    private static List<String> evaluated() {
        return CocosJavascriptJavaBridge.evaluated;
    }

    private static int maiChecks() {
        return Collections.frequency(evaluated(), MAI_CHECK);
    }

    private static String payPage() {
        return shadowOf((WebView) AppDriver.find("wy_pay_wv")).getLastLoadedUrl();
    }

    private static String webPay(JsBridge bridge, WebView page, String amount) {
        // Calls the page bridge's pay with a full order in which only the amount varies, and
        // returns the URL last loaded into the page, where failure callbacks land.
        bridge.wyPay("{\"order\":{\"server\":\"2\",\"item\":\"Gem\",\"item_id\":\"p1\",\"role_id\":\"77\",\"role_level\":\"5\","
                + "\"role_name\":\"Hero\",\"cp_order_id\":\"c1\",\"amount\":\"" + amount + "\"},\"user\":{\"id\":\"100001\"}}");
        AppDriver.idle(300);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void maiShowsTheBackendsOrderAndEndsUnpaidUntilTheOrderIsPaid() throws Exception {
        login();
        mai();
        List<String> texts = AppDriver.texts(AppDriver.top());
        // The dialog must show the price, both method labels and the continue label.
        assertTrue(texts.toString(), texts.containsAll(List.of("¥6.0", "网页支付", "浏览器支付", "继续支付 6.0")));
        AppDriver.click("wy_continue_pay_btn");
        assertEquals("http://127.0.0.1:17021/pay?order_id=" + AppDriver.backend.orderIds().get(0), payPage());
        // Returning and choosing cancel closes the dialog without a mai_check; it only comes once
        // the activity is paused and resumed.
        AppDriver.url("wyapp://return_game");
        AppDriver.click("wy_already_cancel_pay_tv");
        awaitEnd("pay");
        assertEquals(0, maiChecks());
        driver.app.pause().resume();
        AppDriver.idle(100);
        assertEquals(1, maiChecks());

        mai();
        AppDriver.click("wy_continue_pay_btn");
        // The order id is cut after "order_id=", nine characters, and marked paid before the
        // return.
        AppDriver.backend.markPaid(payPage().substring(payPage().indexOf("order_id=") + 9));
        AppDriver.url("wyapp://return_game");
        AppDriver.click("wy_already_complete_pay_tv");
        awaitEnd("pay");
        // With the order paid, mai_check comes right away as the last evaluated string, two in
        // all.
        assertEquals(MAI_CHECK, evaluated().get(evaluated().size() - 1));
        assertEquals(2, maiChecks());
    }

    @Test
    public void loginAmountRoleAndPaymentLimitAreCheckedBeforeAnyOrder() throws Exception {
        // Without a login the order is refused with a toast and no dialog.
        driver.call("SetUserInfo " + ROLE);
        driver.call(MAI);
        AppDriver.idle(300);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(payShown());

        login();
        WebView page = new WebView(MainActivity.Get());
        JsBridge bridge = new JsBridge(MainActivity.Get(), page);
        // An empty and a non-numeric amount are refused with the value echoed; with the payment
        // limit lowered to 500, even the amount 6 fails.
        assertEquals("javascript:wyPay_Fail_Callback('支付参数不完整msg:This order amount parameter is abnormal:')", webPay(bridge, page, ""));
        assertEquals("javascript:wyPay_Fail_Callback('支付参数不完整msg:This order amount parameter is abnormal:6a')", webPay(bridge, page, "6a"));
        TapTapCompliance.setPaymentLimit(500);
        assertEquals("javascript:wyPay_Fail_Callback('支付失败')", webPay(bridge, page, "6"));
        assertFalse(payShown());
        TapTapCompliance.setPaymentLimit(Integer.MAX_VALUE);

        // A role without roleName fails the parameter check before any order exists, so the
        // backend records no order id.
        driver.call("SetUserInfo {\"userId\":\"u9\",\"serverId\":2,\"serverName\":\"S2\",\"level\":5,\"roleId\":77}");
        driver.call(MAI);
        AppDriver.idle(1000);
        assertFalse(payShown());
        assertTrue(AppDriver.texts(AppDriver.top()).get(0).startsWith("支付参数不完整,msg:uid:"));
        assertEquals(List.of(), AppDriver.backend.orderIds());
    }

    @Test
    public void theOrdersPopupGoesOnToThePayPageOrCancelsThePay() throws Exception {
        login();
        // The backend now answers with an offer page before the pay page: pay_continue closes the
        // popup and loads the pay page, pay_cancel closes the pay without a mai_check.
        AppDriver.backend.offerPopupBeforePay();
        mai();
        AppDriver.click("wy_continue_pay_btn");
        assertTrue(AppDriver.page(), AppDriver.page().startsWith("page: http://127.0.0.1:17021/offer?order_id=WY"));
        AppDriver.url("wyapp://pay_continue");
        awaitEnd("popup");
        assertTrue(payPage(), payPage().startsWith("http://127.0.0.1:17021/pay?order_id=WY"));

        mai();
        AppDriver.click("wy_continue_pay_btn");
        AppDriver.url("wyapp://pay_cancel");
        assertFalse(payShown());
        assertEquals(0, maiChecks());
    }

    @Test
    public void payAppsAndTheBrowserMethodLeaveTheApp() throws Exception {
        login();
        Application app = MainActivity.Get().getApplication();
        mai();
        AppDriver.click("wy_continue_pay_btn");
        // A weixin URL in the page starts an activity with that URL as its data.
        AppDriver.url("weixin://wap/pay?prepayid=1");
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(app).getNextStartedActivity().getDataString());
        AppDriver.click("wy_already_cancel_pay_tv");
        awaitEnd("pay");

        // With checkActivities on, Robolectric throws for an intent no activity handles, so the
        // same URL ends in the not-installed toast and closes the dialog.
        shadowOf(app).checkActivities(true);
        mai();
        AppDriver.click("wy_continue_pay_btn");
        AppDriver.url("weixin://wap/pay?prepayid=2");
        assertEquals("请检查是否已安装对应客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(payShown());
        shadowOf(app).checkActivities(false);

        mai();
        ListView methods = (ListView) AppDriver.find("wy_pay_list_view");
        // Tapping the second method row selects the browser method: continue starts one VIEW
        // intent with the pay URL and closes the dialog.
        View second = methods.getChildAt(1);
        second.findViewById(second.getResources().getIdentifier("wy_pay_main_ry", "id", second.getContext().getPackageName())).performClick();
        AppDriver.click("wy_continue_pay_btn");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://127.0.0.1:17021/pay?order_id=WY"));
        assertFalse(payShown());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backFromThePayPageThePickerOpensItAgainOrCancelsThePay() throws Exception {
        login();
        mai();
        AppDriver.click("wy_continue_pay_btn");
        // Back from the pay page returns to the method picker; the 1 s idle lets the
        // one-tap-a-second limit pass before continue is tapped again.
        AppDriver.click("wy_back_iv");
        AppDriver.idle(1000);
        AppDriver.click("wy_continue_pay_btn");
        assertTrue(payPage().startsWith("http://127.0.0.1:17021/pay?order_id=WY"));
        AppDriver.click("wy_back_iv");
        AppDriver.idle(1000);
        // Closing the picker cancels the pay, and the dialog must go.
        AppDriver.click("wy_close_pay_iv");
        awaitEnd("pay");
    }
}
