package permissioncallback;

import callback.CheckCallback;

/**
 * 通知、通知监听权限的检查结果回调, 与 CheckCallback 相同
 */
public interface PermissionCallback extends CheckCallback {
}
