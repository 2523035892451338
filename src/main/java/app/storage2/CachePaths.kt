/*
 * Builds paths under the app cache directory, grouping files into named subfolders: files, images,
 * text, records, results and temp. Each subfolder getter creates its directory before returning,
 * so callers can write to the path straight away. The file paths built on top of it are only
 * strings and create no file. File names come from the caller, a millisecond timestamp, or a
 * random UUID with an optional prefix.
 */
package app.storage2

import app.util.AppContext
import com.zendalor.core.bean.FeatureEntryData
import com.lib.base.util.FileUtils
import java.io.File
import java.util.UUID

/** 缓存与记录目录路径工具。 */
object CachePaths {

    /**
     * For example, folderName "images" gives "<cacheDir>/images".
     */
    fun getCacheSubDir(folderName: String): String {
        val path = AppContext.context.cacheDir.absolutePath + File.separator + folderName
        FileUtils.makeDir(path)
        return path
    }

    fun getCacheDir2(): String {
        val path = AppContext.context.cacheDir.absolutePath
        FileUtils.makeDir(path)
        return path
    }

    /**
     * fileExt is appended as given, so ".jpg" gives "cache_<millis>.jpg". Two calls in the same
     * millisecond return the same name.
     */
    fun newCacheFileName(fileExt: String = ""): String {
        return "cache_" + System.currentTimeMillis() + fileExt
    }

    // ---------- File/Image/Text ----------

    fun getFilesPath(fileName: String): String =
        getCacheSubDir("files") + File.separator + fileName

    fun getImagesPath(fileName: String): String =
        getCacheSubDir("images") + File.separator + fileName

    /**
     * A null feature or featureName leaves just the UUID, and a null ext adds nothing.
     */
    fun getImagePathForFeature(feature: FeatureEntryData?, ext: String?): String {
        val name = uniqueName(feature?.featureName)
        return getImagesPath(name + (ext ?: ""))
    }

    fun getTextPath(fileName: String): String =
        getCacheSubDir("text") + File.separator + fileName

    // ---------- Records ----------

    fun getRecordsDir(): String = getCacheSubDir("records")

    fun getRecordFile(fileName: String): String =
        getRecordsDir() + File.separator + fileName

    // ---------- Results ----------

    fun getResultsDir(): String = getCacheSubDir("results")

    fun getResultFile(fileName: String): String =
        getResultsDir() + File.separator + fileName

    // ---------- Temp ----------

    fun getTempDir(): String = getCacheSubDir("temp")

    fun getTempFile(fileName: String): String =
        getTempDir() + File.separator + fileName

    // ---------- Unique name ----------

    fun uniqueName(prefix: String? = null): String {
        return (prefix ?: "") + UUID.randomUUID().toString()
    }
}
