package com.galdetix.permissionsdk.callback;

/**
 * 权限检测回调
 */
public interface IPermissionCheckCallback {

    /**
     * 权限检测结果
     */
    void onCheckResult(String[] granted, String[] denied);
}
