/*
 * Download listener whose hooks are empty by default, so implementers override only the events
 * they need.
 */
package com.lib.service.interaction.callbacks

interface IDownloadCallback {

    fun onProgress(downloaded: Long, total: Long, speed: Long) {}

    fun onPaused() {}
    fun onCanceled() {}
    fun onFailed() {}
    fun onSuccessful() {}
    fun onPathChange(newPath: String) {}

}
