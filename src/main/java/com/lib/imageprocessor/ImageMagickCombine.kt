/*
 * Prepares an image for output and hands it to innerConvert. The steps are: read the bytes, strip
 * them, set the upper-cased output format, optionally resize, then set the compression quality.
 * combineFromPath only loads the file bytes and forwards them to combineBytes. combineBytesBody
 * does the wand work, returns innerConvert's result, and returns -2 when anything outside the two
 * guarded steps throws.
 */
package com.lib.imageprocessor

import com.ralnelio.kmagick.FilterType
import com.ralnelio.kmagick.Magick
import com.ralnelio.kmagick.MagickWand
import com.lib.base.util.FileUtils
import log.LogUtil as LogUtils

internal suspend inline fun ImageMagick.Companion.combineFromPath(
    imagePath: String,
    inputFormat: String,
    quality: Int,
    newWidth: Long,
    newHeight: Long,
    outputFormat: String,
    outputPath: String,
): Int {

    val bytes = FileUtils.readFileBytes(imagePath)

    return combineBytes(
        bytes, inputFormat, quality,
        newWidth, newHeight, outputFormat,
        outputPath
    )
}

internal suspend inline fun ImageMagick.Companion.combineBytesBody(
    imageData: ByteArray,
    outputFormat: String,
    newWidth: Long,
    newHeight: Long,
    quality: Int,
    inputFormat: String,
    outputPath: String,
): Int {
    return Magick.initialize().use {
        val wandImpl = MagickWand().apply {
            configureWand(this)
        }
        try {
            // Read the image
            wandImpl.readImageBlob(imageData)

            // A stripping failure is logged and ignored, so conversion continues with the
            // unstripped image.
            try {
                wandImpl.stripImage()
            } catch (t: Throwable) {
                t.printStackTrace()

                LogUtils.e("ImageMagick", "strip stripImage error: ${getWandException(wandImpl)}")
            }

            // A rejected format is only printed; it neither logs through LogUtils nor turns the
            // result into -2.
            try {
                wandImpl.format = outputFormat.uppercase()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Resizing runs only when both dimensions are positive. For example, 800 by 0 skips
            // both resize calls and keeps the original size.
            if (newWidth > 0 && newHeight > 0) {
                wandImpl.resizeImage(newWidth, newHeight, FilterType.LanczosFilter)
                wandImpl.adaptiveResizeImage(newWidth, newHeight)
            }

            wandImpl.compressionQuality = quality.toLong()

            innerConvert(wandImpl, inputFormat, outputFormat, outputPath)
        } catch (t: Throwable) {
            t.printStackTrace()

            LogUtils.e("ImageMagick", "combine error: ${getWandException(wandImpl)}")

            -2
        } finally {
            // Runs after the result is chosen, whether innerConvert's value or -2, so the wand is
            // destroyed on every path.
            destroyWand(wandImpl)
        }
    }
}
