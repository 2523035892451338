/*
 * Starts a batch save: it asks for storage permission and leaves the moving and reporting to
 * MultiGalleryPermissionCallback.
 */
package com.zendalor.core.storage

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.zendalor.core.permission.PermissionUtil

/**
 * 将多个文件保存到系统相册（申请权限 + 顺序写入 + 通知媒体库刷新）。
 */
internal fun requestMultiMoveToGallery(
    activity: FragmentActivity,
    filePathList: List<String>?,
    callback: MStorage.IStorageCallback<List<Uri>>?
) {
    // The callback gets the same activity, which it later uses for the media scans.
    PermissionUtil.requestStoragePermission(
        activity,
        MultiGalleryPermissionCallback(filePathList, activity, callback)
    )
}
