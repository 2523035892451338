/*
 * Reacts to a storage permission result for a batch of files. On grant it moves each path in turn
 * on the IO dispatcher, asks for a media scan of each new Uri, then reports the Uri list or a
 * failure on the Main dispatcher. On denial it reports failure at once.
 */
package com.zendalor.core.storage

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import callback.PermissionCallback

/**
 * 保存多个文件到系统相册的权限回调，由 [requestMultiMoveToGallery] 创建并传入。
 */
class MultiGalleryPermissionCallback(
    private val filePathList: List<String>?,
    private val activity: FragmentActivity,
    private val callback: MStorage.IStorageCallback<List<Uri>>?
) : PermissionCallback {

    override fun onPermissionsGranted(granted: List<String>?) {
        CoroutineScope(Dispatchers.IO).launch {
            var result = false
            val uriList = arrayListOf<Uri>()
            // A null or empty list skips the loop and leaves result false, so onFailed is
            // reported.
            filePathList?.forEach { filePath ->
                val uri = MStorage.moveToGalleryStatic(filePath)
                // Result is true once any path has moved; uriList keeps only the paths that
                // moved, so callers can compare it with the paths they passed.
                if (uri != null) {
                    result = true
                    uriList.add(uri)
                    MStorage.scanMediaFile(activity, uri)
                }
            }
            if (result) {
                // Both outcomes are posted to the Main dispatcher rather than called from the IO
                // coroutine.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onSuccess(uriList)
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onFailed()
                }
            }
        }
    }

    override fun onDenied(denied: List<String>?, deniedNever: List<String>?) {
        // Denial calls onFailed directly, without the Main dispatcher hop used on the granted
        // path.
        callback?.onFailed()
    }

}
