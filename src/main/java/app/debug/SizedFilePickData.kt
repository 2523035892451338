package app.debug

import com.google.gson.annotations.Expose
import com.zendalor.core.func.FilePickData

/**
 * 附带宽高数据的文件信息
 *
 * 扩展 FilePickData，增加图片宽高信息
 * 用于需要判断图片尺寸的功能
 *
 * ## 功能
 * 1. 存储图片宽高
 * 2. 判断是否超过指定最大尺寸
 * 3. 判断是否小于指定最小尺寸
 */
class SizedFilePickData() : FilePickData() {

    /** 图片宽度 */
    @Expose
    var width: Long = 0L

    /** 图片高度 */
    @Expose
    var height: Long = 0L

    /**
     * 从 FilePickData 创建带宽高数据的实例
     *
     * @param data 原始文件数据
     */
    constructor(data: FilePickData) : this() {
        // Only these five fields are carried over from data.
        uri = data.uri
        filePath = data.filePath
        fileName = data.fileName
        fileSize = data.fileSize
        updatedTime = data.updatedTime
    }

    /**
     * 设置图片宽高（仅在两者均大于 0 时生效）
     *
     * @param first  宽度
     * @param second 高度
     */
    fun setSize(first: Long, second: Long) {
        // If either value is zero or negative, the previous size is kept, so setSize(0, 0) cannot
        // clear a known size.
        if (first > 0 && second > 0) {
            width = first
            height = second
        }
    }

    /**
     * 设置图片宽高
     *
     * @param size 宽高 Pair
     */
    fun setSize(size: Pair<Long, Long>) {
        setSize(size.first, size.second)
    }

    /**
     * 检查宽高是否超过指定尺寸
     *
     * @param limit 最大尺寸
     * @return true 表示超过（宽或高任一超过即返回 true）
     */
    fun isLargerThan(limit: Int): Boolean {
        // An unknown size is never reported as too large; callers that must reject it check
        // isSizeUnknown.
        return if (isSizeUnknown()) false else (width > limit) || (height > limit)
    }

    /**
     * 检查宽高是否小于指定尺寸
     *
     * @param limit 最小尺寸
     * @return true 表示小于（宽或高任一小于即返回 true）
     */
    fun isSmallerThan(limit: Int): Boolean {
        // Both checks can be true at once: 4000x300 against limit 1000 is larger and smaller.
        return if (isSizeUnknown()) false else (width < limit) || (height < limit)
    }

    /**
     * 检查宽高是否未知
     *
     * @return true 表示宽高未设置或不大于 0
     */
    fun isSizeUnknown(): Boolean {
        return (width <= 0) || (height <= 0)
    }
}
