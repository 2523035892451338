/*
 * Two-outcome result used by BasePermissionChecker.check for permissions turned on in a settings
 * page.
 */
package callback;

/**
 * 检查结果回调（悬浮窗等需要去设置页开启的权限）
 */
public interface CheckCallback {

    void onGranted();

    void onDenied();
}
