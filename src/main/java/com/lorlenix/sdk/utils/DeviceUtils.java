/*
 * Screen-size, layout-direction and window helpers that read from the SdkUtils app context, plus
 * two report calls. Each report starts from RequestFactory's common params, adds its own fields,
 * turns them into a request body and sends it through ApiClient with a ReportObserver tagged with
 * the call name.
 */
package com.lorlenix.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorlenix.sdk.api.WyObserver;

import java.util.Map;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

public class DeviceUtils {

    public static int dpToPxInt(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * SdkUtils.getAppContext().getResources().getDisplayMetrics().density);
    }

    public static String getAppName() {
        Context context = SdkUtils.getAppContext();
        ApplicationInfo info = context.getApplicationInfo();
        // getApplicationLabel returns a CharSequence, which String.valueOf turns into plain text.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * Width of the app's display area in px (system bars excluded).
     */
    public static int getMetricsWidth() {
        return SdkUtils.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the app's display area in px (system bars excluded).
     */
    public static int getMetricsHeight() {
        return SdkUtils.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Full screen width in px, system bars included.
     */
    public static int getRealWidth() {
        return realSize().x;
    }

    /**
     * Full screen height in px, system bars included.
     */
    public static int getRealHeight() {
        return realSize().y;
    }

    private static Point realSize() {
        Point size = new Point();
        WindowManager wm = (WindowManager) SdkUtils.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the display metrics are used instead, and those exclude system
        // bars, so the "real" size can then be smaller than the screen.
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            DisplayMetrics dm = SdkUtils.getAppContext().getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }

    public static boolean isRtlLayout(Context context) {
        // Reads the given context's configuration, so a context with an overridden layout
        // direction is honoured.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Hides the status and navigation bars; a swipe shows them for a moment.
     */
    public static void setImmersiveWindow(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT_ flags lay content out as if the bars were already hidden, so the view does
        // not resize when they appear or disappear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Reports an ad view to the server; the answer is not used (a failure is logged).
     */
    public static void postAdView(String adType, String site, String adId, String callback, String clickId) {
        // The caller's values are added on top of the common params under fixed field names such
        // as ad_type and click_id.
        Map<String, Object> params = RequestFactory.getInstance().getParams();
        params.put("ad_type", adType);
        params.put("site", site);
        params.put("ad_id", adId);
        params.put("callback", callback);
        params.put("click_id", clickId);
        ApiClient.getInstance().adView(RequestFactory.getInstance().createRequestBody(params), new ReportObserver("adView"));
    }

    /**
     * Reports when the app was opened and closed (millisecond times as strings).
     */
    public static void postOpenCloseApp(String openTime, String closeTime) {
        Map<String, Object> params = RequestFactory.getInstance().getParams();
        params.put("open_time", openTime);
        params.put("close_time", closeTime);
        // Sent the same way as adView, with its own endpoint and tag.
        ApiClient.getInstance().openCloseApp(RequestFactory.getInstance().createRequestBody(params), new ReportObserver("openCloseApp"));
    }

    /**
     * onSubscribe is left empty, so the Disposable is not kept and a sent report cannot be
     * cancelled from here.
     */
    private static class ReportObserver extends WyObserver<ResponseBody> {
        ReportObserver(String tag) {
            super(tag);
        }

        @Override
        public void onSubscribe(Disposable d) {
        }
    }
}
