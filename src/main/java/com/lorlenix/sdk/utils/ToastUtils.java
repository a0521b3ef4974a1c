/*
 * Shows short or long toasts with the application context, posting each one to the main looper so
 * any thread can call these methods.
 */
package com.lorlenix.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * Bound to the main looper once, when the class loads.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void showLongToast(final String str) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SdkUtils.getAppContext(), str, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showShortToast(final String str) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SdkUtils.getAppContext(), str, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
