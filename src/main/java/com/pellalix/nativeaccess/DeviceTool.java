/*
 * Gathers device identifiers, the battery level and the display-cutout inset. getUUID reads a
 * stored JSON record of identifiers through NirvanaSQLiteHelper, or builds one with
 * getAllDeviceInfo and saves it. It then returns the first nonempty value in the order IMEI, OAID,
 * derived id, MAC and cell id. A static initializer passes MainActivity.Get to Initialize when the
 * class loads, registering the receiver that keeps batteryLevel current. getSafeTop stores its
 * result in Accessor.safeInset.
 */
package com.pellalix.nativeaccess;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.pellalix.Bean.AllDeviceInfo;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.utility.Helper;
import com.pellalix.utility.NirvanaSQLiteHelper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class DeviceTool {
    /**
     * Holds the text built by set_insetLeft: insetTop_ followed by the number, so 32 gives
     * insetTop_32. It is empty until the first set.
     */
    private static String _insetLeft = "";

    public static void set_insetLeft(int insetLeft) {
        _insetLeft = "insetTop_" + insetLeft;
    }

    public static String get_insetLeft() {
        return _insetLeft;
    }

    static {
        // Runs once when the class is first used, so the battery receiver is usually registered
        // before getBatteryLevel is called.
        Initialize(MainActivity.Get());
    }
    /**
     * 获取唯一的设备信息
     */
    public static AllDeviceInfo getAllDeviceInfo(Context context, String OAID) {
        //唯一的设备ID：
        //GSM手机的 IMEI 和 CDMA手机的 MEID.
        //Android手机 Android id
        //硬件的Mac地址  蓝牙、wifi
        AllDeviceInfo allDeviceInfo = new AllDeviceInfo();
        // getImei and getMac catch their own exceptions and fall back to an empty string.
        allDeviceInfo.setCid(getCID(context));
        allDeviceInfo.setImei(getImei(context));
        allDeviceInfo.setMac(getMac());
        allDeviceInfo.setAndroidid(getAndroidId(context));
        allDeviceInfo.setUUIDNoPer(getUUIDNoPer(context));
        allDeviceInfo.setOaid(OAID);
        return allDeviceInfo;
    }

    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            // getDeviceId can throw a SecurityException without the phone-state permission, and
            // newer Android versions refuse it for ordinary apps; the catch then leaves imei
            // empty.
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null is turned into an empty string, so the equals checks in getUUID can be called on
        // the stored value.
        if (imei == null || imei.equals("")) {
            imei = "";
        }
        Log.d("DeviceTool：IMEI", imei);

        return imei;
    }

    public static String getUUID() {
        return getUUID(MainActivity.Get());
    }

    public static String getUUID(Activity activity) {
        NirvanaSQLiteHelper deviceDatabase = new NirvanaSQLiteHelper(activity);
        Context context = (activity != null ? activity : MainActivity.Get()).getBaseContext();
        AllDeviceInfo allDeviceInfo;
        String allDevice = deviceDatabase.queryUUID(activity);
        Gson gson = new Gson();
        // An empty result from queryUUID means no record is stored. A record built here has an
        // empty OAID, so the OAID branch below can only pick a value from a record that was
        // already stored.
        if (!allDevice.equals("")) {
            allDeviceInfo = gson.fromJson(allDevice, AllDeviceInfo.class);
        } else {
            allDeviceInfo = getAllDeviceInfo(context, "");
            deviceDatabase.saveDeviceID(activity, gson.toJson(allDeviceInfo));
        }
        // getCID never returns an empty string (it returns a number, 0 by default), so for a
        // record built by getAllDeviceInfo this chain always ends with some value.
        String uuid = "";
        if (!allDeviceInfo.getImei().equals("")) {
            uuid = allDeviceInfo.getImei();
        } else if (!allDeviceInfo.getOaid().equals("")) {
            uuid = allDeviceInfo.getOaid();
        } else if (!allDeviceInfo.getUUIDNoPer().equals("")) {
            uuid = allDeviceInfo.getUUIDNoPer();
        } else if (!allDeviceInfo.getMac().equals("")) {
            uuid = allDeviceInfo.getMac();
        } else if (!allDeviceInfo.getCid().equals("")) {
            uuid = allDeviceInfo.getCid();
        }
        Log.d("DeviceTool：getUUID", uuid);
        return uuid;
    }

    private static String getUUIDNoPer(Context context) {

        //由设备信息和android id生成，可能重复，因此再加入mac
        String androidId = "serial";
        // The expression starts with a String, so each term is appended as text rather than
        // summed. The result is "35" plus 13 single digits, each a field length mod 10; for
        // example, a BOARD of length 7 adds the digit 7.
        String buildId = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        try {
            // If the lookup throws, androidId keeps the value "serial".
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {}
        // The UUID takes its high 64 bits from the build string's hashCode and its low 64 bits
        // from the Android id's hashCode, each sign-extended from int.
        UUID deviceUuid = new UUID(buildId.hashCode(), androidId.hashCode());
        String uniqueId = deviceUuid.toString();
        Log.d("DeviceTool 获取无权限uuid:", uniqueId);
        return Helper.md5(uniqueId + getMac());
    }

    /**
     * Looks only at the interface named wlan0 and returns its hardware address as uppercase hex
     * pairs joined by colons. For example, six bytes 02 00 00 00 00 00 give 02:00:00:00:00:00. It
     * returns an empty string when there is no wlan0, when wlan0 has no address, or when the
     * lookup throws.
     */
    private static String getMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // With a Byte argument, %02X prints negative values as unsigned, so (byte)0xAB
                    // gives AB and not a sign-extended value.
                    mac.append(String.format("%02X:", b));
                }
                // Drops the trailing colon left by the loop. The check keeps a zero-length address
                // from failing here.
                if (mac.length() != 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the cell id only when both location permissions are granted. Otherwise, or when there
     * is no cell location, it returns "0". CDMA phones report the base station id, and every other
     * phone type is cast to GsmCellLocation.
     */
    private static String getCID(Context context) {
        int cid = 0;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation cellLocation = tm.getCellLocation();
            if (cellLocation != null) {
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)        //电信
                {
                    CdmaCellLocation location1 = (CdmaCellLocation) cellLocation;
                    cid = location1.getBaseStationId();
                } else {
                    GsmCellLocation location2 = (GsmCellLocation) cellLocation;
                    cid = location2.getCid();
                }
            }
        }
        Log.d("DeviceTool：Cid", cid + "");
        return cid + "";
    }

    public static BroadcastReceiver batteryReceiver;
    private static int batteryLevel;

    /**
     * Returns 0 until the first battery broadcast has been received.
     */
    public static int getBatteryLevel() {
        Initialize(MainActivity.Get());
        return batteryLevel;
    }

    /**
     * Registers only once. Later calls do nothing while batteryReceiver is set; it is set only once
     * registered, so a call before MainActivity exists leaves it for a later call.
     */
    public static void Initialize(Activity activity) {
        try {
            if (batteryReceiver == null) {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                        if (level >= 0 && scale > 0) {
                            // Scales to a percentage with integer division: level 45 with scale 50
                            // gives 4500 / 50 = 90. A missing extra (-1) or a zero scale keeps the
                            // previous value.
                            batteryLevel = (level * 100) / scale;
                        }
                    }
                };
                // ACTION_BATTERY_CHANGED is sticky, so the current state arrives right after
                // registering. The application context keeps it registered past the activity.
                activity.getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                batteryReceiver = receiver;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached in Accessor.safeInset and never recomputed once nonzero. Uses the first nonzero cutout
     * inset in the order top, bottom, left, right. Returns 0 below Android 9, when there is no
     * cutout, or before the window has insets.
     */
    public static int getSafeTop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Accessor.safeInset == 0 && MainActivity.Get() != null) {
                MainActivity act = MainActivity.Get();
                View rootView = act.getWindow().getDecorView();
                WindowInsets windowInsets = rootView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        // A cutout with no bounding rectangles leaves safeInset at 0, so the next
                        // call measures again.
                        if (rects != null && rects.size() != 0) {
                            for (Rect rect : rects) {
                                if (Accessor.safeInset == 0) {
                                    if (displayCutout.getSafeInsetTop() > 0) {
                                        Accessor.safeInset = displayCutout.getSafeInsetTop();
                                    } else if (displayCutout.getSafeInsetBottom() > 0) {
                                        Accessor.safeInset = displayCutout.getSafeInsetBottom();
                                    } else if (displayCutout.getSafeInsetLeft() > 0) {
                                        Accessor.safeInset = displayCutout.getSafeInsetLeft();
                                    } else if (displayCutout.getSafeInsetRight() > 0) {
                                        Accessor.safeInset = displayCutout.getSafeInsetRight();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return Accessor.safeInset;
    }
}
