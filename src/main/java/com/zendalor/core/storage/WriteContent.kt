/*
 * Writes raw bytes to path and reports the outcome to an optional callback on the main thread.
 */
package com.zendalor.core.storage

import com.lib.base.util.FileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun MStorage.writeContentStatic(
    path: String,
    content: ByteArray,
    callback: MStorage.IStorageCallback<String>?
) {
    // An exception from the write is printed and turned into onFailed instead of reaching the
    // caller.
    try {
        FileUtils.writeBytes(path, content)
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
