package com.galdetix.permissionsdk.callback;

/**
 * 权限申请简单回调
 */
public interface IPermissionSimpleCallback {

    void onPermissionsGranted();

    void onPermissionsDenied();
}
