/*
 * Starts a single-file save by requesting storage permission with a
 * SingleGalleryPermissionCallback.
 */
package com.zendalor.core.storage

import androidx.fragment.app.FragmentActivity
import com.zendalor.core.permission.PermissionUtil

/**
 * 将单个文件保存到系统相册（申请权限 + 写入 + 通知媒体库刷新）。
 */
internal fun requestSingleMoveToGallery(
    activity: FragmentActivity,
    filePath: String,
    callback: MStorage.IStorageCallback<String>?
) {
    // Nothing is moved here; all the work waits for the permission result.
    PermissionUtil.requestStoragePermission(
        activity,
        SingleGalleryPermissionCallback(filePath, activity, callback)
    )
}
