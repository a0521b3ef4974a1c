/*
 * Sets up the SDK at process start. onCreate gives SdkUtils the application context first, since
 * code such as AccountDb and DownInit later gets its context from SdkUtils. It then runs
 * WyMiddle's fusion init with the application. Last, it registers lifecycle callbacks that push
 * each created activity onto ActivityStack and remove it when it is destroyed. A game's
 * Application must extend this class for any of that to happen.
 */
package com.lorlenix.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorlenix.sdk.ui.ActivityStack;
import com.lorlenix.sdk.utils.SdkUtils;

/**
 * Application base of a game using the SDK: sets the SDK's app context, runs the fusion app init
 * and keeps ActivityStack in step with the app's activities.
 */
public class WyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkUtils.init(this);
        WyMiddle.fusionAssemblyRuleInit(this);
        // The callbacks cover every activity in the app, the game's as well as the SDK's, so
        // ActivityStack holds exactly those created and not yet destroyed; the other lifecycle
        // events are ignored.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().pushActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().removeActivity(activity);
            }
        });
    }
}
