package com.galdetix.permissionsdk.callback;

/**
 * 单个权限检测回调
 */
public interface IPermissionSingleCheckCallback {

    /**
     * 权限检测结果
     *
     * @param times 该场景下未授权的累计次数
     */
    void onCheckResult(String permission, int times, boolean granted);
}
