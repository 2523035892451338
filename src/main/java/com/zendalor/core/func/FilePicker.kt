/*
 * Finds documents and images in the shared media store by file extension, groups them into
 * folders, checks picked items against a format's extensions or MIME types, and handles storage
 * permissions before opening the system document picker. Each finder builds the same OR-chain of
 * DATA LIKE clauses from the extensions and queries MediaStore.Files on the external volume. It
 * keeps only rows whose path names an existing, visible, readable file, and converts each one with
 * fromFile. findFolders groups these files with getParentPath, and findImages pages through them
 * with limit and offset. The permission helpers lead to openDocument, and results return to the
 * activity's onActivityResult under the caller's request code or REQUEST_CODE_ALL_FILES.
 */
package com.zendalor.core.func

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.util.AppContext
import com.zendalor.R
import com.zendalor.core.permission.PermissionUtil
import com.zendalor.core.ui.dialog.OneButtonDialog
import com.lib.base.util.FileUtils
import app.util.DeviceInfoProvider
import app.debug.SizedFilePickData
import app.debug.asPickData as fromFile
import app.idphoto.data.FolderData
import app.util2.getOrNull
import app.util2.sizeOrZero
import log.LogUtil
import callback.PermissionCallback
import app.toast.ToastUtils
import java.io.File
import java.util.Locale

/**
 * Holds no state of its own; every query and MIME lookup goes through the content resolver of
 * AppContext.context.
 */
object FilePicker {


    /**
     * Matches case-insensitively with Locale.ROOT and keeps the original order in a new list; an
     * item with a null fileName never matches, and an empty query matches every item that has a
     * name.
     */
    @JvmStatic
    fun List<FilePickData>.filterByName(query: String): List<FilePickData> {
        val data = mutableListOf<FilePickData>()
        for (d in this) {
            var isContain = d.fileName?.lowercase(Locale.ROOT)?.contains(query.lowercase(Locale.ROOT)) == true
            if (isContain) {
                data.add(d)
            }
        }
        return data
    }

    /**
     * A case-insensitive suffix test: "photo.JPG" matches ".jpg". A null path is always false, and
     * an ext given without a dot such as "jpg" would also match "xjpg".
     */
    @JvmStatic
    fun matchesExtension(pathOrUri: String?, ext: String): Boolean {
        return pathOrUri?.lowercase(Locale.ROOT)?.endsWith(ext.lowercase(Locale.ROOT)) == true
    }

    // 判断文件路径是否匹配给定的扩展名
    @JvmStatic
    fun matchesFormat(uri: String?, formatData: FileFormatData?): Boolean {
        // False when formatData or its srcExts is null, or when srcExts is empty, because any()
        // over nothing is false.
        return formatData?.srcExts?.any {
            matchesExtension(uri, it)
        } == true
    }

    @JvmStatic
    fun matchesFormatByData(data: FilePickData?, formatData: FileFormatData?): Boolean {
        return formatData?.srcExts?.any {
            matchesExtension(data?.filePath, it)
                    || matchesExtension(data?.fileName, it)
                    || matchesExtension(data?.uri?.toString(), it)
        } == true
    }

    @JvmStatic
    fun matchesFormatOrMime(data: FilePickData?, formatData: FileFormatData?): Boolean {
        // Falls back to the resolver's MIME type only when none of the path, name or URI strings
        // ends in one of the format's extensions.
        return matchesFormatByData(data, formatData)
                || matchesMimeType(data?.uri, FileUtils.getMimeTypes(formatData?.srcExts))
    }

    // 判断给定的MimeType是否包含Uri对应的类型
    @JvmStatic
    fun matchesMimeType(uri: Uri?, mimeType: String?): Boolean {
        // Both null checks return before the content resolver is touched.
        if (uri == null) return false
        if (mimeType == null) return false
        val mimeTypeStr = mimeType.lowercase(Locale.ROOT)
        // If the resolver returns no type, the result is false. The check is a substring test, so
        // a joined list of types also works.
        val mime = AppContext.context.contentResolver.getType(uri)?.lowercase(Locale.ROOT).orEmpty()
        if (mime.isEmpty()) return false
        // With a joined list such as "image/jpeg,image/png", a resolved type of "image/png" is
        // found as a substring, so the result is true.
        return mimeTypeStr.contains(mime)
    }

