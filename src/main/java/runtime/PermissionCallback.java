/*
 * Adapts the callback.PermissionCallback methods to two abstract methods. All four single-list
 * callbacks, onGranted, onPermissionsGranted, onFailed and onDenied, forward their list to
 * onPermissionsDenied. Both two-list callbacks, onDenied and onResult, forward both lists in order
 * to onPermissionsGranted. The overrides are final, so subclasses implement only the two abstract
 * methods.
 */
package runtime;

import java.util.List;

/**
 * 运行时权限回调 (引导流程使用): 全部授权时回调 onPermissionsDenied(全部权限),
 * 有未授权时回调 onPermissionsGranted(未授权, 已授权)
 */
public abstract class PermissionCallback implements callback.PermissionCallback {

    public abstract void onPermissionsGranted(List<String> denied, List<String> granted);

    public abstract void onPermissionsDenied(List<String> permissions);

    @Override
    public final void onGranted(List<String> granted) {
        onPermissionsDenied(granted);
    }

    @Override
    public final void onPermissionsGranted(List<String> granted) {
        onPermissionsDenied(granted);
    }

    @Override
    public final void onFailed(List<String> permissions) {
        onPermissionsDenied(permissions);
    }

    @Override
    public final void onDenied(List<String> permissions) {
        onPermissionsDenied(permissions);
    }

    @Override
    public final void onDenied(List<String> denied, List<String> others) {
        onPermissionsGranted(denied, others);
    }

    @Override
    public final void onResult(List<String> denied, List<String> others) {
        onPermissionsGranted(denied, others);
    }
}
