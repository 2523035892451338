package app.storage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import util.ErrorUtils;

import crypto.CipherUtils;

/**
 * Encrypted value storage into SharedPreferences.
 */
public final class PrefsWriter {

    /**
     * Encrypt a string value and persist it into SharedPreferences.
     * Thread-safe via synchronized.
     *
     * @param context the application context
     * @param prefName the SharedPreferences file name
     * @param prefKey the key within that file
     * @param value the plaintext value to encrypt and store
     */
    public static synchronized void putEncrypted(Context context, String prefName,
                                                  String prefKey, String value) {
        // An empty name or key, or a null context, is dropped silently. The value itself is not
        // checked before encryption.
        if (ErrorUtils.isEmpty(prefName)
                || ErrorUtils.isEmpty(prefKey)
                || context == null) {
            return;
        }
        // Failures in key lookup, encryption or writing are swallowed, so the caller cannot tell
        // whether anything was stored.
        try {
            String key = CipherUtils.getKey();
            String encrypted = CipherUtils.encrypt(key, value);
            Map<String, String> values = new HashMap<>();
            values.put(prefKey, encrypted);
            SharedPrefs.putStrings(context, prefName, values);
        } catch (Throwable ignored) {
        }
    }
}
