/*
 * Is the abstract checker paired with a BaseRequester subtype. Subclasses answer hasPermission,
 * report through check, build the requester in createRequest and open the settings page.
 * BaseRequester copies the public context field when it is constructed.
 */
package base;

import android.app.Activity;
import android.content.Context;

import callback.CheckCallback;

/**
 * 需要去设置页开启的权限的检查基类
 *
 * @param <R> 该权限的申请类型
 */
public abstract class BasePermissionChecker<R extends BaseRequester> {

    public Context context;

    public BasePermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * 是否已有该权限
     */
    public abstract boolean hasPermission();

    /**
     * 检查并回调结果
     */
    public abstract void check(CheckCallback callback);

    /**
     * 创建并开始一次申请
     */
    public abstract R createRequest(CheckCallback callback);

    /**
     * 打开对应的设置页
     */
    public abstract void openSettings(Activity activity, int requestCode);
}
