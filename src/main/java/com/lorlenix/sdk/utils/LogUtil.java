/*
 * Sends SDK messages to logcat at debug, info, warn or error priority. While enableFileLog(true)
 * is set, it also queues each line in a shared buffer. flushLog moves the queued lines to the log
 * file in one append, and getLogContent flushes first so that its read includes them. The buffer
 * is guarded by its own monitor, so writers on any thread and the flush never interleave a line,
 * and file I/O runs outside that lock. Both file methods give up when the app context cannot
 * supply a files directory.
 */
package com.lorlenix.sdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SDK log. Every message goes to logcat; while the file log is enabled the lines are also kept
 * and flushed to wy_sdk_log.txt in the app's files directory.
 */
public class LogUtil {
    private static final String TAG = "WySdk";
    private static final String LOG_FILE = "wy_sdk_log.txt";
    /**
     * Gates only new lines: turning it off leaves lines already queued for the next flushLog.
     */
    private static boolean fileLog;
    /**
     * Holds the lines waiting for flushLog, each as "millis tag: text\n", and is also the lock
     * shared by write and flushLog.
     */
    private static final StringBuilder pending = new StringBuilder();

    public static void debug(String msg) { write(Log.DEBUG, TAG, msg); }

    public static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg); }

    public static void log(String msg) { write(Log.DEBUG, TAG, msg); }

    public static void printLog(String msg) { write(Log.DEBUG, TAG, msg); }

    public static void i(String msg) { write(Log.INFO, TAG, msg); }

    public static void info(String msg) { write(Log.INFO, TAG, msg); }

    public static void logInfo(String msg) { write(Log.INFO, TAG, msg); }

    public static void warn(String msg) { write(Log.WARN, TAG, msg); }

    public static void logWarn(String msg) { write(Log.WARN, TAG, msg); }

    public static void e(String msg) { write(Log.ERROR, TAG, msg); }

    public static void error(String msg) { write(Log.ERROR, TAG, msg); }

    public static void logError(String msg) { write(Log.ERROR, TAG, msg); }

    public static void logErrMsg(String msg) { write(Log.ERROR, TAG, msg); }

    public static void enableFileLog(boolean enable) {
        fileLog = enable;
    }

    /**
     * The file log's content, pending lines included; "" when nothing was written.
     */
    public static String getLogContent() {
        flushLog();
        File file = logFile();
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // Sized from the length when the file is opened. The loop stops early at end of
            // stream, and the string is built from only the bytes read, so a shorter file gives a
            // shorter result.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Appends the pending lines to the log file.
     */
    public static void flushLog() {
        String lines;
        // Takes and clears the buffer under the lock, then writes outside it, so logging threads
        // are not held up by disk I/O; lines logged meanwhile wait for the next flush.
        synchronized (pending) {
            if (pending.length() == 0) {
                return;
            }
            lines = pending.toString();
            pending.setLength(0);
        }
        File file = logFile();
        if (file == null) {
            return;
        }
        // Append mode, so the file grows across flushes and runs; nothing here trims it.
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(lines.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "flushLog: " + e);
        }
    }

    private static File logFile() {
        try {
            // Any RuntimeException, such as one from a missing context, yields null so logging
            // never throws; callers treat null as no file.
            return new File(SdkUtils.getAppContext().getFilesDir(), LOG_FILE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void write(int priority, String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so both logcat and the file
        // line get text.
        String text = String.valueOf(msg);
        Log.println(priority, tag, text);
        if (fileLog) {
            synchronized (pending) {
                // Example: at 12345 ms, debug("hi") queues the line "12345 WySdk: hi".
                pending.append(System.currentTimeMillis()).append(' ').append(tag).append(": ").append(text).append('\n');
            }
        }
    }
}
