/*
 * Keeps whether privacy permission was granted as one boolean in the "main" cache; it reads false
 * until something sets it.
 */
package app.prefs;

import app.util.LocalCache;

public class PermissionPrefs {

    private static final String KEY_PRIVACY_PERMISSION_SHOWED = "permission_privacy_success";

    public static boolean isPrivacyPermissionGranted() {
        return LocalCache.getBoolean("main", KEY_PRIVACY_PERMISSION_SHOWED, false);
    }

    public static void setPrivacyPermissionGranted(boolean value) {
        LocalCache.putBoolean("main", KEY_PRIVACY_PERMISSION_SHOWED, value);
    }

}
