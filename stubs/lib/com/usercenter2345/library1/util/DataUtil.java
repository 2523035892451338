// Stand-in for the 2345 user center SDK (com.usercenter2345): the SDK's own stored values.
package com.usercenter2345.library1.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtil {

    private static final String PREFS_NAME = "usercenter2345_data";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharePreData(Context context, String key) {
        if (context == null) {
            return "";
        }
        return prefs(context).getString(key, "");
    }

    public static void putSharePreData(Context context, String key, String value) {
        if (context != null) {
            prefs(context).edit().putString(key, value == null ? "" : value).apply();
        }
    }

    public static void clearSharePreData(Context context) {
        prefs(context).edit().clear().apply();
    }
}
