/*
 * Compresses an image file toward an expected byte length and writes the result to outputPath. It
 * reports 0 or -2 through the shared holder. A starting quality comes from the ratio of expected
 * to original length, and innerCompressBridge does the compression.
 */
package com.lib.imageprocessor

import com.ralnelio.kmagick.Magick
import com.ralnelio.kmagick.MagickWand
import com.lib.base.util.FileUtils
import kotlin.jvm.internal.Ref
import log.LogUtil as LogUtils

suspend fun ImageMagick.Companion.compressByLengthWithFormat(
    ret: Ref.IntRef,
    imagePath: String,
    originLengthB: Long,
    expLengthB: Long,
    inputFormat: String,
    outputPath: String,
) {
    Magick.initialize().use {
        val wandImpl = MagickWand().apply {
            configureWand(this)
        }
        ret.element = try {
            val imageData = FileUtils.readFileBytes(imagePath)

            // initial quality from the expected/original length ratio, 70 when the original length is 0
            val quality =
                if (originLengthB == 0L)
                    70
                else
                    (expLengthB.toFloat() / originLengthB * 100).toInt()

            LogUtils.d("ImageMagick", "compressByLength: quality = $quality")

            // With expLengthB 300000 and originLengthB 1000000 the starting quality is 30,
            // truncated toward zero. The data's current size and 0 are passed along with the
            // target.
            val resultData = innerCompressBridge(
                imageData, inputFormat, quality,
                expLengthB, imageData.size, 0
            )

            // An empty array from the bridge counts as failure, and nothing is written to
            // outputPath.
            if (resultData.isEmpty()) {
                -2
            } else {
                FileUtils.writeFileBytes(outputPath, resultData)
                0
            }
        } catch (t: Throwable) {
            t.printStackTrace()

            LogUtils.e("ImageMagick", "compressByLength error: ${getWandException(wandImpl)}")

            -2
        } finally {
            destroyWand(wandImpl)
        }
    }
}
