package com.zendalor.core.storage

import com.lib.base.util.FileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import o00ooO0O.o00OOO0O_2

suspend fun MStorage.writeContentStatic(
    path: String,
    content: ByteArray,
    callback: MStorage.IStorageCallback<String>?
) {
    try {
        // Write errors are caught here and reported through onFailed, not thrown. A null callback
        // means failures are only printed.
        FileUtils.writeBytes(path, content)
        // The callback runs in a newly launched coroutine that is not awaited, so this function
        // can return before it fires.
        CoroutineScope(o00OOO0O_2.OooO0o0()).launch {
            callback?.onSuccess(path)
        }
    } catch (exception: Exception) {
        exception.printStackTrace()
        CoroutineScope(o00OOO0O_2.OooO0o0()).launch {
            callback?.onFailed()
        }
    }
}
