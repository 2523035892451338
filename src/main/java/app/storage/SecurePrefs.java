package app.storage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import util.ErrorUtils;

import crypto.CipherUtils;

/**
 * Encrypted SharedPreferences utility.
 */
public class SecurePrefs {

    /**
     * Read an encrypted SharedPreferences value.
     *
     * @param context the application context
     * @param prefName the SharedPreferences file name
     * @param key the preference key to read
     * @return the decrypted value, or null if not found or on failure
     */
    public static String getEncrypted(Context context, String prefName, String key) {
        // Reads and writes share the SecurePrefs.class lock, so through this class a read never
        // interleaves with a write.
        synchronized (SecurePrefs.class) {
            if (context != null && !ErrorUtils.isEmpty(prefName) && !ErrorUtils.isEmpty(key)) {
                try {
                    // Read from SharedPreferences
                    String encryptedValue = SharedPrefs.getPref(context, prefName, key, "");
                    // A missing key reads as the empty default and yields null without decrypting.
                    if (!ErrorUtils.isEmpty(encryptedValue)) {
                        // Decrypt the value using the app's key
                        String appKey = CipherUtils.getKey();
                        // Values must have been stored with the key getKey() returns here.
                        return CipherUtils.decrypt(appKey, encryptedValue);
                    }
                } catch (Throwable ignored) {
                    // Best-effort
                }
                // Reached when the stored value is empty or decryption throws. Both cases give
                // null, the same as invalid arguments.
                return null;
            }
            return null;
        }
    }

    /**
     * Store an encrypted SharedPreferences value.
     *
     * @param context the application context
     * @param prefName the SharedPreferences file name
     * @param key the preference key
     * @param value the plaintext value to encrypt and store
     */
    public static void putEncryptedValue(Context context, String prefName,
                                          String key, String value) {
        synchronized (SecurePrefs.class) {
            // Invalid arguments and any failure are ignored, so the caller never learns that the
            // write did not happen.
            if (!ErrorUtils.isEmpty(prefName) && !ErrorUtils.isEmpty(key) && context != null) {
                try {
                    // Obtain the cipher key
                    String appKey = CipherUtils.getKey();
                    // Encrypt the value
                    String encrypted = CipherUtils.encrypt(appKey, value);
                    // Store encrypted value
                    Map<String, String> values = new HashMap<>();
                    values.put(key, encrypted);
                    SharedPrefs.putStrings(context, prefName, values);
                } catch (Throwable ignored) {
                    // Best-effort
                }
            }
        }
    }
}
