/*
 * Writes text to the path held in the ref on the calling thread, then reports success or failure
 * from a new coroutine on the IO dispatcher.
 */
package com.zendalor.core.storage

import com.lib.base.util.FileUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun saveTextTask(
    path: Ref.ObjectRef<String>,
    content: String,
    callback: MStorage.IStorageCallback<String>?
) {
    try {
        // This write blocks the calling thread. Any Exception it throws skips notifySaveText and
        // calls onFailed instead.
        FileUtils.writeFile(path.element, content)
        CoroutineScope(Dispatchers.IO).launch {
            notifySaveText(callback, path)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        CoroutineScope(Dispatchers.IO).launch {
            callback?.onFailed()
        }
    }
}
