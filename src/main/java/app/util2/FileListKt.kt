/*
 * Recursively gathers the readable, non-hidden files under a directory whose lowercased extension
 * appears in exts. It returns null when the receiver is not an existing directory or when any
 * exception is thrown.
 */
package app.util2

import com.lib.base.util.FileUtils
import java.io.File
import java.util.ArrayList
import java.util.Locale

fun File.listFilesByExt(exts: Array<String>): List<File>? {
    try {
        if (this.isDirectory && this.exists()) {
            val result = ArrayList<File>()
            var tmpFile: File? = null
            // The filter does two jobs. It recurses into each subdirectory and adds that
            // subdirectory's matches to result at once, then rejects the subdirectory itself. As a
            // result, nested matches come before this directory's own matching files.
            val files = this.listFiles { dir, name ->
                tmpFile = File(dir.absolutePath + File.separator + name)
                if (tmpFile!!.isDirectory) {
                    // A subdirectory that yields null or no matches adds nothing, because
                    // addAllIfNotEmpty skips null and empty collections.
                    addAllIfNotEmpty(result, tmpFile!!.listFilesByExt(exts))
                    return@listFiles false
                } else if (tmpFile!!.isHidden || !tmpFile!!.canRead() || !FileUtils.isFileExists(dir.absolutePath + File.separator + name)) {
                    return@listFiles false
                }
                // Only the file name is lowercased, so an entry in exts must already be lowercase
                // to ever match.
                exts.contains(FileUtils.getFileExtension(name?.lowercase(Locale.ROOT))) //比较的是小写的后缀
            }
            if (files.isNullOrEmpty().not()) {
                result.addAll(files!!)
            }
            return result
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
    return null
}
