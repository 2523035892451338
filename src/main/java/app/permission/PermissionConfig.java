/*
 * Holds static permission switches and model checks used by the permission code. isAlwaysGranted
 * returns true and isDisabled returns false for any argument, and the model checks return false
 * for null or empty input.
 */
package app.permission;

import android.text.TextUtils;

import app.device2.DeviceInfo;

/**
 * 权限配置
 *
 */
public class PermissionConfig {

    public static boolean enabled;
    /**
     * Starts as true and changes only through setDefaultResult.
     */
    public static boolean defaultResult = true;

    /**
     * 默认状态为允许
     */
    public static void setDefaultResult(boolean defaultResult) {
        PermissionConfig.defaultResult = defaultResult;
    }

    /**
     * 始终认为已经授权
     */
    public static boolean isAlwaysGranted(String... permissions) {
        return true;
    }

    public static boolean isDisabled(String... permissions) {
        DeviceInfo.isVivo();
        return false;
    }

    public static boolean isOtherModel(String deviceInfo) {
        return false;
    }

    /**
     * @return 是否是 x9s 或 y75a 型号
     */
    public static boolean isSpecialModel(String deviceInfo) {
        // Matches two fixed fragments case-insensitively anywhere in the string.
        if (TextUtils.isEmpty(deviceInfo)) {
            return false;
        }
        String lcDeviceInfo = deviceInfo.toLowerCase();
        if (lcDeviceInfo.contains("x9s") || lcDeviceInfo.contains("y75a")) {
            return true;
        } else {
            return false;
        }
    }
}
