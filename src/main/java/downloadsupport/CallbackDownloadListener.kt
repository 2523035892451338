package downloadsupport

import com.lib.service.interaction.callbacks.IDownloadCallback
import com.providers.downloads.DownloadListener

/**
 * Hands the download manager's events on to the service callback; a null callback ignores them.
 */
class CallbackDownloadListener(private val callback: IDownloadCallback?) : DownloadListener {

    override fun onProgress(downloaded: Long, total: Long, speed: Long) {
        callback?.onProgress(downloaded, total, speed)
    }

    override fun onFailed() {
        callback?.onFailed()
    }

    override fun onSuccessful() {
        callback?.onSuccessful()
    }
}
