/*
 * A subclass implements requestPermission, which runs inside PermissionActivity after onStart
 * launches it with this object as listener; the outcome comes back through dispatchResult.
 */
package permissionbase;

import android.app.Activity;
import android.content.Context;

import com.galdetix.epermission.PermissionActivity;
import com.galdetix.epermission.callback.RequestListener;

import permissioncallback.PermissionCallback;

/**
 * 一次去设置页的申请：由 PermissionActivity 承载，返回后重新检查并回调
 *
 * @param <P> 对应的权限类型
 */
public abstract class PermissionRequest<P extends Permission> implements RequestListener {

    public Context context;
    public P permission;
    public PermissionCallback callback;

    public PermissionRequest(P permission) {
        this.permission = permission;
        // Copies the permission's context, so permission must not be null and its context should
        // already be set.
        this.context = permission.context;
    }

    /**
     * Holds a single callback; a later call replaces the earlier one.
     */
    public void add(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始申请
     */
    public void onStart() {
        PermissionActivity.start(context, this);
    }

    @Override
    public abstract void requestPermission(Activity activity);

    /**
     * 从设置页返回后以当前状态为准
     */
    @Override
    public void dispatchResult(String[] permissions, int[] grantResults) {
        // The grant arrays are ignored: the result comes from calling permission.request again
        // with the stored callback.
        permission.request(callback);
    }
}
