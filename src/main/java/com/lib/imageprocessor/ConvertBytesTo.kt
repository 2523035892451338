/*
 * Converts an in-memory image to outputFormat and writes it to outputPath with a KMagick wand. It
 * returns the result of ImageMagick.innerConvert, or -2 when reading or converting throws.
 */
package com.lib.imageprocessor

import com.ralnelio.kmagick.Magick
import com.ralnelio.kmagick.MagickWand
import log.LogUtil

internal fun convertBytesTo(
    outputFormat: String,
    imageData: ByteArray,
    inputFormat: String,
    outputPath: String
): Int {

    Magick.initialize().use { magick ->

        val wand = MagickWand()
        try {
            try {
                try {
                    // If setting the output format fails, the error is only logged, and decoding
                    // and conversion still go ahead.
                    wand.setFormat(outputFormat.uppercase())
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    LogUtil.e("ImageMagick", "innerConvert format error: " + ImageMagick.getWandException(wand))
                }
                wand.readImageBlob(imageData)

                return ImageMagick.innerConvert(
                    wand, inputFormat, outputFormat, outputPath
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                LogUtil.e("ImageMagick", "convert error: " + ImageMagick.getWandException(wand))
            }
            // This line is reached only after the inner block has caught a Throwable.
            return -2
        } finally {
            // The wand exception is cleared and the wand freed on every path, including the
            // successful return.
            ImageMagick.clearWandException(wand)
            ImageMagick.destroyWand(wand)
        }

    }
}
