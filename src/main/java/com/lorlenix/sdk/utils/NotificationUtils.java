/*
 * Checks whether the app may post notifications, asks the user through a dialog to open the
 * notification settings if not, and builds and posts a single notification. The static helpers use
 * reflection on hidden platform methods, picking the method by API level, and open the settings
 * screen that suits the running version. The instance methods use the wrapped context:
 * sendNotification creates a channel and builds a channel-bound notification on API 26 and above,
 * and uses a plain builder below that. The static dialog and the lazily cached NotificationManager
 * are the only state kept between calls.
 */
package com.lorlenix.sdk.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.ui.CustomMyDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 发送通知工具类
 *
 */
public class NotificationUtils extends ContextWrapper {
    /**
     * Filled on first use by getNotificationManager and reused by later calls on the same
     * instance.
     */
    private NotificationManager notificationManager;

    public NotificationUtils(Context context) {
        super(context);
    }

    

	/**
	 * Holds the one prompt dialog; both button listeners read this field, so they act on whichever
	 * dialog is current when clicked.
	 */
	private static CustomMyDialog dialog;
	public static void showNotificationDialog(Activity act){
		// Nothing happens when notifications are already allowed or no activity is given; the
		// check runs against the application context, not the activity.
		if (!isNotificationEnabled(SdkUtils.getAppContext()) && act != null) {
			// A prompt still on screen is dismissed before it is replaced, so repeated calls leave
			// one dialog visible.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}

			dialog = new CustomMyDialog(2,act, SdkUtils.getStringById(SdkUtils.getResourceId("wy_warm_prompt","string")),SdkUtils.getStringById(SdkUtils.getResourceId("wy_is_open_notify","string")), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirm button closes the prompt and opens the app's notification
					// settings; the cancel button only closes it.
					dialog.dismiss();
					openNotificationSettings(SdkUtils.getAppContext());
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, null, SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm","string")), SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_cancel","string")),"");
			dialog.disableBackKey();
			// Taps outside the dialog do not close it, so the user has to choose a button.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}


	/**
	 * The two paths fail in opposite directions: on API 26 and above a reflection error counts as
	 * enabled, below it as disabled, which makes showNotificationDialog prompt.
	 */
	public static boolean isNotificationEnabled(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return areNotificationsEnabledApi26(context);
		} else {
			return checkOpNotificationAllowed(context);
		}
	}

	/**
	 * Calls the hidden getService on the NotificationManager, then
	 * areNotificationsEnabledForPackage with this package name and uid; any exception returns true
	 * so no prompt is shown.
	 */
	private static boolean areNotificationsEnabledApi26(Context context) {
	 	ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Class notificationManagerClass = notificationManager.getClass();
			Method getService = notificationManagerClass.getDeclaredMethod("getService");
			getService.setAccessible(true);
			Object iNotificationService = getService.invoke(notificationManager);
			Method areNotificationsEnabledForPackage = iNotificationService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
			areNotificationsEnabledForPackage.setAccessible(true);
			return (Boolean) areNotificationsEnabledForPackage.invoke(iNotificationService, pkg, uid);
		} catch (Exception e) {
			return true;
		}
	}

	private static boolean checkOpNotificationAllowed(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = context.getApplicationInfo();
		String pkg = context.getApplicationContext().getPackageName();
		int uid = appInfo.uid;

		try {
		 	// Reads the hidden OP_POST_NOTIFICATION constant and passes it with the uid and
		 	// package to checkOpNoThrow; only MODE_ALLOWED counts as enabled, and the
		 	// Integer.class argument is ignored because the field is static.
		 	Class appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
			int value = (Integer) opPostNotificationValue.get(Integer.class);
			return ((Integer) checkOpNoThrowMethod.invoke(appOps ,value, uid, pkg)
					== AppOpsManager.MODE_ALLOWED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public Notification.Builder buildNotification(String title, String content,Bitmap bitmap) {
        Notification.Builder builder;
        // sendNotification only calls this below API 26, so in that flow the channel id branches
        // never run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(getApplicationContext(), "default_channel_id");
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        // The expanded view repeats the title and shows the full content, which the collapsed view
        // may cut off.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(content);
        builder
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(SdkUtils.getResourceId("wy_iv_user_center", "drawable"))
                .setLargeIcon(bitmap)
                .setStyle(bigTextStyle)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("default_channel_id");
        }
        return builder;
    }



    /**
     * NotificationChannel needs API 26, and sendNotification calls this only there; creating a
     * channel whose id already exists does not add a second one.
     */
    public void createNotificationChannel() {
        String CHANNEL_ONE_ID = "channel_1";
        String CHANNEL_ONE_NAME = "channel_name_1";
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME,
                NotificationManager.IMPORTANCE_HIGH
        );
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    /**
     * Returns null when there is no main activity; sendNotification then posts nothing. Tapping
     * reopens that activity's class. The channel id must match the one in
     * createNotificationChannel.
     */
    public Notification.Builder buildChannelNotification(String title, String content,Bitmap bitmap) {
        if (WyMiddle.mainActivity==null){
            return null;
        }
        // The tap intent is built on the application context and targets whatever class the
        // current main activity has.
        Intent clickIntent = new Intent(SdkUtils.getAppContext(), WyMiddle.mainActivity.getClass());
        PendingIntent contentIntent = PendingIntent.getActivity(SdkUtils.getAppContext(), 0, clickIntent, 0);

        String CHANNEL_ONE_ID = "channel_1";
        return new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setSmallIcon(SdkUtils.getResourceId("wy_iv_user_center", "drawable"))
                .setLargeIcon(bitmap)
                .setNumber(1)//桌面(Launcher)的 Badge 未读消息数
                .setAutoCancel(true);
    }

    /**
     * Every call posts with id 1, so a new notification replaces one that is still showing instead
     * of adding another.
     */
    public void sendNotification(String title, String content,Bitmap bitmap) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            builder = buildChannelNotification(title,content,bitmap);
        } else {
            builder = buildNotification(title,content,bitmap);
        }
        if (builder == null) {
            return;
        }

        Notification notification = builder.build();
        getNotificationManager().notify(1, notification);
    }

    /**
     * Chooses the settings screen by API level: 26 and above open app details, 21 to 25 use the
     * app notification screen with package and uid extras, 19 opens app details through a
     * "package:" URI, and the rest go to the nested branch.
     */
    public static void openNotificationSettings(Context context) {
		Intent intent = new Intent();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Each branch adds FLAG_ACTIVITY_NEW_TASK because callers such as the dialog pass the
			// application context, which is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			intent.putExtra("app_package", context.getPackageName());
			intent.putExtra("app_uid", context.getApplicationInfo().uid);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + context.getPackageName()));
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// API 20 also lands here, since it is neither 19 nor 21 and above, and gets the app
			// details screen; API 8 and below use the older InstalledAppDetails component.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", context.getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				intent.setAction("android.intent.action.VIEW");
				intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
			}
		}
		context.startActivity(intent);


    }

}
