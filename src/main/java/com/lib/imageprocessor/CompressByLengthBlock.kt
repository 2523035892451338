package com.lib.imageprocessor

import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.size

/**
 * 根据字节数压缩图片
 *
 * @param quality 压缩质量
 * @param expLengthB 最大字节数
 */
fun compressByLengthBlock(quality: Int, expLengthB: Long):  (Compression) -> Unit = { compressor ->
    compressor.quality(quality)
    compressor.size(expLengthB)
}
