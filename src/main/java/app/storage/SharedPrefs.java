package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences reading and writing utility.
 */
public final class SharedPrefs {

    /**
     * Read a string value from named SharedPreferences file.
     */
    public static String getPref(Context context, String prefName, String key, String defaultValue) {
        // MODE_PRIVATE keeps the file to this app; defaultValue comes back when the key is absent.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Write string values to named SharedPreferences file.
     *
     * @param context   the application context
     * @param prefName  the SharedPreferences file name
     * @param values    map of key-value pairs to write
     */
    public static void putStrings(Context context, String prefName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            // values must be non-null; a null map throws here.
            for (String key : values.keySet()) {
                editor.putString(key, values.get(key));
            }
            // commit() writes synchronously on the calling thread and its result is ignored.
            editor.commit();
        }
    }
}
