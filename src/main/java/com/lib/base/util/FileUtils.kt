/*
 * Static helpers for file paths, extensions, MIME types, directories, sizes, reading and writing,
 * copying, renaming, deleting, and adding images to the gallery. Most helpers catch their own
 * errors and return an empty, false or null value instead of throwing. Many short methods are
 * aliases that delegate to a single implementation. The extension and format helpers build on
 * getFileName. Writing and copying first create the parent directory through createOrExistsDir,
 * and insertToGallery uses copy on older API levels.
 */
package com.lib.base.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.util.AppContext
import config.AppConfig
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/**
 * 文件工具: 路径/扩展名/大小/读写/复制/删除/相册
 * 扩展名带点 (".png"), 格式不带点 ("png")
 */
object FileUtils {

    /**
     * These codes choose the divisor and unit in formatFileSize(size, sizeType); any other value
     * falls back to bytes.
     */
    const val SIZE_TYPE_B = 1
    const val SIZE_TYPE_KB = 2
    const val SIZE_TYPE_MB = 3
    const val SIZE_TYPE_GB = 4

    // ---------- 路径与名称 ----------

    @JvmStatic
    fun getFileName(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        // Decoding happens before the split, so an encoded "%2F" also counts as a separator:
        // "a%2Fb.png" becomes "b.png".
        val decoded = Uri.decode(path)
        val index = decoded.lastIndexOf('/')
        return if (index >= 0) decoded.substring(index + 1) else decoded
    }

    @JvmStatic
    fun getFileExtension(path: String?): String {
        val name = getFileName(path)
        // The last dot wins, so "x.tar.gz" gives ".gz" and a name with no dot gives "". A dot-file
        // such as ".nomedia" comes back whole, lowercased.
        val index = name.lastIndexOf('.')
        return if (index >= 0) name.substring(index).lowercase(Locale.ROOT) else ""
    }

    @JvmStatic
    fun getFileExt(path: String?): String = getFileExtension(path)

    @JvmStatic
    fun getSuffix(path: String?): String = getFileExtension(path)

    @JvmStatic
    fun getFileFormat(path: String?): String = getFileExtension(path).removePrefix(".")

