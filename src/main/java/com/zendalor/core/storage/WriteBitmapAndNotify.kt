/*
 * Writes a bitmap's bytes to path, then reports success or failure to the callback on the main
 * thread.
 */
package com.zendalor.core.storage

import android.graphics.Bitmap
import com.lib.base.util.FileUtils
import util.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun MStorage.writeBitmapAndNotifyStatic(
    path: String,
    bitmap: Bitmap,
    callback: MStorage.IStorageCallback<String>?
) {
    try {
        FileUtils.writeBytes(path, BitmapUtils.toBytes(bitmap))
        // launch returns at once, so this function can return before the callback runs.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onSuccess(path)
        }
    } catch (exception: Exception) {
        exception.printStackTrace()
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onFailed()
        }
    }
}
