/*
 * Exposes a download service, registered under a route path, that wraps a shared DownloadManager
 * singleton. init must run first with the application, to set debug mode and call
 * initDownloadStatus. Later calls get the manager through the app context and look up the stored
 * record for a URL with query. downloadToPath uses that record to report success, resume, or force
 * a fresh download, wrapping the caller's callback in a download listener.
 */
package com.lib.download

import android.app.Application
import android.content.Context
import android.net.Uri

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.service.interaction.callbacks.IDownloadCallback
import com.lib.service.services.IDownloadService
import com.providers.downloads.DownloadEntity
import com.providers.downloads.DownloadManager

import config.DebugConfig

import app.util.AppContext

import downloadsupport.CallbackDownloadListener
import downloadsupport.DownloadStates

@Route(path = "/download/service", name = "\u4e0b\u8f7d\u670d\u52a1")
class DownloadServiceImpl : IDownloadService {
    override fun init(application: Application) {
        val downloadManager = DownloadManager.getInstance(application)
        if (downloadManager != null) {
            downloadManager.setDebug(DebugConfig.DEBUG)
            downloadManager.initDownloadStatus()
        }
    }

    /**
     * A null or empty URL returns null without touching the manager; when several records match
     * the URI filter, only the first is used.
     */
    private fun query(url: String?): DownloadEntity? {
        if (url == null || url.isEmpty()) return null
        val downloadManager = DownloadManager.getInstance(AppContext.context)
        val entityList = downloadManager.query(DownloadManager.Query().setFilterByUri(url))
        return if (entityList == null || entityList.isEmpty()) null else entityList[0]
    }

    override fun downloadToPath(url: String?, localPath: String?, callback: IDownloadCallback?) {
        // A missing URL or path fails through the callback at once; with a null callback the
        // caller gets no signal.
        if (url == null || url.isEmpty() || localPath == null || localPath.isEmpty()) {
            callback?.onFailed()
            return
        }

        // A completed record whose file exists at localPath reports success without downloading again, and a paused one is
        // resumed. Anything else, including no record, starts a forced download to localPath.
        val entity = query(url)
        if (entity != null) {
            // Takes the path part of localPath when it parses as a URI, otherwise falls back to
            // the raw string, so both file URIs and plain paths are checked.
            if (DownloadStates.isCompleted(entity) && java.io.File(Uri.parse(localPath).path ?: localPath).exists()) {
                callback?.onSuccessful()
                return
            }
            if (DownloadStates.isPaused(entity)) {
                DownloadManager.getInstance(AppContext.context)?.resumeDownload(url, CallbackDownloadListener(callback))
                return
            }
        }

        DownloadManager.getInstance(AppContext.context)?.forceDownload(
            DownloadManager.Request(url).setDestinationUri(Uri.parse(localPath)),
            CallbackDownloadListener(callback)
        )
    }

    override fun isDownloading(url: String?): Boolean {
        val entity = query(url)
        // Returns false for a blank URL or when there is no record; only the first record's
        // mStatus is compared against 1 and 2.
        return entity != null && (entity.mStatus == 1 || entity.mStatus == 2)
    }
}
