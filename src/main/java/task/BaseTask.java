/*
 * Represents one runtime permission request. The constructor takes its context from the checker,
 * setPermissions and setCallback fill in the rest and return the task for chaining, and
 * checkPermissions goes through request to execute. Below API 23, execute calls onPrepare and then
 * notifyGranted and returns without starting any page. From API 23 on, it calls init and then
 * hands this listener to PermissionActivity. init, onPrepare and notifyGranted do nothing in this
 * class.
 */
package task;

import android.content.Context;
import android.os.Build;

import com.galdetix.epermission.PermissionActivity;
import com.galdetix.epermission.callback.RequestListener;

import app.base.PermissionChecker;
import callback.PermissionCallback;

/**
 * 一次运行时权限申请: 由 PermissionActivity 承载, 结果交给 callback.
 * 字段两套名字 (context/mContext 等) 指向同一对象.
 *
 * @param <C> 权限检查器
 */
public abstract class BaseTask<C extends PermissionChecker<?>> implements RequestListener {

    public Context context;
    public Context mContext;
    public C checker;
    public C mRequester;
    public String[] permissions;
    public String[] mPermissions;
    public PermissionCallback callback;
    public PermissionCallback mCallback;

    public BaseTask(C checker) {
        this.checker = checker;
        this.mRequester = checker;
        // A null checker leaves both context fields null, and execute then passes that null to
        // PermissionActivity.start on API 23 and up.
        this.context = checker == null ? null : checker.context;
        this.mContext = this.context;
    }

    public BaseTask<C> setPermissions(String[] permissions) {
        this.permissions = permissions;
        this.mPermissions = permissions;
        return this;
    }

    public BaseTask<C> setCallback(PermissionCallback callback) {
        this.callback = callback;
        this.mCallback = callback;
        return this;
    }

    public void init() {
    }

    /**
     * Android 6.0 以下安装时即已授权, 不经申请直接回调
     */
    public void onPrepare() {
    }

    public void notifyGranted() {
    }

    public void checkPermissions() {
        request();
    }

    public void request() {
        execute();
    }

    public void execute() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPrepare();
            notifyGranted();
            return;
        }
        init();
        PermissionActivity.start(context, this);
    }
}
