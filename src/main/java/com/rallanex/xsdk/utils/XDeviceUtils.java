/*
 * Answers screen-size, display-cutout and navigation-bar questions, mostly through the
 * WindowManager of XUtils.getContext(). Sizes come in two kinds: the usable area from getMetrics
 * or getSize, and the full panel from getRealMetrics or getRealSize, used only on API levels that
 * have them. The ByPoint methods choose between the two per device brand, combining the vivo
 * setting check, the resource bar height and the size-difference bar height. All methods are
 * static and share no state.
 */
package com.rallanex.xsdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class XDeviceUtils {

    /**
     * Resolves the application's label resource id through the context's resources. Any failure,
     * such as a package lookup error or a plain-text label that leaves labelRes at 0, is printed
     * and yields null.
     */
    public synchronized static String getAppName() {

        try {
            Context context = XUtils.getContext();
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);

            int labelRes = pinfo.applicationInfo.labelRes;

            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Usable width from getMetrics, which can leave out a visible navigation bar; returns 0 when
     * no WindowManager is available.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) XUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
        return 0;
    }


    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) XUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        }
        return 0;
    }


    /**
     * getRealMetrics exists only from API 17 (JELLY_BEAN_MR1), so older devices fall back to
     * getMetrics. On newer devices a null WindowManager leads to getScreenWidth, which asks for it
     * again and returns 0 if it is still missing.
     */
    public static int getScreenWidthReal() {
        WindowManager wm = (WindowManager) XUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                return dm.widthPixels;
            }
            return 0;

        } else {
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(dm);
                return dm.widthPixels;
            }
            return getScreenWidth();
        }

    }


    /**
     * Height version of getScreenWidthReal, with the same API 17 split and fallbacks.
     */
    public static int getScreenHeightReal() {
        WindowManager wm = (WindowManager) XUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                return dm.heightPixels;
            }
            return 0;

        } else {
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(dm);
                return dm.heightPixels;
            }
            return getScreenHeight();
        }
    }


    /**
     * Returns {width, height} of the display rectangle from getRectSize. Both entries stay 0 when
     * no WindowManager is available.
     */
    public static int[] getAvailableScreenSize(Context context) {
        int[] size = new int[2];
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            Rect rect = new Rect();
            wm.getDefaultDisplay().getRectSize(rect);
            size[0] = rect.width();
            size[1] = rect.height();
        }
        return size;
    }

    /**
     * Uses getRealSize from API 19 (KITKAT) and the usable getSize below it. The WindowManager is
     * dereferenced directly, so it must be present.
     */
    public static int getScreenRealWidth() {
        WindowManager windowManager = (WindowManager) XUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 可能有虚拟按键的情况
            display.getRealSize(outPoint);
        } else {
            // 不可能有虚拟按键
            display.getSize(outPoint);
        }
        return outPoint.x;
    }


    public static int getScreenRealHeight() {
        WindowManager windowManager = (WindowManager) XUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 可能有虚拟按键的情况
            display.getRealSize(outPoint);
        } else {
            // 不可能有虚拟按键
            display.getSize(outPoint);
        }
        return outPoint.y;
    }


    /**
     * True only on API 28 (P) or later when the window's cutout mode is SHORT_EDGES or ALWAYS.
     * DEFAULT or NEVER, a null window and older releases all give false.
     */
    public static boolean isUsingNotchArea(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            Window win = activity.getWindow();

            if (win != null) {
                WindowManager.LayoutParams winParams = win.getAttributes();

                int layoutInDisplayCutoutMode = winParams.layoutInDisplayCutoutMode;

                if (
                        layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES ||
                                layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                ) {
                    return true;
                }
            }
        }

        return false;
    }


    public static boolean vivoNavigationBarEnabled(Context context) {
        // A missing navigation_gesture_on value counts as 0, meaning gestures are off, so the
        // on-screen bar is reported as enabled.
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0) == 0;
    }

    public static boolean isXiaoMiNavigationBarShow(Activity activity) {
        // Settings.Global exists only from API 17, so older releases are assumed to show the bar.
        // Otherwise a force_fsg_nav_bar value of 0, or no value, reports it as shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        }


        return Settings.Global.getInt(activity.getContentResolver(), "force_fsg_nav_bar", 0) == 0;
    }


    /**
     * Chooses between usable width (getSize) and panel width (getRealSize) by brand. On vivo with
     * gesture navigation, the usable width plus the resource bar height is compared with the real
     * width: if it is larger, real is returned, otherwise usable. Vivo with the bar enabled and
     * all xiaomi devices get the real width. Other brands get the real width only when
     * getVirtualBarHeightBySize is positive, and the usable width otherwise.
     */
    public static int getScreenWidthRealByPoint() {
        WindowManager windowManager = (WindowManager) XUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point screen = new Point();
            Point real = new Point();


            if ((getDeviceBrand() != null) && getDeviceBrand().toLowerCase().equals("vivo")) {
                if (!vivoNavigationBarEnabled(XUtils.getContext())) {
                    windowManager.getDefaultDisplay().getSize(screen);
                    // 如果可用数值加上导航栏高度大于真实数值 返回真实数值 否则 返回可用数值
                    windowManager.getDefaultDisplay().getRealSize(real);
                    if (screen.x + getVirtualBarHeightByResource(XUtils.getContext()) > real.x) {
                        return real.x;
                    }
                    return screen.x;
                }
                windowManager.getDefaultDisplay().getRealSize(screen);
            } else if ((getDeviceBrand() != null) && getDeviceBrand().toLowerCase().equals("xiaomi")) {
                windowManager.getDefaultDisplay().getRealSize(screen);
            } else {
                // TODO 判断普通机型是否需要加上虚拟导航
                if (getVirtualBarHeightBySize(XUtils.getContext()) > 0) {
                    windowManager.getDefaultDisplay().getRealSize(screen);
                } else {
                    windowManager.getDefaultDisplay().getSize(screen);
                }

            }
            return screen.x;
        }
        return 0;
    }

    /**
     * Height version of getScreenWidthRealByPoint. In the vivo gesture branch, usable 2340 plus
     * bar 126 is 2466, which exceeds real 2400, so 2400 is returned. Usable 2200 plus 126 is 2326,
     * which does not exceed real 2340, so 2200 is returned.
     */
    public static int getScreenHeightRealByPoint() {
        WindowManager windowManager = (WindowManager) XUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point screen = new Point();
            Point real = new Point();


            if ((getDeviceBrand() != null) && getDeviceBrand().toLowerCase().equals("vivo")) {
                if (!vivoNavigationBarEnabled(XUtils.getContext())) {
                    windowManager.getDefaultDisplay().getSize(screen);
                    // 如果可用数值加上导航栏高度大于真实数值 返回真实数值 否则 返回可用数值
                    windowManager.getDefaultDisplay().getRealSize(real);
                    if (screen.y + getVirtualBarHeightByResource(XUtils.getContext()) > real.y) {
                        return real.y;
                    }
                    return screen.y;
                }
                windowManager.getDefaultDisplay().getRealSize(screen);
            } else if ((getDeviceBrand() != null) && getDeviceBrand().toLowerCase().equals("xiaomi")) {
                windowManager.getDefaultDisplay().getRealSize(screen);
            } else {
                // TODO 判断普通机型是否需要加上虚拟导航
                if (getVirtualBarHeightBySize(XUtils.getContext()) > 0) {
                    windowManager.getDefaultDisplay().getRealSize(screen);
                } else {
                    windowManager.getDefaultDisplay().getSize(screen);
                }
            }
            // screen holds whichever of getSize or getRealSize the chosen branch filled.
            return screen.y;
        }
        return 0;
    }


    /**
     * 根据真实尺寸与可用尺寸之差计算虚拟按键高度*
     */
    public static int getVirtualBarHeightBySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point real = new Point();
            Point screen = new Point();
            windowManager.getDefaultDisplay().getRealSize(real);
            windowManager.getDefaultDisplay().getSize(screen);
            // Landscape (real width above real height) measures the x difference, otherwise the y
            // difference. For example, real 1080x2340 and usable 1080x2214 give 126, and equal
            // sizes give 0.
            if (real.x > real.y) {
                return real.x - screen.x;
            }
            return real.y - screen.y;
        }
        return 0;

    }

    /**
     * 计算虚拟按键高度*
     */
    public static int getVirtualBarHeightByResource(Context context) {
        // Starts at 0 and keeps it when getIdentifier finds no platform dimension
        // navigation_bar_height. The value is the configured size, whether or not a bar is
        // currently on screen.
        int barHeight = 0;
        Resources resources = context.getResources();
        @SuppressLint("DiscouragedApi")
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            barHeight = resources.getDimensionPixelSize(resourceId);
        }
        return barHeight;
    }

    /**
     * The ByPoint methods lowercase this value before comparing it with vivo and xiaomi.
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

}
