/*
 * Every method has a default, so an implementer overrides only the one it wants and the others
 * forward to it. The two chains stop at empty bodies, so an implementation that overrides nothing
 * ignores every result. Interception defaults to false, so the task issues its own request unless
 * a callback says otherwise.
 */
package callback;

import android.content.Context;

import java.util.List;

import task.BaseTask;

/**
 * 运行时权限结果回调
 * <p>
 * 单列表的方法表示全部已授权: onGranted / onPermissionsGranted / onFailed / onDenied(list);
 * 双列表的方法为 (未授权, 其余): onDenied(denied, others) / onResult.
 * 同一含义的方法按上面的顺序逐个转交, 实现其中任意一个即可收到结果.
 */
public interface PermissionCallback {

    default void onGranted(List<String> granted) {
        onPermissionsGranted(granted);
    }

    default void onPermissionsGranted(List<String> granted) {
        onFailed(granted);
    }

    default void onFailed(List<String> permissions) {
        onDenied(permissions);
    }

    default void onDenied(List<String> permissions) {
    }

    default void onDenied(List<String> denied, List<String> others) {
        onResult(denied, others);
    }

    default void onResult(List<String> denied, List<String> others) {
    }

    /**
     * 返回 true 时由回调接管申请, 任务不再自行发起
     */
    default boolean onIntercept(Context context, List<String> permissions, BaseTask<?> task) {
        return false;
    }

    /**
     * Simply returns onIntercept, so overriding either method changes the answer.
     */
    default boolean shouldIntercept(Context context, List<String> permissions, BaseTask<?> task) {
        return onIntercept(context, permissions, task);
    }
}
