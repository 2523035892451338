/*
 * Loads the file's bytes and returns ImageMagick.getImageSizeBytes for them as a width and height
 * pair.
 */
package com.lib.imageprocessor

import com.lib.base.util.FileUtils

internal suspend fun getImageSizeOfFile(
    imagePath: String
): Pair<Long, Long> {

    val imageData = FileUtils.readFileToByteArray(imagePath)
    return ImageMagick.getImageSizeBytes(imageData)
}
