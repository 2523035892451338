/*
 * Extracts a zip archive entry by entry into a directory, creating it and any parent folders as
 * needed.
 */
package util

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

object ZipUtils {

    /**
     * 解压 zip 到目录，返回解压出的文件名（相对目录的路径）；失败返回 null
     */
    @JvmStatic
    fun unzip(zipPath: String, destDir: String): List<String>? {
        val dir = File(destDir)
        val names = mutableListOf<String>()
        return try {
            dir.mkdirs()
            ZipInputStream(File(zipPath).inputStream().buffered()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    val out = File(dir, entry.name)
                    // Only entries that resolve strictly inside destDir are written. With destDir
                    // /d, "a/b.txt" passes, while "../x" resolves to /x and is skipped without
                    // failing the call.
                    if (out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                        if (entry.isDirectory) {
                            out.mkdirs()
                        } else {
                            out.parentFile?.mkdirs()
                            FileOutputStream(out).use { zip.copyTo(it) }
                            // Only written files are listed, by their entry names; directories and
                            // skipped entries are left out.
                            names.add(entry.name)
                        }
                    }
                    zip.closeEntry()
                    entry = zip.nextEntry
                }
            }
            names
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
