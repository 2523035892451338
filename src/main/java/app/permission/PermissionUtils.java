/*
 * Answers permission status through vendor-specific channels on a few device models.
 * checkPermissions picks the channel from Build.MODEL and the DeviceInfo vendor flags. It returns
 * a boolean array parallel to the permissions, or null when no channel applies or the query fails,
 * which callers read as "use the platform path". Both channels report an empty permission name as
 * granted.
 */
package app.permission;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

import app.device2.DeviceInfo;

public class PermissionUtils {

    /**
     * Vivo X6S A、Xplay5A、Y67L、Y66 型号
     */
    public static boolean isVivoDevice(String deviceInfo) {
        // A case-insensitive substring match against four fixed model fragments.
        if (TextUtils.isEmpty(deviceInfo)) {
            return false;
        }
        String lcDeviceInfo = deviceInfo.toLowerCase();
        if (lcDeviceInfo.contains("xplay5a") || lcDeviceInfo.contains("x6s a")
                || lcDeviceInfo.contains("y67l") || lcDeviceInfo.contains("y66")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 通过联想系统的权限设置查询权限状态，未记录的权限视为已授权
     */
    public static boolean[] queryLenovoPermissions(Context context, String... permissions) {
        // Returns null for a null context or array, a missing resolver, a null cursor or any
        // exception; only a completed query yields an array.
        if (context == null || permissions == null) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return null;
        }

        // Maps each row for this app's package to whether permission_status equals 1, and a later
        // duplicate row overwrites an earlier one.
        HashMap<String, Boolean> mPermissionsInfo = new HashMap<String, Boolean>();
        Cursor cursor = null;
        try {
            final Uri uri = Uri.parse("content://com.lenovo.lsf.bwprovider/app_permissions_user_settings");
            String selection = "package=?";
            String[] selectionArgs = new String[]{context.getPackageName()};
            cursor = cr.query(uri, null, selection, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    mPermissionsInfo.put(cursor.getString(cursor
                                    .getColumnIndexOrThrow("permission")),
                            cursor.getInt(cursor
                                    .getColumnIndexOrThrow("permission_status")) == 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        boolean[] results = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (TextUtils.isEmpty(permission)) {
                results[i] = true;
            } else {
                // A permission with no row is treated as granted, so rows {A: 0} for {A, B} give
                // {false, true}.
                results[i] = mPermissionsInfo.containsKey(permission) ? mPermissionsInfo.get(permission) : true;
            }

        }
        return results;
    }

    /**
     * 通过Vivo系统的权限查询接口检查权限
     */
    public static boolean[] checkVivoPermissions(String... permissions) {
        // Calls a vendor static method by reflection once per permission. Any Throwable, including
        // a missing class or a null array, is printed and makes the whole answer null.
        try {
            Class<?> void_Class = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
            Method checkCallingVivoPermission = void_Class.getDeclaredMethod("checkCallingVivoPermission", String.class);
            checkCallingVivoPermission.setAccessible(true);
            boolean[] results = new boolean[permissions.length];

            for (int i = 0; i < permissions.length; i++) {
                if (TextUtils.isEmpty(permissions[i])) {
                    results[i] = true;
                } else {
                    results[i] = (Boolean) checkCallingVivoPermission.invoke(null, permissions[i]);
                }
            }
            return results;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public static boolean[] checkPermissions(final Context context, final String... permissions) {

        final String deviceInfo = Build.MODEL;
        if (!TextUtils.isEmpty(deviceInfo)) {
            // The vendor flag and the model match must both hold. The first channel that matches
            // returns its result, null included, without trying the other.
            if (DeviceInfo.isVivo() && isVivoDevice(deviceInfo)) {
                // 检查VIVO特定型号
                return checkVivoPermissions(permissions);
            }
            if (DeviceInfo.isLenovo() && isK50T5Device(deviceInfo)) {
                // 检查联想k50T5设备
                return queryLenovoPermissions(context, permissions);
            }
        }

        return null;
    }

    /**
     * 设备型号 :lenovo K50-T5
     */
    public static boolean isK50T5Device(String deviceInfo) {
        if (TextUtils.isEmpty(deviceInfo)) {
            return false;
        }
        String lcDeviceInfo = deviceInfo.toLowerCase();
        if (lcDeviceInfo.contains("k50-t5")) {
            return true;
        } else {
            return false;
        }

    }
}
