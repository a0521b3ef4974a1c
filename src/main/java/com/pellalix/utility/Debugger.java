/*
 * Static logging helpers that write to the Android log under one fixed tag. Each one drops the
 * message unless the shared isDebug flag is true.
 */
package com.pellalix.utility;

import android.util.Log;

/**
 * 调试类
 *
 */
public final class Debugger {
	
	public static boolean isDebug = false;
	
	private static final String LogTag = "NirvanaNative";
	
	public static void LogD(String msg)
	{
		if(isDebug) {
			Log.d(LogTag, msg);
		}
	}
	
	public static void LogE(String msg)
	{
		if (isDebug) {
			Log.e(LogTag, msg);
		}
	}

	public static void LogW(String msg)
	{
		if(isDebug)
		{
			Log.w(LogTag,msg);
		}
	}

	public static void LogI(String msg)
	{
		if(isDebug)
		{
			Log.i(LogTag,msg);
		}
	}
}
