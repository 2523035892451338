/*
 * Reacts to a storage permission result for one file. On grant it moves the path on the IO
 * dispatcher, scans the new Uri and reports its string form on the Main dispatcher, or reports
 * onFailed if the move returned null. On denial it reports failure directly.
 */
package com.zendalor.core.storage

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import callback.PermissionCallback

/**
 * 保存单个文件到系统相册的权限回调，由 [requestSingleMoveToGallery] 创建并传入。
 */
class SingleGalleryPermissionCallback(
    private val filePath: String,
    private val activity: FragmentActivity,
    private val callback: MStorage.IStorageCallback<String>?
) : PermissionCallback {

    override fun onPermissionsGranted(granted: List<String>?) {
        CoroutineScope(Dispatchers.IO).launch {
            val fileUri = MStorage.moveToGalleryStatic(filePath)
            if (fileUri != null) {
                // The scan runs on the IO coroutine before the success callback is posted.
                MStorage.scanMediaFile(activity, fileUri)
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onSuccess(fileUri.toString())
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailed()
                }
            }
        }
    }

    override fun onDenied(denied: List<String>?, deniedNever: List<String>?) {
        callback?.onFailed()
    }

}
