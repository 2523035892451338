/*
 * Base type for a permission that is checked with isEnabled and, when it is off, requested through
 * a PermissionRequest built by createRequest. The PermissionRequest constructor reads the context
 * field, so that field must be set before a request is created.
 */
package permissionbase;

import android.app.Activity;
import android.content.Context;

import permissioncallback.PermissionCallback;

/**
 * 通知类权限基类
 *
 * @param <R> 该权限的申请类型
 */
public abstract class Permission<R extends PermissionRequest> {

    public Context context;

    public Permission(Context context) {
        this.context = context;
    }

    /**
     * 权限是否已开启
     */
    public abstract boolean isEnabled();

    /**
     * 检查并回调结果
     */
    public abstract void request(PermissionCallback callback);

    /**
     * 创建并开始一次申请
     */
    public abstract R createRequest(PermissionCallback callback);

    /**
     * 打开对应的设置页
     */
    public abstract void openSettings(Activity activity, int requestCode);
}
