// Stand-in for the 2345 statistics SDK (com.statistic2345, not served): device identifiers.
// The uid/uuid are random ids kept in this app's preferences; hardware ids that need privileged
// access answer the caller's default.
package com.statistic2345;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class WlbInfoUtils {

    private static final String SP_NAME = "wlb_info";

    public static String getWlbUid(Context context, String defaultValue) {
        return getOrCreateId(context, "wlb_uid", defaultValue);
    }

    public static String getWlbUUid(Context context, String defaultValue) {
        return getOrCreateId(context, "wlb_uuid", defaultValue);
    }

    public static String getAndroidID(Context context, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(id) ? defaultValue : id;
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static String getIMEI(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String getIMSI(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String getICCID(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String getMAC(Context context, String defaultValue) {
        return defaultValue;
    }

    private static synchronized String getOrCreateId(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(key, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, id).apply();
        }
        return id;
    }
}
