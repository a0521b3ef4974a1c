/*
 * Runs the app under Robolectric the way the engine and a user would, and checks what each bridge
 * call leaves behind. Before each test, AppDriver resets the process-wide statics, runs the splash
 * until it launches AppActivity, and leaves the loading bar on screen. Each test then sends script
 * lines to MainActivity or nativeaccess statics and inspects views, the clipboard, started
 * intents, the vibrator, dialogs, media-store files, or the scripts recorded in
 * CocosJavascriptJavaBridge.evaluated. Native graphics mode gives real PNG encoding and decoding,
 * so a saved image can be compared pixel for pixel.
 */
package com.pellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.R;
import com.pellalix.nativeaccess.AudioRecorder;
import com.pellalix.nativeaccess.ImagePicker;
import com.pellalix.nativeaccess.SoundTool;
import com.pellalix.start.AppDriver;
import com.pellalix.start.MediaDevice;
import com.pellalix.start.MediaStoreDevice;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/** The game bridge as the engine calls it, from the app's start (with the start's real image decoding). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBridgeTest {
    /**
     * A new driver is made for each test; tests reach its app controller to recreate the activity.
     */
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        // After this returns, MainActivity.Get() is the AppActivity and the engine has not yet
        // said the load is complete.
        driver = new AppDriver().start();
    }

    @After
    public void end() throws Exception {
        // This stops the old activity's loading-bar timer, so it cannot fire into the next test's
        // fresh statics.
        AppDriver.endProcess();
    }

    private String lastEval() {
        // evaluated holds every script handed to the engine in order, so the last entry is the
        // most recent one; it throws if nothing was evaluated yet.
        return CocosJavascriptJavaBridge.evaluated.get(CocosJavascriptJavaBridge.evaluated.size() - 1);
    }

    @Test
    public void startShowsAppActivityWithTheLoadingBarAndReadsPackageInfo() {
        assertTrue(MainActivity.Get() instanceof AppActivity);
        assertNotNull(AppDriver.find("pb_pro"));
        // Package info is read during start, so it is already there without any bridge call.
        assertEquals("1", Accessor.GetPkgData().pkg);
    }

    @Test
    public void loadingBarTakesTheGameTextsAndGoesAwayOnLoadComplete() throws Exception {
        // The msg value is itself a JSON string, so its quotes are escaped twice: the outer parse
        // yields {"speed":"1MB/s","title":"Loading","proText":"50%","pro":0.5} for the handler to
        // parse again.
        driver.call("OnMessage {\"type\":\"setProTipText2\",\"msg\":\"{\\\"speed\\\":\\\"1MB/s\\\",\\\"title\\\":\\\"Loading\\\",\\\"proText\\\":\\\"50%\\\",\\\"pro\\\":0.5}\"}");
        // The texts are set through a post to the UI thread, so the looper must run before the
        // views are read.
        AppDriver.idle(100);
        assertEquals("Loading", ((TextView) AppDriver.find("pb_tip")).getText().toString());
        assertEquals("1MB/s", ((TextView) AppDriver.find("pb_speed")).getText().toString());
        driver.call("LoadComplete");
        // The bar comes down some time after LoadComplete, so 1.5 s of looper time is allowed
        // before looking.
        AppDriver.idle(1500);
        try {
            // find throws IllegalArgumentException when no shown window holds the id, so reaching
            // the catch is the pass.
            AppDriver.find("pb_pro");
            throw new AssertionError("the loading bar is still up");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void initIsTrueWithTheConfiguredChannel() throws Exception {
        // call returns the boxed result, so this compares Boolean.TRUE with the returned object.
        assertEquals(true, driver.call("Init"));
    }

    @Test
    public void pkgDataCarriesLanguageAndApplicationId() throws Exception {
        JsonObject pkg = JsonParser.parseString((String) driver.call("GetPkgData")).getAsJsonObject();
        assertEquals("com.pellalix.channelagent", pkg.get("applicationId").getAsString());
        assertFalse(pkg.get("language").getAsString().isEmpty());
        // inseid is expected to be 0 on a fresh start.
        assertEquals(0, pkg.get("inseid").getAsInt());
    }

    @Test
    public void setUserInfoKeepsTheRoleAndSetsTheCrashReportUser() throws Exception {
        // roleId arrives as the JSON number 77 and is expected to be kept as the string "77";
        // userId also becomes the crash report's user.
        driver.call("SetUserInfo {\"userId\":\"u9\",\"serverId\":2,\"serverName\":\"S2\",\"level\":5,\"roleName\":\"Hero\",\"roleId\":77}");
        assertEquals("77", Accessor.GetUserInfo().roleId);
        assertEquals("u9", CrashReport.getUserId());
    }

    @Test
    public void copyTextFillsTheClipboard() throws Exception {
        // call splits only at the first space and CopyText takes one argument, so "hello game"
        // reaches it whole, space included.
        driver.call("CopyText hello game");
        AppDriver.idle(100);
        ClipboardManager clipboard = (ClipboardManager) MainActivity.Get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello game", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void onMessageOpensUrlsVibratesAndAsksBeforeRestart() throws Exception {
        driver.call("OnMessage {\"type\":\"OpenUrl\",\"msg\":\"https://example.org/a\"}");
        AppDriver.idle(100);
        // getNextStartedActivity takes the oldest intent off the shadow's queue, which here is the
        // one the OpenUrl message started.
        Intent open = shadowOf(MainActivity.Get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/a", open.getDataString());

        driver.call("OnMessage {\"type\":\"vibrateShort\",\"msg\":\"{\\\"duration\\\":40,\\\"amplitude\\\":128}\"}");
        AppDriver.idle(100);
        Vibrator vibrator = (Vibrator) MainActivity.Get().getSystemService(Context.VIBRATOR_SERVICE);
        // The duration from the inner JSON reaches the vibrator; the amplitude is not checked.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());

        driver.call("OnMessage {\"type\":\"reStartGame\",\"msg\":\"Restart now?\"}");
        AppDriver.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The restart message becomes the dialog's title, and the dialog waits for an answer
        // instead of restarting.
        assertEquals("Restart now?", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void joinQqGroupWithoutQqShowsItsToast() throws Exception {
        // With activity checking on, startActivity throws when nothing can handle the intent, so
        // the app takes its no-handler path and shows the toast checked below.
        shadowOf(MainActivity.Get().getApplication()).checkActivities(true);
        driver.call("OnMessage {\"type\":\"joinQQGroup\",\"msg\":\"abc\"}");
        AppDriver.idle(100);
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveCabinStoresThePngInPictures() throws Exception {
        // A 4×4 solid red bitmap is small enough to send inline, and PNG is lossless, so the saved
        // file must decode to exactly the same pixels.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The file list is static and survives across tests, so it is cleared to make this save
        // index 0.
        MediaStoreDevice.files.clear();
        // NO_WRAP keeps line breaks out of the Base64 text, which would otherwise break the JSON
        // string.
        driver.call("OnMessage {\"type\":\"saveCabin\",\"msg\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
        // This is checked right after the call with no idling, so the insert and write must finish
        // within the call.
        assertEquals(1, MediaStoreDevice.files.size());
        // MediaStoreDevice builds the path from RELATIVE_PATH and DISPLAY_NAME and adds ".png", so
        // the app is expected to use the relative path Pictures/Screenshots and the name test.
        assertTrue(MediaStoreDevice.files.get(0).getPath().endsWith("Pictures/Screenshots/test.png"));
        Bitmap saved = BitmapFactory.decodeFile(MediaStoreDevice.files.get(0).getPath());
        assertTrue(bitmap.sameAs(saved));
    }

    @Test
    public void messagesToTheGameAreEscaped() {
        // The Java strings hold a single quote, a real newline and a trailing backslash; the
        // expected script escapes each one, giving \' for the quote, \n for the newline and \\ for
        // the backslash, inside single-quoted arguments.
        Accessor.Message("a'b", "line\nnext\\");
        AppDriver.idle(50);
        assertEquals("NativeAgent.Message('a\\'b','line\\nnext\\\\')", lastEval());
    }

    @Test
    public void backTellsTheGameAndASecondQuickPressAsksToExit() {
        // A real key press goes through the activity's onKeyDown, which forwards it to the game as
        // a backPressed message.
        MainActivity.Get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(50);
        assertTrue(CocosJavascriptJavaBridge.evaluated.contains("NativeAgent.Message('backPressed','')"));
        // the double-press rule itself, with no exit dialog to open between the presses
        AppDriver.idle(850);
        Accessor.onDefaultBackPressed();
        Accessor.onDefaultBackPressed();
        AppDriver.idle(50);
        // After the pair of presses, the last two scripts show the first press telling the game
        // and the second, coming quickly after, asking the game for its exit tip.
        int n = CocosJavascriptJavaBridge.evaluated.size();
        assertEquals("NativeAgent.Message('exitGameTip','')", CocosJavascriptJavaBridge.evaluated.get(n - 1));
        assertEquals("NativeAgent.Message('backPressed','')", CocosJavascriptJavaBridge.evaluated.get(n - 2));
    }

    @Test
    public void deviceCallsGiveTheDevicesValues() throws Exception {
        String uuid = (String) driver.call("DeviceTool.getUUID");
        // The UUID is 32 characters long and stays the same across calls.
        assertEquals(32, uuid.length());
        assertEquals(uuid, driver.call("DeviceTool.getUUID"));
        // 76 comes from the sticky battery broadcast AppDriver.device sends, level 76 out of a
        // scale of 100.
        assertEquals(76, driver.call("DeviceTool.getBatteryLevel"));
        // safeInset is reset to 0 on each start, so the safe top is 0 here.
        assertEquals(0, driver.call("DeviceTool.getSafeTop"));
        // The "12" is converted to an int only if the setter takes an int; the getter's answer is
        // compared as it comes back.
        driver.call("DeviceTool.set_insetLeft 12");
        assertEquals("insetTop_12", driver.call("DeviceTool.get_insetLeft"));
    }

    @Test
    public void audioNeedsThePermissionAndStopGivesTheRecording() throws Exception {
        // The text "false" is parsed into the boolean argument before the call.
        assertEquals(false, driver.call("AudioRecorder.hasAudioPermission false"));
        // Stopping with no recording running gives the empty string, not an exception.
        assertEquals("", driver.call("AudioRecorder.stop"));
        assertEquals(false, driver.call("AudioRecorder.doStart"));
        // grant also answers the permission request the failed doStart left open.
        AppDriver.grant("RECORD_AUDIO");
        assertEquals(true, driver.call("AudioRecorder.doStart"));
        // 100 ms of recording makes five 20 ms frames in MediaDevice.Recorder, so stop succeeds.
        AppDriver.idle(100);
        String path = (String) driver.call("AudioRecorder.stop");
        assertTrue(path.endsWith("/record.amr"));
        assertEquals(true, driver.call("AudioRecorder.playRecord " + path));
        // The shadow player throws FileNotFoundException for a missing path, and playRecord is
        // expected to return false rather than throw.
        assertEquals(false, driver.call("AudioRecorder.playRecord /no/such/file.amr"));
    }

    @Test
    public void imagePickerRefusesDataThatIsNoImage() {
        // The first argument is null, and the Base64 payload is expected to be refused.
        assertFalse(ImagePicker.saveBase64ToPng(null, "bm90IGFuIGltYWdl", "test"));
    }

    @Test
    public void aSecondRestartDialogShowsItsOwnTitle() throws Exception {
        driver.call("OnMessage {\"type\":\"reStartGame\",\"msg\":\"Restart now?\"}");
        // The second restart request comes before the looper runs, so both dialogs are posted
        // together and the later one must end up showing.
        driver.call("OnMessage {\"type\":\"reStartGame\",\"msg\":\"Update ready, restart?\"}");
        AppDriver.idle(100);
        assertEquals("Update ready, restart?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aRecreatedActivityTakesOverWithItsLoadingBar() {
        // recreate destroys the activity and builds a new instance, which must register itself as
        // MainActivity and inflate its own loading bar.
        driver.app.recreate();
        AppDriver.idle(100);
        assertSame(driver.app.get(), MainActivity.Get());
        assertNotNull(driver.app.get().findViewById(R.id.pb_pro));
    }

    @Test
    public void aRecordingThatFailsToStartOrStopsAtOnceLetsTheNextOneStart() {
        AppDriver.grant("RECORD_AUDIO");
        // micBusy makes the recorder shadow throw in start, which doStart must turn into false.
        MediaDevice.Recorder.micBusy = true;
        assertFalse(AudioRecorder.doStart());
        MediaDevice.Recorder.micBusy = false;
        assertTrue(AudioRecorder.doStart());
        try {
            // A stop under 20 ms after start records zero frames, so the shadow throws and
            // AudioRecorder.stop passes the RuntimeException on.
            AudioRecorder.stop();
            fail("no audio was captured");
        } catch (RuntimeException expected) {
        }
        // Both failures must have reset the recorder's state, or this start would be refused.
        assertTrue(AudioRecorder.doStart());
        AppDriver.idle(100);
        assertTrue(AudioRecorder.stop().endsWith("/record.amr"));
    }

    @Test
    public void aCheckpointReleaseLoadsEffectsAgainAndReleasesTheMusicPlayer() throws Exception {
        SoundTool tool = SoundTool.getInstance();
        String url = "http://cdn.example.org/hit.mp3";
        // The sound is played once so a music player and a sound pool exist before the release.
        tool.playSound(url, 1f);
        // The player is read before the release, because the release is expected to drop it, and
        // its shadow state is checked afterwards.
        MediaPlayer music = (MediaPlayer) field(tool, "mediaPlayer");
        tool.releaseAfterCheckpoint();
        // END is the shadow's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        tool.playSound(url, 1f);
        // A sound's URL maps to a cached file under files/games: scheme, then host, then path.
        String path = MainActivity.Get().getFilesDir() + "/games/http/cdn.example.org/hit.mp3";
        ShadowSoundPool pool = shadowOf((SoundPool) field(tool, "soundPool"));
        // The sound pool shadow plays nothing until the load is reported done, so this reports the
        // path loaded and checks it was then played.
        pool.notifyPathLoaded(path, true);
        assertTrue(pool.wasPathPlayed(path));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so the
        // field must be declared there.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
