package com.galdetix.epermission.callback;

import android.app.Activity;

/**
 * PermissionActivity 承载的一次权限申请
 */
public interface RequestListener {

    /**
     * 在 PermissionActivity 中发起申请
     */
    void requestPermission(Activity activity);

    /**
     * 申请结束后分发结果，没有结果时两者为 null
     */
    void dispatchResult(String[] permissions, int[] grantResults);
}
