/*
 * Blurs an image held in memory and writes the result to outputPath. The outcome goes into the
 * shared integer holder rather than being returned: 0 on success, -2 when any step throws.
 */
package com.lib.imageprocessor

import com.ralnelio.kmagick.Magick
import com.ralnelio.kmagick.MagickWand
import kotlin.jvm.internal.Ref
import log.LogUtil as LogUtils

internal suspend inline fun ImageMagick.Companion.blurImage(
    ret: Ref.IntRef,
    imageData: ByteArray,
    radius: Double,
    sigma: Double,
    outputPath: String
) {
    // The wand lives inside the initialize scope and is passed to destroyWand in finally, so it is
    // released on both paths before that scope closes.
    Magick.initialize().use {
        val wandImpl = MagickWand()
        ret.element = try {
            // Read the image
            wandImpl.readImageBlob(imageData)

            // Blur the image
            wandImpl.blurImage(radius, sigma)

            // Write the image
            wandImpl.writeImage(outputPath)

            0
        } catch (t: Throwable) {
            t.printStackTrace()

            LogUtils.e("ImageMagick", "blur error: ${getWandException(wandImpl)}")

            -2
        } finally {
            // Dispose the wand
            destroyWand(wandImpl)
        }
    }
}