    /**
     * 获取文件列表
     */
    @JvmStatic
    fun findFiles(fileExts: Array<String>?): List<FilePickData> {
        // A null or empty extension array returns an empty list without querying.
        if (fileExts.isNullOrEmpty()) {
            return mutableListOf()
        }
        val files = mutableListOf<FilePickData>()
        val selection = StringBuilder()
        val selectionArgs = mutableListOf<String>()
        // For [".pdf", ".doc"] the selection becomes " _data LIKE ?  OR  _data LIKE ? " with args
        // "%.pdf" and "%.doc", so only the path suffix is matched. Blank entries add neither a
        // clause nor an arg, which keeps the placeholders and args paired.
        for (ext in fileExts) {
            if (!TextUtils.isEmpty(ext)) {
                if (selection.isNotEmpty()) {
                    selection.append(" OR ")
                }
                selection.append(" ${MediaStore.Files.FileColumns.DATA} LIKE ? ")
                selectionArgs.add("%${ext}")
            }
        }
        var cursor: Cursor? = null
        try {
            // No sort order is passed to the query; ordering is applied in memory after the rows
            // are read.
            cursor = AppContext.context.contentResolver.query(MediaStore.Files.getContentUri("external"),
                arrayOf(MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DATA),
                "($selection)",
                selectionArgs.toTypedArray(),
                null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                    if (columnIndex >= 0) {
                        val path = cursor.getString(columnIndex)
                        val file = File(path)
                        // Rows whose file was removed, is hidden or cannot be read are skipped, so
                        // the list can be shorter than the cursor.
                        if (FileUtils.isFileExists(file) && !file.isHidden && file.canRead()) {
                            files.add(file.fromFile())
                        }
                    }
                }
            }
            // Newest first by the converted item's updatedTime.
            files.sortByDescending { it.updatedTime }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return files
    }

