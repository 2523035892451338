/*
 * Reads the whole file into memory and passes it to ImageMagick.convertBytes, returning that
 * call's result code.
 */
package com.lib.imageprocessor

import com.lib.base.util.FileUtils

internal suspend fun convertFileTo(
    imagePath: String,
    inputFormat: String,
    outputFormat: String,
    outputPath: String
): Int {
    val imageData = FileUtils.readFileToByteArray(imagePath)
    return ImageMagick.convertBytes(imageData, inputFormat, outputFormat, outputPath)
}
