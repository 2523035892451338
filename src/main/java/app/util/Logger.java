/*
 * Sends single-message logs to android.util.Log under the tag "Logger", or a caller tag through
 * d(tag, msg), and drops them while the static enabled flag is false, which is its initial value.
 * d, log and debug all end in Log.d, while verbose, info and logError use Log.v, Log.i and Log.e.
 */
package app.util;

import android.util.Log;

/**
 * 单参数日志, 由 enabled 开关控制
 */
public class Logger {

    private static final String TAG = "Logger";

    public static boolean enabled = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void verbose(String msg) {
        if (enabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logError(String msg) {
        if (enabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
