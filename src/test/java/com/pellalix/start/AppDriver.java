/*
 * Drives the app in tests as a user, the engine and a web page would. start() resets the
 * process-wide statics and device state, starts a new backend server, runs the splash until it
 * starts the next activity, then builds AppActivity from that intent. call() turns a script line
 * into a reflective call on a public static method, converting the arguments from text. The screen
 * helpers read WindowManagerGlobal's root views, top window first, to find views, WebViews and
 * texts. js() runs a page's bridge method on its own thread while pumping the main looper, and
 * idle() lets wall-clock time pass between looper runs so timers and other threads can post.
 */
package com.pellalix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.cocos.game.AppActivity;
import com.cocos.game.GameActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the user and the engine under Robolectric: opens the launcher as a user does, calls the
 * game-facing statics as the engine's reflection bridge does, and acts on the screen.
 */
public class AppDriver {
    /**
     * Both controllers stay reachable so a test can drive the lifecycle further, such as
     * recreating the app.
     */
    public ActivityController<GameActivity> splash;
    public ActivityController<AppActivity> app;
    /** The SDK's backend stand-in, on the port of the manifest's xx_api_url; new for each start. */
    public static BackendServer backend;

    /** A new process: the statics that live for one process start over. */
    public static void newProcess() throws Exception {
        // This must run before MainActivity is cleared, because endProcess finds the timer through
        // MainActivity.Get().
        endProcess();
        MainActivity.SetMainActivity(null);
        Accessor.release();
        // These private statics are set by reflection, so the names must match Accessor's fields
        // exactly; a rename fails here with NoSuchFieldException.
        setStatic(Accessor.class, "isInit", false);
        setStatic(Accessor.class, "isDefaultChannel", true);
        setStatic(Accessor.class, "isMai", false);
        setStatic(Accessor.class, "safeInset", 0);
        // Clearing the list means size-based and last-entry checks in tests see only this start's
        // scripts.
        CocosJavascriptJavaBridge.evaluated.clear();
    }

    /** The process ends: its loading-bar timer and crash handler go with it. */
    public static void endProcess() throws Exception {
        MainActivity old = MainActivity.Get();
        if (old != null) {
            // The timer is private to MainActivity, so it is read by reflection and cancelled only
            // if the activity created one.
            Field timer = MainActivity.class.getDeclaredField("timer");
            timer.setAccessible(true);
            if (timer.get(old) != null) ((java.util.Timer) timer.get(old)).cancel();
        }
        // Passing null removes whatever default crash handler the app installed during its start.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // A null receiver sets the static field; a static final field would make set throw.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Launcher, its splash, then AppActivity with the loading bar. */
    public AppDriver start() throws Exception {
        newProcess();
        // The previous server is stopped first so the fixed port is free again.
        if (backend != null) backend.stop();
        backend = BackendServer.start(17021);
        device();
        // setup() takes the splash through create, start and resume, as a launch would.
        splash = Robolectric.buildActivity(GameActivity.class).setup();
        Intent next = null;
        // The splash is polled up to 100 times, each after at least 50 ms of looper time, so it
        // gets at least five seconds to start the next activity; getNextStartedActivity removes
        // the intent it returns.
        for (int i = 0; i < 100 && next == null; i++) {
            idle(50);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        if (next == null) throw new IllegalStateException("the splash never ended");
        // The splash finishes its lifecycle before AppActivity is built, matching the order after
        // a real hand-off.
        splash.pause().stop().destroy();
        // Building from the splash's intent gives AppActivity the extras the splash put in it.
        app = Robolectric.buildActivity(AppActivity.class, next).setup();
        // Extra looper time lets the loading bar's posted setup finish before a test looks.
        idle(300);
        return this;
    }

    /**
     * What a device has and Robolectric leaves out: an Android id, the battery's sticky state, a media store
     * (and, through robolectric.properties, the microphone and player of MediaDevice).
     */
    static void device() {
        Context context = RuntimeEnvironment.getApplication();
        // Registering under MediaStore.AUTHORITY routes the app's media-store inserts and file
        // opens to MediaStoreDevice.
        Robolectric.buildContentProvider(MediaStoreDevice.class).create(MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c1d7a3e4b60");
        // A sticky broadcast is what registerReceiver returns for a null receiver, so battery
        // reads see level 76 of a scale of 100, which is 76%.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Runs the main looper (the UI and, in the engine stand-in, the game thread) for ms. */
    public static void idle(long ms) {
        // The loop always runs at least once, even for 0 ms; each pass drains the main looper and
        // then really sleeps 10 ms so wall-clock timers and other threads can post.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without a final drain.
                return;
            }
        } while (System.currentTimeMillis() < end);
        // A last drain handles whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One script line, "Method [argument]" or "Class.method [arguments]"; returns what it gives back. */
    public Object call(String line) throws Exception {
        // Only the first space separates the name, so everything after it stays one string until
        // the parameter count is known.
        String[] parts = line.trim().split(" ", 2);
        String name = parts[0];
        String rest = parts.length > 1 ? parts[1] : null;
        Class<?> owner = MainActivity.class;
        // The last dot splits class from method, so "DeviceTool.getUUID" looks in
        // com.pellalix.nativeaccess.DeviceTool, while a name that still holds a dot, like a.b.C.m,
        // is taken as a full class name.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String cls = name.substring(0, dot);
            owner = Class.forName(cls.contains(".") ? cls : "com.pellalix.nativeaccess." + cls);
            name = name.substring(dot + 1);
        }
        // getMethods lists public methods only, inherited ones included; the first static one with
        // this name whose parameter count fits is called.
        for (Method m : owner.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] types = m.getParameterTypes();
            // With no parameters the rest is ignored, and with one it gets the whole rest, spaces
            // included, or null if there is none; with n parameters it is split into at most n
            // pieces, so the last takes the remainder.
            String[] args = types.length == 0 ? new String[0]
                    : types.length == 1 ? new String[]{rest} : rest.split(" ", types.length);
            // Too few pieces means this overload cannot be called with them, so the search moves
            // on to the next.
            if (args.length != types.length) continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) values[i] = convert(types[i], args[i]);
            return m.invoke(null, values);
        }
        // This is reached when no public static method of that name could take the given
        // arguments.
        throw new NoSuchMethodException(owner.getName() + "." + name);
    }