    /**
     * 获取目录列表
     */
    @JvmStatic
    fun findFolders(fileExts: Array<String>?): List<FolderData> {
        if (fileExts.isNullOrEmpty()) {
            return mutableListOf()
        }
        val folderPaths = mutableListOf<String>()
        // folderPaths records each parent in the order it is first seen, and folderFiles holds the
        // files found under that parent.
        val folderFiles = mutableMapOf<String, MutableList<FilePickData>>()
        val selection = StringBuilder()
        val selectionArgs = mutableListOf<String>()
        for (ext in fileExts) {
            if (!TextUtils.isEmpty(ext)) {
                if (selection.isNotEmpty()) {
                    selection.append(" OR ")
                }
                selection.append(" ${MediaStore.Files.FileColumns.DATA} LIKE ? ")
                selectionArgs.add("%${ext}")
            }
        }
        // Rows come newest first, so the first file stored for each folder is its most recent one,
        // and it becomes that folder's cover.
        val sortOrder = StringBuilder(" ${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC ")
        var cursor: Cursor? = null
        try {
            cursor = AppContext.context.contentResolver.query(MediaStore.Files.getContentUri("external"),
                arrayOf(MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA),
                "($selection)",
                selectionArgs.toTypedArray(),
                sortOrder.toString())
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                    if (columnIndex >= 0) {
                        val path = cursor.getString(columnIndex)
                        val file = File(path)
                        if (FileUtils.isFileExists(file) && !file.isHidden && file.canRead()) {
                            // A path with no separator past index 0 yields "", so such files are
                            // grouped under an empty folder path.
                            val parentPath = getParentPath(path)
                            if (!folderPaths.contains(parentPath)) {
                                folderPaths.add(parentPath)
                                folderFiles[parentPath] = mutableListOf(file.fromFile())
                            } else {
                                folderFiles[parentPath]?.add(file.fromFile())
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        val folders = mutableListOf<FolderData>()
        var allCoverPath: String? = null
        var allTotal = 0
        // Folders come out ordered by their newest file, because folderPaths keeps first-seen
        // order.
        for (path in folderPaths) {
            val files = folderFiles[path]
            if (files != null) {
                val coverFile = files.getOrNull(0)
                val coverPath = coverFile?.filePath
                folders.add(FolderData(path, coverPath, files.sizeOrZero()))
                // Takes the first non-empty cover, which belongs to the folder holding the newest
                // file overall.
                if (allCoverPath.isNullOrEmpty()) {
                    allCoverPath = coverPath
                }
                allTotal += files.size
            }
        }
        // The aggregate entry always goes at index 0; with no matches, the list holds only that
        // entry, with a null cover and a total of 0.
        folders.add(0, FolderData.createAll(allCoverPath, allTotal))
        return folders
    }

    /**
     * 获取文件列表
     */
    @JvmStatic
    suspend fun findImages(
        fileExts: Array<String>?,
        folder: String? = null,
        offset: Int = 0,
        limit: Int = 10
    ): List<SizedFilePickData> {
        if (fileExts.isNullOrEmpty()) {
            return mutableListOf()
        }
        LogUtil.d("FilePicker", "findImages: $folder, $offset, $limit")

        // 目录以分隔符结尾
        var _folder = folder
        // The trailing separator stops "/sdcard/DCIM" from also matching "/sdcard/DCIM2/…" in the
        // LIKE prefix below.
        if (!folder.isNullOrEmpty() && !folder.endsWith(File.separator)) {
            _folder += File.separator
        }
        val files = mutableListOf<SizedFilePickData>()
        val selection = StringBuilder()
        val selectionArgs = mutableListOf<String>()
        for (ext in fileExts) {
            if (!TextUtils.isEmpty(ext)) {
                if (selection.isNotEmpty()) {
                    selection.append(" OR ")
                }
                if (_folder.isNullOrEmpty()) {
                    selection.append(" ${MediaStore.Files.FileColumns.DATA} LIKE ? ")
                    selectionArgs.add("%${ext}")
                } else {
                    selection.append(" ${MediaStore.Files.FileColumns.DATA} LIKE ? ")
                    // With folder "/sdcard/DCIM/" and ext ".jpg", the arg is "/sdcard/DCIM/%.jpg",
                    // which also matches files in nested folders; those are removed after the
                    // query.
                    selectionArgs.add("${_folder}%${ext}")
                }
            }
        }
        val sortOrder = StringBuilder(" ${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC ")
        // 兼容老版本系统，增加Offset字段
        if (!DeviceInfoProvider.isAndroidROrLater()) {
            // Before Android R, paging travels inside the sort string. Limit 10 and offset 20 give
            // " date_modified DESC  LIMIT 10 OFFSET 20 ", and a limit of 0 or less gives LIMIT -1,
            // which SQLite treats as no limit.
            sortOrder.append(" LIMIT ${if (limit > 0) limit else -1} OFFSET $offset ")
        }
        var cursor: Cursor? = null
        try {
            // The Bundle form of query carries selection, sort and paging. QUERY_ARG_OFFSET is put
            // only on Android R or later and only when offset is above 0, and QUERY_ARG_LIMIT is
            // put only when limit is above 0.
            val queryArgs = Bundle().apply {
                if (limit > 0) {
                    putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                }
                if (offset > 0 && DeviceInfoProvider.isAndroidROrLater()) {
                    putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
                }
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder.toString())
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection.toString())
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs.toTypedArray())
            }
            cursor = AppContext.context.contentResolver.query(MediaStore.Files.getContentUri("external"),
                arrayOf(MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.WIDTH,
                    MediaStore.Files.FileColumns.HEIGHT
                ),
                queryArgs,
                null
            )
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                    if (columnIndex >= 0) {
                        val path = cursor.getString(columnIndex)
                        val file = File(path)
                        if (FileUtils.isFileExists(file) && !file.isHidden && file.canRead()) {
                            // Width and height are copied only when their columns exist in the
                            // cursor; otherwise those fields keep whatever SizedFilePickData
                            // starts with.
                            val columnIndexWidth = cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH)
                            val columnIndexHeight = cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT)
                            val resultFile = SizedFilePickData(file.fromFile())
                            if (columnIndexWidth >= 0) {
                                resultFile.width = cursor.getLong(columnIndexWidth)
                            }
                            if (columnIndexHeight >= 0) {
                                resultFile.height = cursor.getLong(columnIndexHeight)
                            }
                            files.add(resultFile)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        // Without a folder, matches from every directory are returned as they are.
        if (_folder.isNullOrEmpty()) {
            return files
        }
        // 只保留直接位于该目录下的文件
        val result = mutableListOf<SizedFilePickData>()
        // "/sdcard/DCIM/Camera/x.jpg" minus "/sdcard/DCIM/" leaves "Camera/x.jpg", which still
        // contains a separator and is dropped. This runs after paging, so a page can hold fewer
        // than limit items.
        for (file in files) {
            val filePath = file.filePath?.replace(_folder, "")
            if (filePath?.contains(File.separator) != true) {
                result.add(file)
            }
        }
        return result.toList()
    }

    /**
     * 获取文件类型
     */
    @JvmStatic
    fun getFileFormat(type: String?): FileFormatData {
        return FileFormatData()
    }

    /**
     * 检查并请求全部文件访问权限
     * Android 11+ 需要 MANAGE_EXTERNAL_STORAGE 权限
     */
    @JvmStatic
    fun checkAllFilesPermission(activity: FragmentActivity): Boolean {
        // Below Android R, or when all-files access is already granted, no dialog is shown and the
        // method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            OneButtonDialog.create(activity)
                .setTitleText(R.string.file_manager_tip)
                .setContentText(AppContext.context.getString(R.string.file_manager_desc))
                .setButtonText(R.string.go_to_permission)
                .setHtml(true)
                .setButtonClickListener {
                    // 跳转到全部文件权限设置页面
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    val uri = Uri.parse("package:com.zendalor.tomato")
                    intent.data = uri
                    // The settings screen's result comes back to the activity under
                    // REQUEST_CODE_ALL_FILES.
                    activity.startActivityForResult(intent, REQUEST_CODE_ALL_FILES)
                }
                .show()
            // Returns false as soon as the dialog is shown, so this value does not reflect what
            // the user then chooses in settings.
            return false
        }
        return true
    }

    /**
     * 请求存储权限，授权后打开系统文件选择器
     */
    @JvmStatic
    fun requestStoragePermission(activity: FragmentActivity?, requestCode: Int) {
        // PermissionUtil decides whether to prompt; on grant the system picker opens with the
        // caller's requestCode.
        PermissionUtil.requestStoragePermission(activity, object: PermissionCallback {
            override fun onDenied(permissionsDenied: MutableList<String>?, permissionsDeniedForever: MutableList<String>?) {
                // Temporary and permanent denials are handled alike: a short toast and no picker.
                ToastUtils.showShortToast("\u4f7f\u7528\u8be5\u529f\u80fd\u9700\u8981\u5b58\u50a8\u6743\u9650")
            }
            override fun onGranted(permissionsGranted: MutableList<String>?) {
                // If the activity is null, the grant is ignored and no picker opens.
                openDocument(activity ?: return, requestCode)
            }
        })
    }

    /**
     * Returns the directory part of a path, or "" when there is none.
     */
    fun getParentPath(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        try {
            // 路径可能以分隔符结尾
            val index = if (path.endsWith(File.separator)) {
                path.substring(0, path.lastIndexOf(File.separator))
                    .lastIndexOf(File.separator)
            } else {
                path.lastIndexOf(File.separator)
            }
            // An index of 0 or less, as in "/b.jpg" or "b.jpg", falls through to "".
            if (index > 0) {
                return path.substring(0, index)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * The request code sent with the all-files settings intent, so callers can tell that result
     * apart in onActivityResult.
     */
    const val REQUEST_CODE_ALL_FILES = 999

    /**
     * If launching ACTION_OPEN_DOCUMENT throws, ACTION_GET_CONTENT is tried next; if that also
     * throws, only a toast is shown.
     */
    private fun openDocument(activity: Activity, requestCode: Int) {
        try {
            launchPicker(activity, Intent.ACTION_OPEN_DOCUMENT, requestCode)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                launchPicker(activity, Intent.ACTION_GET_CONTENT, requestCode)
            } catch (e: Exception) {
                ToastUtils.showShortToast("\u6253\u5f00\u7cfb\u7edf\u76ee\u5f55\u5931\u8d25")
            }
        }
    }

    private fun launchPicker(activity: Activity, action: String, requestCode: Int) {
        val intent = Intent(action, MediaStore.Files.getContentUri("external")).apply {
            setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().absolutePath), "*/*")
            // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, and the
            // flags ask for read and write grants on the returned URI.
            addCategory(Intent.CATEGORY_OPENABLE)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        activity.startActivityForResult(intent, requestCode)
    }
}
