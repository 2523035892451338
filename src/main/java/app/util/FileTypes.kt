/*
 * Each check lowercases the extension of the last path segment and looks it up in a fixed list, so
 * the result depends on the name alone and never on the file's content. matches is true when any
 * list accepts the extension. getExtByMimeType maps the other way through Android's MimeTypeMap.
 */
package app.util

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * 文件类型判断: 按路径扩展名归类 (图片/PDF/Word/Excel/PPT/文本/音频)
 */
object FileTypes {

    private val IMAGE_EXTS = arrayOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff")
    private val PDF_EXTS = arrayOf("pdf")
    private val WORD_EXTS = arrayOf("doc", "docx")
    private val EXCEL_EXTS = arrayOf("xls", "xlsx")
    private val PPT_EXTS = arrayOf("ppt", "pptx")
    private val TXT_EXTS = arrayOf("txt")
    private val AUDIO_EXTS = arrayOf("mp3", "wav", "m4a", "aac", "amr", "flac", "ogg")

    /**
     * 扩展名, 小写且不带点; 无扩展名为 ""
     */
    private fun extOf(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        // Only the part after the last slash counts, so a dot in a directory name is ignored:
        // /a.b/readme gives "".
        val name = path.substringAfterLast('/')
        val index = name.lastIndexOf('.')
        // A trailing dot gives "". A leading dot counts, so .PNG gives png and is treated as an
        // image.
        if (index < 0 || index == name.length - 1) return ""
        // Locale.ROOT keeps the lowercasing independent of the device language.
        return name.substring(index + 1).lowercase(Locale.ROOT)
    }

    @JvmStatic
    fun isImage(path: String?): Boolean = extOf(path) in IMAGE_EXTS

    @JvmStatic
    fun isPdf(path: String?): Boolean = extOf(path) in PDF_EXTS

    @JvmStatic
    fun isWord(path: String?): Boolean = extOf(path) in WORD_EXTS

    @JvmStatic
    fun isExcel(path: String?): Boolean = extOf(path) in EXCEL_EXTS

    @JvmStatic
    fun isPpt(path: String?): Boolean = extOf(path) in PPT_EXTS

    @JvmStatic
    fun isTxt(path: String?): Boolean = extOf(path) in TXT_EXTS

    @JvmStatic
    fun isAudio(path: String?): Boolean = extOf(path) in AUDIO_EXTS

    /**
     * 路径是否为以上任一已知类型的文件
     */
    @JvmStatic
    fun matches(path: String?): Boolean =
        isImage(path) || isPdf(path) || isWord(path) || isExcel(path) || isPpt(path) || isTxt(path) || isAudio(path)

    /**
     * MIME 类型对应的扩展名, 带点 (".png"); 未知为 ""
     */
    @JvmStatic
    fun getExtByMimeType(mimeType: String?): String {
        if (mimeType.isNullOrEmpty()) return ""
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        return if (ext.isNullOrEmpty()) "" else ".$ext"
    }
}
