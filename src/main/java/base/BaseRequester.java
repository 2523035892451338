/*
 * Carries one settings-page request as a RequestListener: start() passes this object to
 * PermissionActivity.start, and requestPermission receives the Activity to launch from. The
 * constructor copies the checker's context, so the checker must have one set already.
 */
package base;

import android.app.Activity;
import android.content.Context;

import com.galdetix.epermission.PermissionActivity;
import com.galdetix.epermission.callback.RequestListener;

import callback.CheckCallback;

/**
 * 一次去设置页的申请：由 PermissionActivity 承载，返回后重新检查并回调
 *
 * @param <C> 对应的检查类型
 */
public abstract class BaseRequester<C extends BasePermissionChecker> implements RequestListener {

    public Context context;
    public C checker;
    public CheckCallback callback;

    public BaseRequester(C checker) {
        this.checker = checker;
        this.context = checker.context;
    }

    public void setCallback(CheckCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始申请
     */
    public void start() {
        PermissionActivity.start(context, this);
    }

    @Override
    public abstract void requestPermission(Activity activity);

    /**
     * 从设置页返回后以当前状态为准
     */
    @Override
    public void dispatchResult(String[] permissions, int[] grantResults) {
        // Ignores the permission and grant arrays; checker.check with the stored callback decides
        // the result, and a callback never set is passed on as null.
        checker.check(callback);
    }
}
