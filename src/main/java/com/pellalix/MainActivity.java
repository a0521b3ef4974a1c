/*
 * Hosts the Cocos game activity and forwards lifecycle and system callbacks to SDKWrapper, to
 * Accessor, or to both, and offers static methods that pass game calls straight to Accessor. The
 * first live instance registers itself in s_MainActivity and lays a loading bar over the game,
 * widened by a timer that posts advanceProgress to the UI thread every 30 ms. setProTipText
 * updates the texts and raises the cap the bar may reach, up to 80% of full; loadComplete lifts
 * the cap to full and speeds the bar up. Once the bar is full, loadCompleteEnd stops the timer and
 * removes the overlay.
 */
package com.pellalix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocos.lib.CocosActivity;
import com.cocos.service.SDKWrapper;
import com.pellalix.Bean.ProTipTextInfo;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.R;
import com.pellalix.utility.Helper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends CocosActivity
{

    /**
     * Highest dp_width the bar may reach while loading; starts at 100, setProTipText raises it to
     * at most 640, loadComplete sets it to pro_Total.
     */
    private int                 pro_limit  = 100;
    /**
     * Full bar width, in the same units as dp_width.
     */
    private int                 pro_Total  = 800;
    private ImageView           pro ;
    private TextView pb_total;
    private TextView            pb_tip     ;
    private TextView pb_speed;
    /**
     * The bar's own params object, changed in place and reapplied through setLayoutParams on each
     * tick.
     */
    ViewGroup.LayoutParams layoutParam_pro;
    /**
     * Cancelled in onDestroy and in loadCompleteEnd, which also sets it to null.
     */
    private Timer    timer                 =  new Timer();
    private ImageView pro2;
    private Boolean   isLoadEnd            = false;
    /**
     * Current bar width before it is passed through Helper.px2dip.
     */
    private int       dp_width             = 0;
    private int       progressStep         = 5;
    private FrameLayout loadingLayout;
    private TimerTask task;

    public static boolean Init(){
        return Accessor.Init();
    }

    public static void Login(){
        Accessor.Login();
    }


    public static void Mai(String maiData){
        Accessor.Mai(maiData);
    }

    public static void SetUserInfo(String user){
        Accessor.SetUserInfo(user);
    }


    public static void Behaveious(String behaviour) {
        Accessor.Behaveious(behaviour);
    }


    public static void Advert(String adv) {
        Accessor.Advert(adv);
    }


    public static void CopyText(String text) {
        Accessor.CopyText(text);
    }


    public static String GetPkgData(){
        return Accessor.GetPkgDataJson();
    }

    public static void OnMessage(String json){
          Accessor.OnMessage(json);
    }

    public static void LogOut(){
        Accessor.LogOut();
    }

    public static void LoadComplete(){
        Accessor.LoadComplete();
    }


    /**
     * The registered instance; the loading view code reaches the activity through Get() rather
     * than this.
     */
    private static MainActivity s_MainActivity;

    public static void SetMainActivity(MainActivity ac){
          s_MainActivity = ac;
    }

    public static MainActivity Get(){
        return s_MainActivity;
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // The back key goes to Accessor, and super.onKeyDown is not called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Accessor.onBackPressed();
            return  false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }



    /**
     * clickNo receives the dialog, so the cancel handler can dismiss it; clickOk receives nothing.
     */
    public abstract static class DialogCallback
    {
        public abstract void clickOk();
        public abstract void clickNo(DialogInterface dialog);
    }

    private AlertDialog.Builder builder;

    public void showDialog(String title,String okText,String cancelText,final DialogCallback run)
    {
        // Each call makes its own builder, with this call's title, labels and callback.
        builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton(okText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        run.clickOk();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        run.clickNo(dialog);
                    }
                });
        // The show is posted to the UI thread, so this may be called from any thread, and each
        // call shows a new dialog from the builder it made, even when a later call comes first.
        final AlertDialog.Builder callBuilder = builder;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                   // Runs on the UI thread, where dialogs must be created and shown.
                   callBuilder.create().show();
            }
        }); 
        
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("YL", "onCreate: ");
        // Only one live instance registers itself. A later instance returns here while it is alive
        // and skips the SDK setup and the loading view; once it is destroyed (the activity is
        // recreated or relaunched), the new instance takes its place.
        if (Get() != null && !Get().isDestroyed()){return;}
        // Registered before showLoadingView, which reaches the activity through Get().
        SetMainActivity(this);
        Accessor.onCreate(savedInstanceState);
        showLoadingView();
    }

    @Override
    protected void onResume()
    {
        Log.d("YL", "onResume: ");
        super.onResume();
        SDKWrapper.shared().onResume();
        Accessor.onResume();
    }

    @Override
    protected void onPause()
    {
        Log.d("YL", "onPause: ");
        super.onPause();
        SDKWrapper.shared().onPause();
        Accessor.onPause();
    }

    @Override
    protected void onDestroy()
    {
        Log.d("YL", "onDestroy: ");
        super.onDestroy();
        // The loading bar's ticks end with this instance.
        if (timer != null) {
            // timer is null once loadCompleteEnd has run, hence the check.
            timer.cancel();
        }

        // The SDK teardown runs only when this activity is the root of its task; otherwise only
        // the timer is stopped.
        if (!this.isTaskRoot()) {
            return;
        }

        SDKWrapper.shared().onDestroy();
        Accessor.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("YL", "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        Accessor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("YL", "onNewIntent: ");
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        Accessor.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        Log.d("YL", "onRestart: ");
        super.onRestart();
        SDKWrapper.shared().onRestart();
        Accessor.onRestart();
    }

    @Override
    protected void onStop() {
        Log.d("YL", "onStop: ");
        super.onStop();
        SDKWrapper.shared().onStop();
        Accessor.onStop();
    }

    @Override
    public void onBackPressed() {
        Log.d("YL", "onBackPressed: ");
        SDKWrapper.shared().onBackPressed();
        Accessor.onBackPressed();
        // super.onBackPressed runs only after both SDK hooks have seen the press.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Accessor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("YL", "onConfigurationChanged: ");
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        Accessor.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("YL", "onRestoreInstanceState: ");
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        Accessor.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        Accessor.onRestoreInstanceState(savedInstanceState,persistentState);
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Accessor.onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("YL", "onSaveInstanceState: ");
        SDKWrapper.shared().onSaveInstanceState(outState);
        Accessor.onSaveInstanceState(outState);
        // The SDK hooks write into outState before super saves the activity's own state.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Log.d("YL", "onStart: ");
        SDKWrapper.shared().onStart();
        Accessor.onStart();
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        Log.d("YL", "onLowMemory: ");
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    private void showLoadingView(){
        try {
            initLoadingView();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // initLoadingView has set the params with the scaled bottom margin.
        ViewGroup.LayoutParams layoutParams = loadingLayout.getLayoutParams();
        // Adds the loading overlay on top of the Cocos content, using the params built in
        // initLoadingView.
        Get().addContentView(loadingLayout, layoutParams);

        task = new TimerTask() {
            @Override
            public void run() {
                // Get() is this instance here, since showLoadingView runs only after registration.
                MainActivity.Get().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        advanceProgress();
                    }
                });

            }
        };

        // First tick after 200 ms, then every 30 ms; each tick posts advanceProgress to the UI thread.
        timer.schedule(task,200,30);

    }

    private void initLoadingView() throws IOException {
        // Reset so a new loading view does not start in the finished state.
        isLoadEnd = false;

        WindowManager wm = (WindowManager) Get().getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Inflated with no parent, so the root's layout params from the XML are dropped and
        // replaced further down.
        loadingLayout = (FrameLayout)LayoutInflater.from(Get()).inflate(R.layout.activity_laoding,null);

        pro = loadingLayout.findViewById(R.id.pb_pro);
        pro2 = loadingLayout.findViewById(R.id.pb_pro2);
        pb_total = loadingLayout.findViewById(R.id.pb_total);
        pb_tip        = loadingLayout.findViewById(R.id.pb_tip);
        pb_speed = loadingLayout.findViewById(R.id.pb_speed);
        FrameLayout pbl = loadingLayout.findViewById(R.id.fl_pro);
        layoutParam_pro = pro.getLayoutParams();
        // The bar starts empty and is widened by advanceProgress.
        layoutParam_pro.width = 0;
        float sc_w = Helper.px2dip(Get(),800);
        float sc_h = Helper.px2dip(Get(),1600);
        // Scale the progress bar to fit the screen against an 800x1600 design size
        float sc_p = (float) width / height > sc_w / sc_h ? height / sc_h : width / sc_w;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin scales with the bar: 80 * 2.7 gives 216 px in the example above.
        layoutParams.setMargins(0,0,0,(int)(80*sc_p));
        loadingLayout.setLayoutParams(layoutParams);
        // Only the fl_pro frame is scaled; the outer layout keeps its margin.
        pbl.setScaleX(sc_p);
        pbl.setScaleY(sc_p);
    }


    public void setProTipText( final ProTipTextInfo proData) {
        Get().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // An empty string leaves the current text unchanged, so callers can update a
                // single field.
                if(!proData.speed.equals(""))
                    pb_speed.setText(proData.speed);

                if(!proData.title.equals(""))
                    pb_tip.setText(proData.title);

                if(!proData.proText.equals(""))
                    pb_total.setText(proData.proText);

                if(proData.pro != 0.0)
                {
                    int pro_dp = (int) (pro_Total * proData.pro);
                    // Only raises the cap, and only for pro up to 0.8. With pro_Total 800, pro 0.5
                    // gives 400, which replaces a cap of 100; pro 0.9 is ignored, so only
                    // loadComplete can open the last 20%.
                    if(pro_dp > pro_limit && proData.pro <= 0.8)
                        pro_limit = pro_dp;
                }
            }
        });

    }


    private void advanceProgress() {
        // The bar advances progressStep units per tick (5 normally, 20 after loadComplete) and is
        // held at pro_limit until loading ends.
        dp_width += progressStep;
        // pro2's left padding follows the bar's previous end, offset back by px2dip(60).
        int padding = layoutParam_pro.width - Helper.px2dip(Get(),60);
        layoutParam_pro.width = Helper.px2dip(Get(),dp_width);
        // While loading, dp_width is pulled back to pro_limit, so the bar waits there until the
        // cap rises.
        if (dp_width >= pro_limit){
            // After loadComplete the bar is set to the full width, and the offset becomes 90 to
            // match loadCompleteEnd.
            if (isLoadEnd && pro_limit == pro_Total) {
                layoutParam_pro.width = Helper.px2dip(Get(), pro_limit);
                padding = layoutParam_pro.width - Helper.px2dip(Get(),90);
            }else{
                dp_width = pro_limit;
            }
        }
        // Early ticks, when the bar is narrower than the offset, would give negative padding.
        if (padding < 0){
            padding = 0;
        }
        pro2.setPadding(padding,0,0,0);
        pro.setLayoutParams(layoutParam_pro);
        // Teardown starts once loading has ended and the bar has reached the cap; with step 20,
        // going from 400 to 800 takes 20 ticks, about 600 ms.
        if (isLoadEnd && dp_width >= pro_limit){
            loadCompleteEnd();
        }
    }
    private void loadCompleteEnd(){
        // Runnables already posted can still call advanceProgress after cancel, so the null check keeps
        // the teardown to one run.
        if(timer == null){return;}
        timer.cancel();
        timer = null;
        // Reached from advanceProgress on the UI thread, so runOnUiThread runs this at once
        // instead of queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutParam_pro.width = Helper.px2dip(Get(),pro_limit);
                pro2.setPadding(layoutParam_pro.width - Helper.px2dip(Get(),90),0,0,0);
                pro.setLayoutParams(layoutParam_pro);
                // Removes the overlay from whatever parent addContentView gave it.
                ViewGroup viewGroup = (ViewGroup) loadingLayout.getParent(); //获得父布局
                viewGroup.removeView(loadingLayout); //根据实际情况，将view从父布局中删除掉
            }
        });

    }

    /**
     * The next tick sees the full cap, the finished flag and the faster step, so the bar runs to
     * pro_Total and then closes.
     */
    public void loadComplete(){
        pro_limit  = pro_Total;
        isLoadEnd = true;
        progressStep = 20;
    }
}
