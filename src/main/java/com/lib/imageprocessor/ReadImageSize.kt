/*
 * Decodes an image blob with a KMagick wand and returns its width and height. On a decoding error
 * the error is printed, and any value not yet read stays 0.
 */
package com.lib.imageprocessor

import com.ralnelio.kmagick.Magick
import com.ralnelio.kmagick.MagickWand
import log.LogUtil

internal fun readImageSize(
    imageData: ByteArray
): Pair<Long, Long> {
    Magick.initialize().use { magick ->
        var width = 0L
        var height = 0L
        val wand = MagickWand()
        try {
            try {
                wand.readImageBlob(imageData)
                width = wand.imageWidth
                height = wand.imageHeight
                LogUtil.d("ImageMagick", "getImageSize: $width, $height")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } finally {
            // The wand is released on every path before the size is returned.
            ImageMagick.clearWandException(wand)
            ImageMagick.destroyWand(wand)
        }
        return Pair(width, height)
    }
}
