/*
 * Describes a folder by its path, cover path and file count. createAll makes an entry whose path
 * is ALL_FOLDERS_LABEL; isAll detects that entry by comparing text, and getDisplayPath returns
 * null for it.
 */
package app.idphoto.data

import java.io.File

/**
 * 文件夹数据类
 *
 * 表示一个文件夹的信息，包含文件夹路径、封面路径和文件数量。
 */
data class FolderData(
    private var folderPath: String,
    private var coverPath: String?,
    private var fileNum: Int = 0
) {

    val isAll: Boolean
        get() = folderPath == ALL_FOLDERS_LABEL

    fun getCover(): String? = coverPath

    fun getCount(): Int = fileNum

    fun getFolder(): String = folderPath

    fun getDisplayPath(): String? = if (isAll) null else folderPath


    companion object Factory {
        const val ALL_FOLDERS_LABEL = "全部"
        const val ALL_FOLDERS_LABEL_FALLBACK = "其他"

        fun createAll(coverPath: String?, fileNum: Int = 0): FolderData =
            FolderData(ALL_FOLDERS_LABEL, coverPath, fileNum)

        /**
         * Returns the text after the last File.separator, so "/a/b/c" gives "c". A path ending in
         * the separator gives an empty string, because split leaves an empty last part. A null or
         * empty path gives ALL_FOLDERS_LABEL_FALLBACK.
         */
        fun extractFileName(path: String?): String {
            if (path.isNullOrEmpty()) return ALL_FOLDERS_LABEL_FALLBACK
            return try {
                val separator = File.separator
                if (separator in path) {
                    val parts = path.split(separator)
                    parts.lastOrNull() ?: path
                } else {
                    path
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                ALL_FOLDERS_LABEL_FALLBACK
            }
        }
    }

    fun setCoverPath(value: String?) {
        coverPath = value
    }

    fun setFileNum(value: Int) {
        fileNum = value
    }

    fun setFolderPath(value: String) {
        folderPath = value
    }
}
