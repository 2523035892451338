package com.galdetix.permissionsdk.callback;

import permission.PermissionGroup;

/**
 * 权限回调接口
 */
public interface IPermissionCallback {

    /**
     * 权限申请结果
     */
    void onRequestPermissionResult(PermissionGroup[] granted, PermissionGroup[] denied, boolean allGranted);
}
