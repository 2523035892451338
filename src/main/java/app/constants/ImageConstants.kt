/*
 * Collects image limits and file-type lists: a size cap of 5000000 bytes, batch counts from 1 to
 * 50, a page size, a thumbnail size and a maximum width. The size cap is decimal 5 MB, which is
 * below 5 × 1024 × 1024 = 5242880. Extension arrays hold lower-case entries with a leading dot,
 * while format lists hold upper-case names without one.
 */
package app.constants

/**
 * 图片相关常量定义
 * 集中管理所有图片处理相关的配置常量
 */
object ImageConstants {

    /**
     * 图片文件相关常量
     */

    /**
     * 最大文件大小（字节）
     */
    const val MAX_FILE_SIZE = 5000000 // 5MB

    /**
     * 批量导入相关常量
     */

    /**
     * 最大图片导入数量
     */
    const val MAX_BATCH_COUNT = 50

    /**
     * 最小图片导入数量
     */
    const val MIN_BATCH_COUNT = 1

    /**
     * UI相关常量
     */

    /**
     * 分页大小
     */
    const val MAX_PAGE_SIZE = 20

    /**
     * 缩略图尺寸
     */
    const val THUMBNAIL_SIZE = 32

    /**
     * 图片处理相关常量
     */

    /**
     * 最大图片宽度
     */
    const val MAX_IMAGE_WIDTH = 1920

    /**
     * These getters read the fields only when called, so it is fine that the fields are declared
     * further down. They return the same array and list objects that the fields hold.
     */
    @JvmStatic
    fun getDefaultExtensions(): Array<String> = DEFAULT_EXTENSIONS

    @JvmStatic
    fun getAllImageExtensions(): Array<String> = ALL_IMAGE_EXTENSIONS

    @JvmStatic
    fun getSupportedExtensions(): Array<String> = SUPPORTED_EXTENSIONS

    /**
     * Names and extensions do not match one to one: TIF is in SUPPORTED_FORMATS, but .tif appears
     * only in ALL_IMAGE_EXTENSIONS.
     */
    @JvmStatic
    fun getSupportedFormats(): List<String> = SUPPORTED_FORMATS

    @JvmStatic
    fun getAllImageFormats(): List<String> = ALL_IMAGE_FORMATS

    /**
     * 支持预览的图片格式
     */
    @JvmField
    val SUPPORTED_EXTENSIONS = arrayOf(
        ".png", ".jpg", ".jpeg", ".webp", ".bmp", ".gif"
    )

    /**
     * 所有支持识别的图片格式
     */
    @JvmField
    val ALL_IMAGE_EXTENSIONS = arrayOf(
        ".png",
        ".jpg",
        ".jpeg",
        ".jpe",
        ".webp",
        ".bmp",
        ".gif",
        ".tif",
        ".avif"
    )

    /**
     * 支持预览的图片格式
     */
    @JvmField
    val SUPPORTED_FORMATS = listOf(
        "PNG",
        "JPG", "JPEG",
        "BMP",
        "TIF",
        "GIF",
        "WEBP"
    )

    /** 所有支持识别的图片格式 */

    @JvmField
    val ALL_IMAGE_FORMATS = listOf(
        "PNG",
        "JPG", "JPEG",
        "BMP",
        "TIF",
        "GIF", "AAI", "APR", "AVIF", "AVS",
        "WEBP"
    )

    /**
     * 默认使用格式
     */
    @JvmField
    val DEFAULT_EXTENSIONS = arrayOf(
        ".png", ".jpg", ".jpeg"
    )
}