    private static Object convert(Class<?> type, String s) {
        // Bad numbers throw NumberFormatException, and any text but "true", in any case, gives
        // false; every other parameter type gets the raw string.
        if (type == int.class || type == Integer.class) return Integer.parseInt(s);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(s);
        if (type == float.class || type == Float.class) return Float.parseFloat(s);
        if (type == long.class || type == Long.class) return Long.parseLong(s);
        return s;
    }

    /** The windows on screen, oldest first. */
    public static List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            // isShown drops roots that are hidden or have been taken off the screen.
            if (v != null && v.isShown()) roots.add(v);
        }
        return roots;
    }

    public static View top() {
        List<View> roots = windows();
        // Gives null when no window is shown.
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    /** A view by its id name, searched from the top window down. */
    public static View find(String idName) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            // The id name is looked up in the window context's own package; 0 means the name is
            // unknown there.
            int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null) return v;
        }
        // Callers can rely on this exception to check that a view is gone.
        throw new IllegalArgumentException("no view " + idName + " on screen");
    }

    public static void click(String idName) {
        View v = find(idName);
        // performClick returns false when no click listener ran, and callOnClick is then tried as
        // well.
        if (!v.performClick()) v.callOnClick();
        idle(200);
    }

    public static void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        idle(100);
    }

    /** The back key goes to the focused window: the top-most one that can take focus. */
    public static void back() {
        List<View> roots = windows();
        // The top window is the fallback when every window refuses focus.
        View root = roots.get(roots.size() - 1);
        for (int i = roots.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams params = roots.get(i).getLayoutParams();
            // A root without window layout params is taken as focusable; otherwise the first
            // window from the top without FLAG_NOT_FOCUSABLE gets the key, so a toast over a
            // dialog passes the key to the dialog.
            if (!(params instanceof WindowManager.LayoutParams)
                    || (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                root = roots.get(i);
                break;
            }
        }
        // Both down and up are sent because handlers may act on either.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(200);
    }

    /** The system's permission prompt is answered as a user taps Allow; name is e.g. RECORD_AUDIO. */
    public static void grant(String name) {
        // A short name like RECORD_AUDIO becomes android.permission.RECORD_AUDIO, while a full
        // name is used as is.
        String permission = name.contains(".") ? name : "android.permission." + name;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Activity act = MainActivity.Get();
        ShadowActivity.PermissionsRequest request = act == null ? null : shadowOf(act).getLastRequestedPermission();
        // The result is delivered only when the activity's last request asked for this permission;
        // otherwise the grant just takes effect for later checks.
        if (request != null && java.util.Arrays.asList(request.requestedPermissions).contains(permission)) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                // Each requested permission reports its current state, so any other permission in
                // the same request that is still denied comes back denied.
                results[i] = act.checkSelfPermission(request.requestedPermissions[i]);
            }
            act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        idle(100);
    }

    public static void shot(String file) throws Exception {
        View root = top();
        // Before layout a root can measure 0×0, and createBitmap rejects a zero size, so each side
        // is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The WebView of the top-most window that holds one. */
    public static WebView webView() {
        WebView web = null;
        List<View> roots = windows();
        // Windows are searched from the top down, and the first one holding a WebView anywhere in
        // its tree wins.
        for (int i = roots.size() - 1; i >= 0 && web == null; i--) web = findWebView(roots.get(i));
        if (web == null) throw new IllegalStateException("no web page on screen");
        return web;
    }

    private static WebView findWebView(View v) {
        // The search is depth-first in child order, so the first WebView in layout order is
        // returned.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView web = findWebView(((ViewGroup) v).getChildAt(i));
                if (web != null) return web;
            }
        }
        return null;
    }

    /** A link in the open page is followed: its WebViewClient may take it, else the page loads it. */
    public static void url(String address) {
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link loads in the page only if no client is set or the client's
        // shouldOverrideUrlLoading returns false.
        if (client == null || !client.shouldOverrideUrlLoading(web, address)) web.loadUrl(address);
        idle(200);
    }

    /**
     * The open page calls window.WyGameSdk.method(args) as a page does, on the bridge's own thread;
     * returns what the call returns.
     */
    public static Object js(String line) throws Exception {
        String[] parts = line.trim().split(" ", 2);
        // The interface is found by the name the app registered with addJavascriptInterface.
        Object bridge = shadowOf(webView()).getJavascriptInterface("WyGameSdk");
        if (bridge == null) throw new IllegalStateException("the page has no WyGameSdk");
        for (Method m : bridge.getClass().getMethods()) {
            // Only methods marked @JavascriptInterface count, as those are the only ones a page
            // can reach.
            if (!m.getName().equals(parts[0]) || !m.isAnnotationPresent(JavascriptInterface.class)) continue;
            Class<?>[] types = m.getParameterTypes();
            String[] args = types.length == 0 ? new String[0]
                    : types.length == 1 ? new String[]{parts.length > 1 ? parts[1] : ""} : parts[1].split(" ", types.length);
            if (args.length != types.length) continue;
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) values[i] = convert(types[i], args[i]);
            // The one-element arrays carry the result and any error out of the lambda, which can
            // only capture effectively final locals.
            Object[] back = new Object[1];
            Throwable[] error = new Throwable[1];
            // The method runs off the main thread, and the main looper keeps being drained
            // meanwhile, so bridge code that posts to the UI thread and waits for the answer can
            // finish.
            Thread thread = new Thread(() -> {
                try {
                    back[0] = m.invoke(bridge, values);
                } catch (Throwable t) {
                    error[0] = t;
                }
            }, "JavaBridge");
            thread.start();
            while (thread.isAlive()) idle(10);
            // An InvocationTargetException is unwrapped so the test sees the exception the bridge
            // method itself threw.
            if (error[0] != null) throw new RuntimeException(error[0].getCause() != null ? error[0].getCause() : error[0]);
            // The extra wait lets UI work posted by the call run before the result is returned.
            idle(200);
            return back[0];
        }
        throw new NoSuchMethodException("WyGameSdk." + parts[0]);
    }

    /** What the open page was last handed: the URL (or javascript: URL) loaded and the script evaluated. */
    public static String page() {
        ShadowWebView web;
        try {
            web = shadowOf(webView());
        } catch (IllegalStateException e) {
            // A missing page gives a line of text instead of an exception, so the helper can be
            // used while reporting a screen.
            return "page: none on screen";
        }
        // Gives "page: <last loaded URL>", plus " | evaluated: <script>" when a script was
        // evaluated.
        return "page: " + web.getLastLoadedUrl() + (web.getLastEvaluatedJavascript() == null ? ""
                : " | evaluated: " + web.getLastEvaluatedJavascript());
    }

    /** The visible texts of a window, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Anything not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; an EditText is a TextView, so typed text is included.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** What is on screen: the activity, its fragments, each window with its texts, the last toast. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        Activity act = MainActivity.Get();
        // A dash stands for no current MainActivity.
        sb.append("screen: activity ").append(act == null ? "-" : act.getClass().getSimpleName());
        if (act != null && act.isFinishing()) sb.append(" (finishing)");
        if (act != null) {
            // Only framework fragments from getFragmentManager are listed.
            for (Fragment f : act.getFragmentManager().getFragments()) {
                sb.append(" | fragment ").append(f.getClass().getSimpleName());
            }
        }
        // Each window is listed oldest first, with the texts it shows.
        for (View root : windows()) {
            sb.append("\n  window ").append(root.getClass().getSimpleName()).append(' ').append(texts(root));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("\n  toast: ").append(toast);
        return sb.toString();
    }
}
