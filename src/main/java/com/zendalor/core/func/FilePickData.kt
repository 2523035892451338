/*
 * Describes one picked file by an optional Uri and/or a path string, plus name, size and update
 * time. The uri is marked to be skipped by Gson in both directions when exposure filtering is on,
 * while the other fields are exposed. getPathOrUri prefers the uri string over filePath, and
 * getFileExt works from that string. show also tries the uri first and falls back to the path.
 * isSameFile decides identity by equality, by matching non-empty paths, or by equal non-null uris.
 */
package com.zendalor.core.func

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.google.gson.annotations.Expose
import com.zendalor.R
import com.lib.base.annotation.NotProguard
import com.lib.base.imageloader.ImageLoadListener
import com.lib.base.util.FileUtils
import app.util.DateUtils as DateFormatUtils
import app.util.FileTypes
import app.util.AppContext
import image.ImageLoader2

/**
 * @Description // 文件选择数据，包含文件路径、文件名称、文件大小、文件修改时间
 */
@NotProguard
open class FilePickData(
    @Expose(serialize = false, deserialize = false)
    var uri: Uri? = null,
    @Expose
    var filePath: String? = "",
    @Expose
    var fileName: String? = "",
    @Expose
    var fileSize: Long = 0,
    @Expose
    var updatedTime: Long = 0L
) {
    /**
     * 优先uri 其次filePath
     */
    fun getPathOrUri(): String? {
        return if (uri != null) uri.toString() else filePath
    }

    /**
     * file扩展名
     */
    fun getFileExt(): String {
        // With a filePath set, the extension is read from the string first and the MIME type is
        // only a fallback; without one, the MIME type is tried first. Either way the string used
        // is the uri's whenever a uri exists.
        val ext: String = if (!filePath.isNullOrEmpty()) {
            val fileExtByPath: String = FileUtils.getFileExt(getPathOrUri())
            fileExtByPath.ifEmpty {
                FileTypes.getExtByMimeType(FileUtils.getMimeType(getPathOrUri()))
            }
        } else {
            val ext1 = FileTypes.getExtByMimeType(FileUtils.getMimeType(getPathOrUri()))
            if (ext1.isNullOrEmpty()) {
                FileUtils.getFileExt(getPathOrUri())
            } else {
                ext1
            }
        }
        Log.d("FilePickData", "getFileExt: $ext")
        return ext
    }

    fun getFormattedFileSize(): String {
        return FileUtils.formatFileSize(fileSize, FileUtils.SIZE_TYPE_MB)
    }

    fun getFormattedUpdatedTime(): String {
        return DateFormatUtils.format(updatedTime, "yyyy-MM-dd HH:mm")
    }

    fun show(ivImage: ImageView, listener: ImageLoadListener? = null) {
        val uri = this.uri
        // Copying the mutable property into a local lets the null check smart-cast it for the
        // loadUri call.
        if (uri != null) {
            //uri形式
            ImageLoader2.loadUri(AppContext.app, ivImage, uri, R.drawable.shape_fdfdfe_bg, listener)
        } else {
            //绝对路径形式
            ImageLoader2.loadPath(AppContext.app, ivImage, filePath, R.drawable.shape_fdfdfe_bg, listener)
        }
    }

    companion object {
        fun isSameFile(o1: FilePickData?, o2: FilePickData?): Boolean {
            if (o1 == null || o2 == null) return false
            // FilePickData itself does not override equals, so unless a subclass does, this is a
            // reference check.
            if (o1 == o2) return true
            // Equal non-empty filePath values count as the same file whatever the uris are.
            if (!o1.filePath.isNullOrEmpty() && o1.filePath == o2.filePath) return true
            // If either uri is null and the paths did not match, the items are treated as
            // different files; two items with empty paths and one null uri give false.
            return if (o1.uri != null && o2.uri != null)
                o1.uri == o2.uri
            else
                false
        }
    }

    override fun toString(): String {
        return "FilePickData(uri=$uri, filePath=$filePath, fileName=$fileName, fileSize=$fileSize, updatedTime=$updatedTime)"
    }
}
