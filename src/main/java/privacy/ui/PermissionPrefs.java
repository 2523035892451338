/*
 * Wraps one SharedPreferences file, named by SP_NAME, behind static getters and setters for
 * booleans and ints. The store is opened lazily on first use and shared by every caller through
 * the static sp field. The switch state methods read and write the same keys as getBoolean and
 * putBoolean.
 */
package privacy.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galdetix.epermission.EPermission;

/**
 * 权限 SDK 自己的 SharedPreferences（隐私协议、权限引导、功能开关等状态）
 */
public class PermissionPrefs {

    public final static String SP_NAME = "e_permission_sp";

    /**
     * Null until init finds an application; getSp retries init while it stays null, so calls made
     * before EPermission.init start working once it has run.
     */
    public static SharedPreferences sp;

    /**
     * Opens the store of EPermission.getApplication(); before EPermission.init every read gives
     * its default and every write is dropped.
     */
    public static void init() {
        Application application = EPermission.getApplication();
        if (application != null) {
            sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    public static SharedPreferences getSp() {
        if (sp == null) {
            init();
        }
        return sp;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = getSp();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getSp();
        if (prefs != null) {
            // apply makes the value visible to reads at once but writes it to disk in the
            // background.
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = getSp();
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = getSp();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    /**
     * 功能开关状态
     */
    public static boolean getSwitchState(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public static void saveSwitchState(String key, boolean value) {
        putBoolean(key, value);
    }
}
