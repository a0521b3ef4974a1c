/*
 * Drives the SDK's account screens from the app's start under Robolectric: each test starts the
 * app through AppDriver, calls game commands such as Login, opens LoginViewDialogFrame or a
 * WyMiddle fragment and taps views by resource id name, then checks toasts, the strings evaluated
 * into CocosJavascriptJavaBridge.evaluated and the accounts AppDriver.backend holds. Backend
 * answers arrive on the main looper, so steps wait through await, which idles it in 50 ms steps,
 * instead of asserting at once. The helpers build on each other: tap waits for shown, toastOf
 * resets the toast record before tapping, and sms types the phone and then reads the code the
 * backend recorded. start must clear the SDK's static state before Init, because that state
 * survives between test methods.
 */
package com.lorlenix.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WySDK;
import com.lorlenix.sdk.api.info.RealNameInfo;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.db.AccountCursor;
import com.lorlenix.sdk.db.AccountDb;
import com.lorlenix.sdk.user.login.LoginViewDialogFrame;
import com.lorlenix.sdk.user.login.fast.FastLoginManager;
import com.lorlenix.sdk.user.login.fast.OneKeyLoginHelper;
import com.lorlenix.sdk.utils.Md5Utils;
import com.pellalix.MainActivity;
import com.pellalix.start.AppDriver;
import com.taptap.sdk.login.TapTapLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Bind phone, real name, change password and the SDK's login dialog, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String PHONE = "13912345678";
    /**
     * Set anew for each test by start; end ends the process through AppDriver.endProcess.
     */
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        // The app must be running before the SDK's statics are reset and Init is called.
        driver = new AppDriver().start();
        // the SDK's statics outlive a test method: its account store, a dialog opened through show(), the flags
        AccountDb.deleteAccounts(null, null);
        // Clears the private static field instance by reflection, so a frame from an earlier test,
        // tied to that test's activity, is not reused by openDialog.
        Field dialog = LoginViewDialogFrame.class.getDeclaredField("instance");
        dialog.setAccessible(true);
        dialog.set(null, null);
        // The agreement tick is reset because the phone-login test expects its first method tap,
        // with the agreement unticked, to give only the agreement toast.
        WyMiddle.sIsLogout = false;
        SdkConfig.isAgreementChecked = false;
        // Init comes last, so it starts from the cleared store and flags.
        driver.call("Init");
    }

    @After
    public void end() throws Exception {
        // Logs out only after a successful login, so the static login state does not reach the
        // next test; the 200 ms idle lets the logout's posted work run before the process ends.
        if (WyMiddle.sIsLoginSuccess) driver.call("LogOut");
        AppDriver.idle(200);
        AppDriver.endProcess();
    }

    /**
     * Filters every string evaluated so far by prefix, keeping evaluation order; nothing in this
     * class clears the list, so OnLogin counts include every login of the test.
     */
    private static List<String> evals(String prefix) {
        List<String> out = new ArrayList<>();
        for (String e : CocosJavascriptJavaBridge.evaluated) if (e.startsWith(prefix)) out.add(e);
        return out;
    }

    private static String uidOf(String onLogin) {
        // The JSON is taken between the first and the last single quote of the call, so for
        // NativeAgent.OnLogin('{...}') the object's uid field is returned as a string.
        String json = onLogin.substring(onLogin.indexOf('\'') + 1, onLogin.lastIndexOf('\''));
        return JsonParser.parseString(json).getAsJsonObject().get("uid").getAsString();
    }

    /** Runs the main looper until the condition holds, at most 5 s: the backend's answers arrive on it. */
    private static void await(BooleanSupplier done) {
        // 100 rounds of 50 ms cap the wait at 5 s; a timeout returns silently, and the assertion
        // or find that follows is what fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppDriver.idle(50);
    }

    private static boolean shown(String idName) {
        // An IllegalArgumentException from find counts as not shown, so a screen still being built
        // only keeps the wait going.
        try {
            return AppDriver.find(idName).isShown();
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Clicks the view once it is on screen. */
    private static void tap(String idName) {
        await(() -> shown(idName));
        AppDriver.click(idName);
    }

    /** Clicks and returns the toast that follows. */
    private static String toastOf(String idName) {
        // The reset keeps a toast from an earlier step from ending the wait; the result is null if
        // no toast came within 5 s.
        ShadowToast.reset();
        tap(idName);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The game's Login (TapTap, then the backend); returns the uid OnLogin gave. */
    private String gameLogin() throws Exception {
        // Reads the first OnLogin, so it only gives the right uid as the test's first login; later
        // logins are read with onLoginAfter.
        driver.call("Login");
        await(() -> !evals("NativeAgent.OnLogin(").isEmpty());
        return uidOf(evals("NativeAgent.OnLogin(").get(0));
    }

    /**
     * earlier is the number of OnLogin calls before; the size assertion also proves exactly one
     * more came, e.g. earlier 1 waits for a second call and returns the uid at index 1.
     */
    private static String onLoginAfter(int earlier) {
        await(() -> evals("NativeAgent.OnLogin(").size() > earlier);
        List<String> logins = evals("NativeAgent.OnLogin(");
        assertEquals(earlier + 1, logins.size());
        return uidOf(logins.get(earlier));
    }

    private static void openDialog(String type) {
        // The tests pass "0" for the dialog over no stored account or a token check, and "1" for
        // switching account; the 300 ms idle lets its first screen be built.
        LoginViewDialogFrame.getInstance().show(MainActivity.Get(), type, true);
        AppDriver.idle(300);
    }

    private static String text(String idName) {
        return ((TextView) AppDriver.find(idName)).getText().toString();
    }

    /** Asks for an SMS code for the phone typed in; returns the code the backend sent. */
    private static String sms(String phone) {
        // The confirmation toast is asserted first, so a failed request stops the test here
        // instead of reading a code that was never sent.
        AppDriver.type("wy_phone_num_et", phone);
        assertEquals("验证码已发送", toastOf("wy_get_verification_code_btn"));
        return AppDriver.backend.lastSmsCode(phone);
    }

    /** The views of the window in layout order: a screen added over another comes after it. */
    private static List<View> views(View v, List<View> out) {
        // Depth-first with a parent before its children in index order, so the views of the last
        // screen added over another come last.
        out.add(v);
        for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) views(((ViewGroup) v).getChildAt(c), out);
        return out;
    }

    private static int id(String idName) {
        // Looks the name up in the top window's package; getIdentifier gives 0 for an unknown
        // name, which matches no view.
        View root = AppDriver.top();
        return root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
    }

    /** Taps the icon of the first-login method with this label. */
    private static void tapMethod(String label) {
        // Every method entry shares the ids wy_login_method_tv and wy_login_method_iv, so the
        // label picks the entry and the click goes to the icon under the same parent; the loop has
        // no break, so every entry with that label is clicked.
        for (View v : views(AppDriver.find("wy_login_method_tv").getRootView(), new ArrayList<>())) {
            if (v.getId() == id("wy_login_method_tv") && label.equals(((TextView) v).getText().toString())) {
                ((View) v.getParent()).findViewById(id("wy_login_method_iv")).performClick();
            }
        }
        AppDriver.idle(300);
    }

    /** Types into the last field with this id: the one of the screen added over another. */
    private static void typeTop(String idName, String text) {
        EditText last = null;
        // The last match in layout order is the field of the screen on top; with no match, last
        // stays null and setText throws.
        for (View v : views(AppDriver.top(), new ArrayList<>())) if (v.getId() == id(idName)) last = (EditText) v;
        last.setText(text);
    }

    @Test
    public void aLoginWithoutPhoneAsksToBindOneAndOnLoginFollowsTheBinding() throws Exception {
        // The seeded TapTap account has no phone, so the dialog's token check asks to bind one.
        String uid = gameLogin();
        AppDriver.backend.seedTapAccount(TapTapLogin.getCurrentTapAccount().getUnionId(), null, "张三");
        openDialog("0"); // the stored account's token is checked; the answer asks for a phone
        tap("wy_bind_phone_btn");
        // Finish is tried before any input, then with only the phone, so that each missing field
        // is rejected in turn.
        assertEquals("请输入正确的手机号", toastOf("wy_finish_btn"));
        String code = sms(PHONE);
        assertEquals("请输入验证码", toastOf("wy_finish_btn"));
        AppDriver.type("wy_verification_code_et", code);
        tap("wy_finish_btn");
        // The binding logs the same account in again, so the second OnLogin carries the uid of the
        // game's login.
        assertEquals(uid, onLoginAfter(1));
        assertEquals(PHONE, AppDriver.backend.account(uid).get("phone").getAsString());
    }

    @Test
    public void realNameSendsTheNameAndIdCardTyped() throws Exception {
        String uid = gameLogin();
        // Collects what onSuccess gets, so the last assertion shows the listener ran exactly once.
        List<RealNameInfo> verified = new ArrayList<>();
        WySDK.realName(new CallBackListener<RealNameInfo>() {
            public void onSuccess(RealNameInfo info) {
                verified.add(info);
            }

            public void onFail(String msg) {
            }
        });
        await(() -> shown("wy_real_name_et"));
        AppDriver.type("wy_real_name_et", "张三");
        // An id-card number that is too short is rejected before the full 18-character one is
        // accepted.
        AppDriver.type("wy_real_id_card_et", "1101051949");
        assertEquals("请输入正确的姓名和身份证号", toastOf("wy_finish_btn"));
        AppDriver.type("wy_real_id_card_et", "11010519491231002X");
        assertEquals("实名认证成功", toastOf("wy_finish_btn"));
        JsonObject account = AppDriver.backend.account(uid);
        assertEquals("张三", account.get("real_name").getAsString());
        assertEquals("11010519491231002X", account.get("id_card").getAsString());
        assertEquals(1, verified.size());
    }

    @Test
    public void changePasswordChangesTheBackendsAndTheStoredPassword() throws Exception {
        openDialog("0"); // no account stored: the first-login screen
        tap("wy_user_privacy_select_iv");
        tapMethod("账号登录");
        tap("wy_register_account_tv");
        AppDriver.type("wy_account_et", "player01");
        AppDriver.type("wy_pwd_et", "secret123");
        tap("wy_register_or_login_btn");
        tap("wy_continue_login_btn"); // no phone: asked, skipped; no real name: asked next
        tap("wy_close_real_name_btn");
        // Read once the register-and-login flow and the real-name prompt have finished.
        String uid = SdkConfig.uid;
        LoginViewDialogFrame.getInstance().onRemove(); // opened outside WyMiddle, so removeLoginView leaves it up

        // The screen shows the stored account's name, so it relies on the registration above
        // having stored it.
        WyMiddle.showChangePwdFragment(false);
        await(() -> shown("wy_account_tv"));
        assertEquals("player01", text("wy_account_tv"));
        AppDriver.type("wy_old_pwd_tv", "secret123");
        // A new password that is too short is rejected first, then a wrong old password, before
        // the right pair goes through.
        AppDriver.type("wy_new_pwd_tv", "short");
        assertEquals("密码长度为6到16位", toastOf("wy_finish_btn"));
        AppDriver.type("wy_old_pwd_tv", "wrongpass");
        AppDriver.type("wy_new_pwd_tv", "newpass456");
        assertEquals("the old password is wrong", toastOf("wy_finish_btn"));
        AppDriver.type("wy_old_pwd_tv", "secret123");
        tap("wy_finish_btn");
        await(() -> !evals("NativeAgent.OnLogOut(0)").isEmpty()); // changed: the game is logged out
        // The backend and the local account store must both hold the MD5 of the new password;
        // start emptied the store, so its first row is the account registered here.
        assertEquals(Md5Utils.md5("newpass456"), AppDriver.backend.account(uid).get("password").getAsString());
        AccountCursor stored = new AccountCursor(AccountDb.queryAccounts());
        stored.moveToFirst();
        assertEquals(Md5Utils.md5("newpass456"), stored.getUserInfo().getPwd());
        stored.close();
    }

    @Test
    public void loginDialogLogsInWithPhoneAndSmsCodeOnceTheAgreementIsTicked() throws Exception {
        // A TapTap login comes first, so the phone login below must produce another uid.
        String tapUid = gameLogin();
        openDialog("1"); // switch account: the stored account, or another way
        tap("wy_other_login_way_iv");
        tapMethod("手机登录");
        // tapMethod has already idled, so the latest toast is read directly: before the agreement
        // is ticked the method only gives this toast.
        assertEquals("请先阅读并勾选用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        tap("wy_user_agreement_select_tv");
        // The agreement page must open with text; back then returns to the method list.
        assertFalse(text("wy_user_agreement_tv").isEmpty());
        tap("wy_back_login_btn");
        tap("wy_user_privacy_select_iv");
        tapMethod("手机登录");
        assertEquals("请输入正确的手机号", toastOf("wy_get_verification_code_btn"));
        String code = sms(PHONE);
        assertEquals("请输入验证码", toastOf("wy_login_btn"));
        AppDriver.type("wy_verification_code_et", code);
        tap("wy_login_btn");
        tap("wy_close_real_name_btn"); // the new account has no real name: asked, skipped
        // One OnLogin came from gameLogin, so this is the phone account's.
        String uid = onLoginAfter(1);
        assertNotEquals(tapUid, uid);
        assertEquals(PHONE, AppDriver.backend.account(uid).get("phone").getAsString());
    }

    @Test
    public void visitorLoginShowsTheNewAccountWithItsPasswordThenLogsIn() throws Exception {
        openDialog("0");
        tap("wy_user_privacy_select_iv");
        tapMethod("游客登录");
        // The password is generated through the backend, so the wait is for its text, not only for
        // the view.
        await(() -> text("wy_pwd_tv").length() > 0);
        String name = text("xx_account_tv");
        String pwd = text("wy_pwd_tv");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the "entering the game" countdown
        tap("wy_continue_login_btn");
        tap("wy_close_real_name_btn");
        assertTrue(WyMiddle.sIsLoginSuccess);
        JsonObject account = AppDriver.backend.account(SdkConfig.uid);
        // The shown name and password must be the backend's, the password stored as its MD5.
        assertEquals(name, account.get("name").getAsString());
        assertEquals(Md5Utils.md5(pwd), account.get("password").getAsString());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheBoundPhoneAndTheAccountLogsInWithTheNewOne() throws Exception {
        String uid = gameLogin();
        WyMiddle.showBindMobileFragment(false); // as the user centre does, for the logged-in account
        await(() -> shown("wy_phone_num_et"));
        // sms runs first, typing the phone and requesting the code, before the code field is
        // filled.
        AppDriver.type("wy_verification_code_et", sms(PHONE));
        tap("wy_finish_btn");
        tap("wy_close_real_name_btn"); // the login's actions also asked for a real name
        assertEquals(PHONE, AppDriver.backend.account(uid).get("phone").getAsString());

        openDialog("1");
        tap("wy_other_login_way_iv");
        tap("wy_user_privacy_select_iv");
        tapMethod("账号登录");
        tap("wy_forget_pwd_tv");
        String code = sms(PHONE);
        assertEquals("请输入验证码", toastOf("wy_finish_btn"));
        AppDriver.type("wy_verification_code_et", code);
        // The reset screen is added over the login screen and both hold a wy_pwd_et, so typeTop
        // writes into the reset screen's field.
        typeTop("wy_pwd_et", "newpass456");
        assertEquals("密码修改成功", toastOf("wy_finish_btn"));
        // The reset screen names the account; returning must put that name into the login form.
        String name = text("wy_account_tv");
        tap("wy_return_login_btn");
        assertEquals(name, text("wy_account_et"));
        AppDriver.type("wy_pwd_et", "newpass456");
        tap("wy_register_or_login_btn");
        tap("wy_close_real_name_btn");
        // Asserting exactly two OnLogin calls also shows that the bind from the user centre
        // emitted none.
        assertEquals(uid, onLoginAfter(1));
    }

    @Test
    public void theLoginDialogRecreatedWithItsActivityOpensItsScreenAgainAndLogsIn() throws Exception {
        openDialog("0");
        // Recreating the activity rebuilds the window; the visitor flow below must still work in
        // the new one.
        driver.app.recreate();
        AppDriver.idle(300);
        tap("wy_user_privacy_select_iv");
        tapMethod("游客登录");
        await(() -> shown("wy_pwd_tv") && text("wy_pwd_tv").length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        tap("wy_continue_login_btn");
        tap("wy_close_real_name_btn");
        assertTrue(WyMiddle.sIsLoginSuccess);
    }

    @Test
    public void theAgreementPageFollowsLinksToTheSdksOwnSitesOnly() throws Exception {
        // The agreement is placed on the SDK's API host, so the page starts on an allowed site.
        SdkConfig.agreementUrl = SdkConfig.apiUrl + "/agreement";
        openDialog("0");
        tap("wy_user_agreement_select_tv");
        assertEquals("page: " + SdkConfig.agreementUrl, AppDriver.page());
        AppDriver.url(SdkConfig.apiUrl + "/privacy");
        assertEquals("page: " + SdkConfig.apiUrl + "/privacy", AppDriver.page());
        // A link to another host must leave the page where it was.
        AppDriver.url("https://example.com/other");
        assertEquals("page: " + SdkConfig.apiUrl + "/privacy", AppDriver.page());
    }

    /** The row of the account list's popup that shows this account. */
    private static View popupRow(String account) {
        // The popup is checked in every window, as it is not inside the dialog's view tree; the
        // parent of the matching name is the row, which also holds the clear button.
        for (View root : AppDriver.windows()) {
            for (View v : views(root, new ArrayList<>())) {
                if (v.getId() == id("wy_existing_account_tv") && account.equals(((TextView) v).getText().toString())) return (View) v.getParent();
            }
        }
        throw new IllegalArgumentException("no row " + account);
    }

    @Test
    public void deletingTheSelectedAccountInTheListSelectsTheFirstOneLeft() throws Exception {
        AccountDb.saveAccount("7002", "older02", Md5Utils.md5("pwd"), "t2", "", "");
        // The 5 ms sleep gives the two saves different times, so newer01 is the later one and is
        // the one selected when the dialog opens.
        Thread.sleep(5);
        AccountDb.saveAccount("7001", "newer01", Md5Utils.md5("pwd"), "t1", "", "");
        openDialog("1");
        assertEquals("newer01", text("xx_account_tv"));
        tap("wy_switch_account_ll");
        popupRow("older02").performClick();
        assertEquals("older02", text("xx_account_tv"));
        tap("wy_switch_account_ll");
        // Deleting the selected row must select the first account left, newer01.
        popupRow("older02").findViewById(id("wy_clear_btn")).performClick();
        AppDriver.idle(200);
        assertEquals("newer01", text("xx_account_tv"));
    }

    @Test
    public void theOneClickLoginsLoadingClosesWhenTheCarrierAnswers() throws Exception {
        // Three logins open a loading dialog each, two through the same helper; after the idle
        // none of them may still be showing.
        OneKeyLoginHelper.getInstance().startLogin(MainActivity.Get(), null);
        OneKeyLoginHelper.getInstance().startLogin(MainActivity.Get(), null);
        FastLoginManager.getInstance().init(null);
        FastLoginManager.getInstance().startLogin(MainActivity.Get(), null);
        AppDriver.idle(300);
        List<Dialog> loading = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) loading.add(d);
        assertEquals(3, loading.size());
        for (Dialog d : loading) assertFalse(d.isShowing());
    }
}
