/*
 * Saves, downloads and publishes media files for the app by wrapping a download service, cache
 * path helpers and file writers behind callback and suspend entry points. Downloads go through
 * ServiceLocator's download service, and when no service is available the caller's failure path
 * runs at once. Disk work runs on Dispatchers.IO, and the batch gallery move and unzip results are
 * posted back on Dispatchers.Main. Results reach callers through IStorageCallback, a plain lambda,
 * or a suspend return value.
 */
package com.zendalor.core.storage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import app.storage2.CachePaths
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.dao.buildFileName
import com.lib.base.util.FileUtils
import com.lib.service.interaction.callbacks.IDownloadCallback
import config.AppConfig
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.device.ServiceLocator
import task.TaskScheduler
import util.BitmapUtils
import util.ZipUtils

object MStorage {

    /**
     * Dots are stripped and the result is lowercased, so an extension of ".PNG" gives "image/png",
     * and a missing or empty extension falls back to "image/jpg".
     */
    internal fun getMimeType(path: String): String {
        var extension: String? = FileUtils.getFileExtension(path)
        extension = extension?.replace(".", "")?.takeIf { it.isNotEmpty() } ?: "jpg"
        extension = extension.lowercase(Locale.ROOT)
        return "image/$extension"
    }

    fun downloadFile(
        url: String,
        path: String,
        callback: IStorageCallback<String>?
    ) {
        // If getDownloadService returns null, the elvis branch reports failure without starting a
        // download.
        ServiceLocator.getDownloadService()?.downloadToPath(
            url,
            path,
            object : IDownloadCallback {
                override fun onSuccessful() {
                    callback?.onSuccess(path)
                }

                override fun onFailed() {
                    callback?.onFailed()
                }
            })
            ?: run {
                callback?.onFailed()
            }
    }

    /**
     * Writes synchronously on the calling thread into a freshly named ".jpg" cache file and
     * returns that file's path.
     */
    fun saveBitmapToTemp(bitmap: Bitmap): String {
        val path = CachePaths.getImagesPath(CachePaths.newCacheFileName(".jpg"))
        FileUtils.writeFileFromBytes(path, BitmapUtils.toBytes(bitmap))
        return path
    }

    fun downloadAndUnzip(
        url: String,
        path: String,
        extension: String,
        callback: IStorageCallback<List<String>>?
    ) {
        // The archive is saved beside the target directory, so path "/c/pack" with ".zip"
        // downloads to "/c/pack.zip" and extracts into "/c/pack".
        ServiceLocator.getDownloadService()?.downloadToPath(
            url,
            path + extension,
            object : IDownloadCallback {
                override fun onSuccessful() {
                    CoroutineScope(Dispatchers.IO).launch {
                        val list = mutableListOf<String>()
                        // Only ".zip" is extracted; any other extension still succeeds, but with
                        // an empty list.
                        if (extension == ".zip") {
                            val names = ZipUtils.unzip(path + extension, path)
                            // Entry names are joined to the extraction directory, so entry "a.png"
                            // becomes "/c/pack/a.png"; a null result from unzip leaves the list
                            // empty.
                            names?.forEach { list.add(path + File.separator + it) }
                        }
                        // The list is handed back on the main thread, after extraction finishes on
                        // IO.
                        CoroutineScope(Dispatchers.Main).launch {
                            callback?.onSuccess(list)
                        }
                    }
                }

                override fun onFailed() {
                    callback?.onFailed()
                }
            })
            ?: run { callback?.onFailed() }
    }


    fun downloadFeatureImage(
        url: String,
        item: FeatureEntryData?,
        callback: ((String) -> Unit)?
    ) {
        // A blank URL extension defaults to ".jpg", so the cached image always gets a suffix.
        val tag = FileUtils.getFileExtension(url).run { if (isBlank()) ".jpg" else this }
        val name = CachePaths.uniqueName(item?.featureName) + tag
        val path = CachePaths.getImagesPath(name)
        ServiceLocator.getDownloadService()?.downloadToPath(
            url,
            path,
            object : IDownloadCallback {
                override fun onSuccessful() {
                    callback?.invoke(path)
                }

                override fun onFailed() {
                    // An empty string is this method's failure signal, because the lambda has no
                    // separate error path.
                    callback?.invoke("")
                }
            })
            ?: run {
                callback?.invoke("")
            }
    }

