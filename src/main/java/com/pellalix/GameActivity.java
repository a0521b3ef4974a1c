/*
 * Shows a full-screen splash image from the app's assets while the window is set up edge-to-edge
 * and immersive, then hands control to the subclass through onEndCreate. onCreate sets the cutout
 * mode and system UI flags, and createSplash decodes deploy/splash.png into an ImageView inside a
 * FrameLayout laid over the content. A timer checks once a second whether insetsHandled is set
 * and, when it is, calls endSplash. endSplash stops the timer, removes and releases the image on
 * the UI thread and calls onEndCreate; with no usable image it calls onEndCreate at once.
 */
package com.pellalix;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pellalix.channelagent.Accessor;
import com.pellalix.nativeaccess.DeviceTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public abstract class GameActivity extends Activity
{
    private ImageView launchScreenImageView = null;
    private FrameLayout rootLayout = null;
    private Bitmap splashBitmap = null;
    private TimerTask task;
    /**
     * Written by the insets listener, or directly below P, and read by the splash timer task.
     */
    private boolean insetsHandled = false;
    /**
     * Created with the instance; endSplash cancels it and sets it to null, so it serves one splash
     * only.
     */
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //异形屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the window's content extend into the display cutout along the short edges.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // On P and later, insetsHandled becomes true only once this listener has received insets, and
            // the splash stays up until then.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                    // The safe top is queried only while Accessor.safeInset is 0.
                    if (Accessor.safeInset == 0) {
                        DeviceTool.getSafeTop();
                    }
                    insetsHandled = true;
                    return insets;
                }
            });
        }else {
            // Below P no listener is installed, so the splash is not held waiting for insets.
            insetsHandled = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //方法一  实现沉浸效果。        隐藏StatusBar和NavigationBar
            View decorView = getWindow().getDecorView();
            // Hides both bars; with SYSTEM_UI_FLAG_IMMERSIVE a swipe from the edge brings them
            // back and clears these flags.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //方法二  假沉浸效果。       仅让布局延伸到StatusBar和NavigationBar区域
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        // This must run before createSplash adds any content view, because a window feature cannot
        // be requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        createSplash();
    }

    private void createSplash()
    {
        AssetManager am = getAssets();
        try
        {
            // A missing asset throws IOException and ends the splash without showing anything.
            InputStream is = am.open("deploy/splash.png");
            // decodeStream returns null when the data cannot be decoded; that case is taken at the
            // null check below.
            splashBitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            // Here task and rootLayout are still null, so endSplash calls onEndCreate directly on
            // this UI thread.
            endSplash();
            return;
        }
        if (splashBitmap != null)
        {
            launchScreenImageView = new ImageView(this);
            launchScreenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout = new FrameLayout(this);
            // addContentView layers the frame above any content already set, filling the window.
            addContentView(this.rootLayout, lp);
            launchScreenImageView.setLayoutParams(lp);
            rootLayout.addView(launchScreenImageView, lp);
            launchScreenImageView.setImageBitmap(splashBitmap);

            // Poll until the window insets are handled, then remove the splash
            task = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the timer thread, while insetsHandled is written on the UI thread.
                    if(insetsHandled){
                        // endSplash now runs on the timer thread, which is why it posts its view
                        // work to the UI thread.
                        endSplash();
                    }
                }
            };

            // The first check comes after 1000 ms, so the splash shows for at least about a
            // second. Insets handled at 300 ms end it at the 1000 ms tick; insets at 1500 ms end
            // it at the 2000 ms tick.
            timer.schedule(task, 1000, 1000);
        }
        else
        {
            endSplash();
        }
    }

    private void endSplash()
    {
        // task is non-null only while a splash timer is running; after the first call both are
        // null, so later calls skip this block.
        if(task != null)
        {
            // Cancelling the timer from inside its own task lets the current run finish and stops
            // all further runs.
            timer.cancel();
            task.cancel();
            timer = null;
            task = null;
        }
        // rootLayout is set only when the bitmap decoded.
        if (rootLayout != null)
        {
            GameActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The ImageView is removed, but the empty rootLayout stays attached to the
                    // window.
                    rootLayout.removeView(launchScreenImageView);
                    launchScreenImageView.setImageDrawable(null);
                    launchScreenImageView = null;
                    // The bitmap is recycled only after the view has dropped it, so the view never
                    // draws a recycled bitmap.
                    splashBitmap.recycle();
                    splashBitmap = null;
                    onEndCreate();
                }
            });
        }
        else
        {
            onEndCreate();
        }
    }

    /**
     * Called on the UI thread once the splash is removed, or at once when none could be shown.
     */
    public abstract void onEndCreate();
}