    @JvmStatic
    fun getMimeType(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        // A content URI's path may carry no usable extension, so the resolver is asked instead.
        // The result is null when there is no app context or the query throws.
        if (path.startsWith("content://")) {
            return try {
                AppContext.appContext()?.contentResolver?.getType(Uri.parse(path))
            } catch (e: Exception) {
                null
            }
        }
        // For example, "photo.JPG" gives "jpg", which MimeTypeMap maps to "image/jpeg". A path
        // with no extension returns null.
        val ext = getFileFormat(path)
        if (ext.isEmpty()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    /**
     * 扩展名列表对应的 MimeType, 以 "," 连接
     */
    @JvmStatic
    fun getMimeTypes(exts: Array<String>?): String? {
        if (exts.isNullOrEmpty()) return null
        // Entries may be written as ".png" or "PNG". Unknown extensions are dropped and repeated
        // types are kept once, so [".jpg", "jpeg"] gives "image/jpeg".
        val types = exts.mapNotNull {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.removePrefix(".").lowercase(Locale.ROOT))
        }.distinct()
        return if (types.isEmpty()) null else types.joinToString(",")
    }

    // ---------- 目录 ----------

    @JvmStatic
    fun createOrExistsDir(path: String?): Boolean = path != null && createOrExistsDir(File(path))

    @JvmStatic
    fun createOrExistsDir(file: File?): Boolean {
        if (file == null) return false
        // An existing plain file at the path gives false and is left as it is. mkdirs also creates
        // any missing parents.
        return if (file.exists()) file.isDirectory else file.mkdirs()
    }

    @JvmStatic
    fun makeDir(path: String?): Boolean = createOrExistsDir(path)

    @JvmStatic
    fun createDir(path: String?): Boolean = createOrExistsDir(path)

    // ---------- 存在与大小 ----------

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun isFileExists(file: File?): Boolean = file != null && file.exists()

    @JvmStatic
    fun fileExists(path: String?): Boolean = isFileExists(path)

    @JvmStatic
    fun getFileSize(path: String?): Long = if (path.isNullOrEmpty()) 0L else getFileSize(File(path))

    /**
     * A directory or missing file reports 0; the sizes of a directory's contents are not added up.
     */
    @JvmStatic
    fun getFileSize(file: File?): Long = if (file != null && file.isFile) file.length() else 0L

    @JvmStatic
    fun getFileLength(file: File?): Long = getFileSize(file)

    /**
     * 大小转为 (数值, 单位), 数值保留两位小数
     */
    @JvmStatic
    fun getSizeWithUnit(size: Long): Pair<Double, String> {
        val units = arrayOf("B", "KB", "MB", "GB")
        var value = size.toDouble()
        var index = 0
        // Division stops at GB, so larger sizes stay in GB. For example, 1536 gives (1.5, "KB")
        // and 1048576 gives (1.0, "MB").
        while (value >= 1024 && index < units.size - 1) {
            value /= 1024
            index++
        }
        return Pair(BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toDouble(), units[index])
    }

    @JvmStatic
    fun formatFileSize(size: Long): Pair<Double, String> = getSizeWithUnit(size)

    /**
     * 按指定单位格式化, 如 "1.25MB"
     */
    @JvmStatic
    fun formatFileSize(size: Long, sizeType: Int): String {
        val (divisor, unit) = when (sizeType) {
            SIZE_TYPE_KB -> Pair(1024.0, "KB")
            SIZE_TYPE_MB -> Pair(1024.0 * 1024, "MB")
            SIZE_TYPE_GB -> Pair(1024.0 * 1024 * 1024, "GB")
            else -> Pair(1.0, "B")
        }
        // For example, 1310720 with SIZE_TYPE_MB gives "1.25MB". toPlainString keeps trailing
        // zeros, so 1048576 gives "1.00MB".
        return BigDecimal(size / divisor).setScale(2, RoundingMode.HALF_UP).toPlainString() + unit
    }

    /**
     * 字节数转为 KB, 保留 scale 位小数
     */
    @JvmStatic
    fun convertSize(size: Long, scale: Int): Double =
        BigDecimal(size / 1024.0).setScale(scale, RoundingMode.HALF_UP).toDouble()

    // ---------- 读写 ----------

    @JvmStatic
    fun readFileToByteArray(path: String?): ByteArray {
        if (path.isNullOrEmpty()) return ByteArray(0)
        return try {
            // The whole file is loaded into memory. A read failure gives the same empty array as
            // an empty file.
            File(path).readBytes()
        } catch (e: Exception) {
            e.printStackTrace()
            ByteArray(0)
        }
    }

    @JvmStatic
    fun readFileBytes(path: String?): ByteArray = readFileToByteArray(path)

    @JvmStatic
    fun readFile(path: String?): String {
        // A null or empty path fails this check, so the path!! below cannot throw. readText
        // decodes as UTF-8.
        if (!isFileExists(path)) return ""
        return try {
            File(path!!).readText()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun readAssetsFile(context: Context, assetsPath: String): String? {
        return try {
            // use closes the reader. A missing asset gives null, while an empty asset gives "".
            context.assets.open(assetsPath).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun writeFileFromBytes(path: String?, bytes: ByteArray?): Boolean {
        if (path.isNullOrEmpty() || bytes == null) return false
        return try {
            val file = File(path)
            // The result of creating the parent is ignored. If the directory is still missing, the
            // stream constructor throws and false is returned. An existing file is truncated and
            // overwritten.
            file.parentFile?.let { createOrExistsDir(it) }
            FileOutputStream(file).use { it.write(bytes) }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun writeFileBytes(path: String?, bytes: ByteArray?): Boolean = writeFileFromBytes(path, bytes)

    @JvmStatic
    fun writeBytes(path: String?, bytes: ByteArray?): Boolean = writeFileFromBytes(path, bytes)

    /**
     * The content is encoded as UTF-8. Null content returns false through writeFileFromBytes.
     */
    @JvmStatic
    fun writeFile(path: String?, content: String?): Boolean =
        writeFileFromBytes(path, content?.toByteArray())

    // ---------- 复制/重命名/删除 ----------

    @JvmStatic
    fun copy(src: File?, dst: File?): Boolean {
        // Only a regular file can be a source; a directory returns false.
        if (src == null || dst == null || !src.isFile) return false
        return try {
            dst.parentFile?.let { createOrExistsDir(it) }
            // The nested use blocks close both streams even when copyTo throws. An existing
            // destination is overwritten.
            FileInputStream(src).use { input -> FileOutputStream(dst).use { input.copyTo(it) } }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun copyFile(srcPath: String?, dstPath: String?): Boolean {
        if (srcPath.isNullOrEmpty() || dstPath.isNullOrEmpty()) return false
        return copy(File(srcPath), File(dstPath))
    }

    /**
     * 同目录下改名 (保留扩展名), 返回新路径; 失败返回原路径
     */
    @JvmStatic
    fun rename(path: String?, newName: String): String? {
        if (path.isNullOrEmpty()) return path
        val file = File(path)
        if (!file.exists()) return path
        // The old extension is appended, so "/a/img.png" with "cover" becomes "/a/cover.png"; a
        // newName that already has the extension would end with it twice.
        val target = File(file.parentFile, newName + getFileExtension(path))
        // When the target is the same file, the result counts as success without any rename. A
        // failed renameTo returns the original path.
        return if (target.absolutePath == file.absolutePath || file.renameTo(target)) target.absolutePath else path
    }

    @JvmStatic
    fun deleteFile(file: File?): Boolean {
        if (file == null || !file.exists()) return false
        // deleteRecursively can return false after removing only part of the tree.
        return if (file.isDirectory) file.deleteRecursively() else file.delete()
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean = !path.isNullOrEmpty() && deleteFile(File(path))

    @JvmStatic
    fun delete(path: String?): Boolean = deleteFile(path)

    // ---------- 相册 ----------

    /**
     * 把图片复制进系统相册 (DCIM/<appDir>, 即 MStorage.getStorageDir 告诉用户的目录), 返回相册中的 Uri; 失败返回 null
     */
    @JvmStatic
    fun insertToGallery(
        context: Context, filePath: String, mimeType: String?, authority: String?,
        width: Long, height: Long
    ): Uri? {
        val src = File(filePath)
        if (!src.isFile) return null
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, src.name)
            // The MIME type comes from the argument first, then from the file extension, and
            // finally defaults to "image/jpeg".
            put(MediaStore.Images.Media.MIME_TYPE, mimeType ?: getMimeType(filePath) ?: "image/jpeg")
            put(MediaStore.Images.Media.WIDTH, width)
            put(MediaStore.Images.Media.HEIGHT, height)
            // DATE_ADDED is stored in seconds, not milliseconds.
            put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        }
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + AppConfig.appDir)
                // On API 29 and above, IS_PENDING hides the new row from other apps until its
                // bytes are written and the flag is cleared below.
                values.put(MediaStore.Images.Media.IS_PENDING, 1)
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
                try {
                    resolver.openOutputStream(uri)?.use { out -> FileInputStream(src).use { it.copyTo(out) } }
                } catch (e: Exception) {
                    // The half-written row is removed and the error rethrown, so the outer catch
                    // returns null.
                    resolver.delete(uri, null, null)
                    throw e
                }
                // The values are cleared so the update changes only IS_PENDING and does not
                // rewrite the other columns.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                uri
            } else {
                @Suppress("DEPRECATION")
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), AppConfig.appDir)
                val dst = File(dir, src.name)
                // Below API 29, the file is copied into the public DCIM subfolder, and that
                // absolute path is then registered through the DATA column.
                if (!copy(src, dst)) return null
                @Suppress("DEPRECATION")
                values.put(MediaStore.Images.Media.DATA, dst.absolutePath)
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        } catch (e: Exception) {
            // Any failure while inserting, writing or updating ends in null.
            e.printStackTrace()
            null
        }
    }
}
