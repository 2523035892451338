/*
 * Base for a runtime permission check over a task type T. Subclasses supply the steps that reach
 * the platform: starting the request task, opening a settings page, reading grant results and
 * checking without a prompt. The public methods route to those steps. requestFromSetting starts
 * PermissionActivity with a listener. When the listener is asked to request, the subclass opens
 * its settings page with request code 1. When it dispatches a result, the permissions are checked
 * again and reported through the same callback.
 */
package app.base;

import android.app.Activity;
import android.content.Context;

import com.galdetix.epermission.PermissionActivity;
import com.galdetix.epermission.callback.RequestListener;

import callback.PermissionCallback;

/**
 * 运行时权限检查基类
 *
 * @param <T> 申请任务类型
 */
public abstract class PermissionChecker<T> {

    /**
     * Used as the launching context for PermissionActivity in requestFromSetting.
     */
    public Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * 开始申请任务（需要时弹出系统申请框）
     */
    public abstract T startTask(PermissionCallback callback);

    /**
     * 打开手动授权的设置页
     */
    public abstract void openPage(Activity activity, int requestCode);

    /**
     * 处理系统申请框返回的结果
     */
    public abstract void onRequestResult(int[] grantResults, PermissionCallback callback);

    /**
     * 检查权限并回调，不弹出系统申请框
     */
    public abstract void request(PermissionCallback callback);

    public abstract boolean hasAllPermissions();

    public abstract boolean hasAnyWithoutRationale();

    /**
     * 是否已全部授权
     */
    public boolean isGranted() {
        return hasAllPermissions();
    }

    /**
     * 是否存在已被永久拒绝（不再显示权限说明）的权限
     */
    public boolean isAlwaysDenied() {
        return hasAnyWithoutRationale();
    }

    /**
     * 检查权限
     */
    public void check(PermissionCallback callback) {
        request(callback);
    }

    public void handleResult(int[] grantResults, PermissionCallback callback) {
        onRequestResult(grantResults, callback);
    }

    /**
     * 打开设置页手动授权，返回后重新检查并回调
     */
    public void requestFromSetting(final PermissionCallback callback) {
        PermissionActivity.start(context, new RequestListener() {
            @Override
            public void requestPermission(Activity activity) {
                openPage(activity, 1);
            }

            @Override
            public void dispatchResult(String[] permissions, int[] grantResults) {
                // The permissions and grant results passed in are not used here; request reads the
                // current permission state and reports that.
                request(callback);
            }
        });
    }
}