    fun getStorageDir(): String {
        var dir = Environment
            .getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
            ).absolutePath
        // Falls back to the external storage root plus appDir and "pictures" when the DCIM path is
        // empty.
        if (dir.isNullOrEmpty()) {
            dir = Environment.getExternalStorageDirectory().absolutePath +
                    File.separator + AppConfig.appDir + File.separator + "pictures"
        } else dir += File.separator + AppConfig.appDir
        // Ensures a trailing separator so callers can append a bare file name, and creates the
        // directory before returning.
        if (!dir.endsWith(File.separator)) dir += File.separator
        FileUtils.createDir(dir)
        return dir
    }


    fun moveMultiToGallery(
        activity: FragmentActivity,
        pathList: List<String>?,
        callback: IStorageCallback<List<Uri>> ?= null
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            CoroutineScope(Dispatchers.IO).launch {
                val tarUriList = ArrayList<Uri>()
                // Paths are moved one at a time, and any path whose move yields a null Uri is
                // dropped from the result.
                pathList?.forEach { path ->
                    moveToGallery(path)?.let { tarUriList.add(it) }
                }
                CoroutineScope(Dispatchers.Main).launch {
                    // Reports success even if the list is empty; failures only appear as missing
                    // entries.
                    callback?.onSuccess(tarUriList)
                }
            }
        }
    }

    fun moveToGallery(
        activity: FragmentActivity,
        filePath: String,
        callback: IStorageCallback<String>?
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            requestSingleMoveToGallery(activity, filePath, callback)
        }
    }


    private suspend fun moveToGallery(filePath: String): Uri? {
        val uri = withContext(Dispatchers.IO) {
            moveToGalleryStatic(filePath)
        }
        return uri
    }

    suspend fun moveToGalleryAndNotify(
        activity: FragmentActivity,
        filePath: String
    ): Boolean = withContext(Dispatchers.IO) {
        moveToGalleryAndNotifyStatic(filePath, activity)
    }

    internal fun scanMediaFile(activity: Activity, uri: Uri) {
        // The broadcast is sent after a 100 ms delay, and any exception is printed rather than
        // thrown.
        TaskScheduler.postDelayed({
            try {
                //通知系统刷新相册
                val scannerIntent =
                    Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                scannerIntent.data = uri
                activity.sendBroadcast(scannerIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 100)
    }

    private fun scanMediaFileByPath(activity: Activity, path: String?) {
        // Null or empty paths are ignored, so no scan request is sent for them.
        if (path.isNullOrEmpty()) return
        val f = File(path)
        scanMediaFileByFile(activity, f)
    }

    private fun scanMediaFileByFile(activity: Activity, filePath: File) {
        val uri = Uri.fromFile(filePath)
        scanMediaFile(activity, uri)
    }

    suspend fun saveBitmap(bitmap: Bitmap, path: String) {
        withContext(Dispatchers.IO){
            writeBitmapStatic(path,bitmap)
        }
    }

    fun save(
        bs: ByteArray?,
        path: String,
        callback: IStorageCallback<String>?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // A null byte array reports failure right away, and that callback runs on the IO
            // thread.
            bs?.let { writeContentStatic(path, it, callback) } ?: callback?.onFailed()
        }
    }

    fun saveBitmap(
        bitmap: Bitmap,
        name: String?,
        callback: IStorageCallback<String>?
    ) {
        // The name comes from buildFileName with ".jpg" appended, placed under the cache images
        // path.
        val t = buildFileName(name) + ".jpg"
        val path = CachePaths.getImagesPath(t)
        CoroutineScope(Dispatchers.IO).launch {
            writeBitmapAndNotifyStatic(path, bitmap, callback)
        }
    }

    fun saveText(
        text: String,
        name: String?,
        suffix: String? = null,
        callback: IStorageCallback<String>?
    ) {
        val filePath =
            buildFileName(name).run {
                val path = CachePaths.getTextPath(this)
                // The suffix is appended to the full path, not inserted before an extension.
                if (suffix.isNullOrEmpty()) path else path + suffix
            }

        CoroutineScope(Dispatchers.IO).launch {
            // The path is wrapped in a Ref.ObjectRef because that is the parameter type
            // saveTextTask takes.
            saveTextTask(Ref.ObjectRef<String>().apply { element = filePath }, text, callback)
        }
    }

    interface IStorageCallback<T> {
        fun onSuccess(data: T)
        /**
         * The default is a no-op, so implementers only need to override onSuccess.
         */
        fun onFailed() {}
    }

}
