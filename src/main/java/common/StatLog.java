/*
 * Writes stat messages to logcat under the single tag StatLog and puts each caller's own tag in
 * front of its message, separated by a space.
 */
package common;

import android.util.Log;

/**
 * Log output of the stat classes.
 */
public class StatLog {

    public static final String TAG = "StatLog";

    public static void debug(String tag, String message) {
        Log.d(TAG, tag + " " + message);
    }

    public static void info(String tag, String message) {
        Log.i(TAG, tag + " " + message);
    }

    /**
     * A null throwable is dropped without anything being logged.
     */
    public static void error(Throwable t) {
        if (t != null) {
            Log.e(TAG, t.toString(), t);
        }
    }
}
