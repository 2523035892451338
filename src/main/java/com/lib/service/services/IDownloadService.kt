/*
 * Starts URL-to-path downloads that report through an optional callback, and checks whether a URL
 * is downloading.
 */
package com.lib.service.services

import com.lib.service.interaction.callbacks.IDownloadCallback

interface IDownloadService : IBaseService {

    fun downloadToPath(url: String?, path: String?, callback: IDownloadCallback?)

    fun isDownloading(url: String?): Boolean
}
