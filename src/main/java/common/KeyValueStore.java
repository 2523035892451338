package common;

import android.content.Context;
import android.text.TextUtils;

import app.storage.SecurePrefs;

/**
 * String values of the stat classes, kept encrypted in one SharedPreferences file. The first
 * argument of get and put is not used.
 */
public class KeyValueStore {

    public static final String PREF_NAME = "stat_key_value_store";

    public static String get(Object trace, Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        String value = SecurePrefs.getEncrypted(context, PREF_NAME, key);
        return value == null ? defaultValue : value;
    }

    public static void put(Object trace, Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SecurePrefs.putEncryptedValue(context, PREF_NAME, key, value);
    }
}
