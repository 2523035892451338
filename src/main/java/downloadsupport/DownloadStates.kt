/*
 * Compares a DownloadEntity's mStatus with the download manager's success and paused codes. For
 * any other status both checks return false.
 */
package downloadsupport

import com.providers.downloads.DownloadEntity
import com.providers.downloads.DownloadManager

/**
 * Reads a download record's status.
 */
object DownloadStates {

    @JvmStatic
    fun isCompleted(entity: DownloadEntity): Boolean = entity.mStatus == DownloadManager.STATUS_SUCCESSFUL

    @JvmStatic
    fun isPaused(entity: DownloadEntity): Boolean = entity.mStatus == DownloadManager.STATUS_PAUSED
}
