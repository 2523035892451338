package com.lib.imageprocessor

import id.zelory.compressor.constraint.Compression
import id.zelory.compressor.constraint.quality

/**
 * 根据质量压缩图片
 *
 * @param quality 压缩质量
 */
fun compressByQualityBlock(quality: Int):  (Compression) -> Unit = { compressor ->
    compressor.quality(quality)
}
