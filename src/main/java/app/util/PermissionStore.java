/*
 * Keeps permission statistics in the "permission_store" file of the application context. Every
 * record ends in count(), which reads an int under a key and writes it back plus one. setState()
 * first stores the latest state text under "<permission>:state" and then counts
 * "<permission>:<state>". Runtime permissions are keyed by their own name, while the overlay,
 * notification and listener groups use fixed keys. Each entry point does nothing while enabled is
 * false or when the context or name is null.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 权限统计记录: 每个权限的最近状态与申请/授予/拒绝次数, 以及悬浮窗、通知、通知监听各环节的次数;
 * enabled 为 false 时不记录
 */
public class PermissionStore {

    private static final String PREF_NAME = "permission_store";
    private static final String STATE_GRANTED = "granted";
    private static final String STATE_DENIED = "denied";
    private static final String STATE_UNKNOWN = "unknown";

    public static boolean enabled = true;

    private static SharedPreferences prefs(Context context) {
        // Calling getApplicationContext lets any Activity or Service context reach the same file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * This null check also covers names built by callers, so a null context passed to any public
     * method ends here without a write.
     */
    private static void count(Context context, String key) {
        if (!enabled || context == null || key == null) {
            return;
        }
        SharedPreferences sp = prefs(context);
        // Read-then-write increment: a key that was never counted starts from the 0 default and
        // becomes 1, and a stored 4 becomes 5.
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    private static void setState(Context context, String permission, String state) {
        if (!enabled || context == null || permission == null) {
            return;
        }
        // For example, markDenied with "android.permission.CAMERA" stores "denied" under
        // "android.permission.CAMERA:state" and then adds one to
        // "android.permission.CAMERA:denied".
        prefs(context).edit().putString(permission + ":state", state).apply();
        count(context, permission + ":" + state);
    }

    // ---------- 运行时权限 ----------

    public static void ensureRecord(Context context, String permission) {
        if (!enabled || context == null || permission == null) {
            return;
        }
        SharedPreferences sp = prefs(context);
        // Seeds "unknown" only when no state was ever written, so an earlier granted or denied
        // state is kept, and no counter changes.
        if (!sp.contains(permission + ":state")) {
            sp.edit().putString(permission + ":state", STATE_UNKNOWN).apply();
        }
    }

    public static void markGranted(Context context, String permission) {
        setState(context, permission, STATE_GRANTED);
    }

    public static void markDenied(Context context, String permission) {
        setState(context, permission, STATE_DENIED);
    }

    public static void saveGranted(Context context, List<String> permissions) {
        // A null list is ignored; each name goes through markGranted, so a null entry inside the
        // list is skipped by setState.
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            markGranted(context, permission);
        }
    }

    public static void saveDenied(Context context, List<String> permissions) {
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            markDenied(context, permission);
        }
    }

    public static void saveRequested(Context context, List<String> permissions) {
        if (permissions == null) {
            return;
        }
        // Only the "<permission>:requested" counter rises, and the stored state stays as it was.
        for (String permission : permissions) {
            count(context, permission + ":requested");
        }
    }

    // ---------- 悬浮窗 ----------

    public static void recordCheck(Context context) {
        // The overlay counters take no permission name, so each call adds one to a single fixed
        // "overlay:" key.
        count(context, "overlay:check");
    }

    public static void recordGranted(Context context) {
        count(context, "overlay:granted");
    }

    public static void recordDenied(Context context) {
        count(context, "overlay:denied");
    }

    public static void recordResultGranted(Context context) {
        count(context, "overlay:result_granted");
    }

    public static void recordResultDenied(Context context) {
        count(context, "overlay:result_denied");
    }

    public static void recordRequest(Context context) {
        count(context, "overlay:request");
    }

    // ---------- 通知 ----------

    public static void markNotificationCheck(Context context) {
        // The notification counters also use fixed keys, so there is one total per step for the
        // whole app.
        count(context, "notification:check");
    }

    public static void markNotificationEnabled(Context context) {
        count(context, "notification:enabled");
    }

    public static void markNotificationDisabled(Context context) {
        count(context, "notification:disabled");
    }

    public static void markNotificationRequestSucceeded(Context context) {
        count(context, "notification:request_succeeded");
    }

    public static void markNotificationRequest(Context context) {
        count(context, "notification:request");
    }

    public static void markSettingsRequired(Context context) {
        count(context, "notification:settings_required");
    }

    // ---------- 通知监听 ----------

    public static void markListenerCheck(Context context) {
        // The listener counters follow the same pattern under the "listener:" prefix.
        count(context, "listener:check");
    }

    public static void markListenerEnabled(Context context) {
        count(context, "listener:enabled");
    }

    public static void markListenerDisabled(Context context) {
        count(context, "listener:disabled");
    }

    public static void markListenerRequestSucceeded(Context context) {
        count(context, "listener:request_succeeded");
    }

    public static void markListenerSettingsRequired(Context context) {
        count(context, "listener:settings_required");
    }

    public static void markListenerRequest(Context context) {
        count(context, "listener:request");
    }
}
