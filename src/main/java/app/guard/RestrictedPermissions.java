/*
 * A fixed list of storage and location permissions, looked up with contains; a null name is never
 * contained.
 */
package app.guard;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

/**
 * 运行时已授权即可信、不再做 AppOps 检查的权限（部分机型上这些权限的 AppOps 状态不可靠）
 */
public class RestrictedPermissions {

    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw.
     */
    public static final List<String> PERMISSIONS = Arrays.asList(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION);

    public static boolean contains(String permission) {
        return permission != null && PERMISSIONS.contains(permission);
    }
}
