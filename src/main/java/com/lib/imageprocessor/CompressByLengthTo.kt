/*
 * Writes a copy of an image to outputPath that fits within expLengthB bytes where it can, and
 * returns 0 on success, -1 for an empty path, or -2 on failure. It first strips the image with
 * ImageMagick and stops early if that alone fits. Otherwise it compresses at quality 85, then at
 * 50, and copies the best of the compressed, stripped and original files.
 */
package com.lib.imageprocessor

import android.content.Context
import com.lib.base.util.FileUtils
import java.io.File
import log.LogUtil

internal suspend fun compressByLengthTo(
    imagePath: String?,
    outputPath: String?,
    context: Context,
    expLengthB: Long
): Int {
    if (imagePath.isNullOrEmpty()) {
        return -1
    }

    if (outputPath.isNullOrEmpty()) {
        return -1
    }

    val fileSize = FileUtils.getFileSize(imagePath)

    //尝试先避免质量压缩
    var strippedPath: String = imagePath
    // -1 means stripping did not succeed, and the later fallback checks use strippedFileSize > 0
    // to skip the stripped candidates in that case.
    var strippedFileSize: Long = -1
    val imageData = FileUtils.readFileToByteArray(strippedPath)
    val strippedFilePath = ImageMagick.createTempFilePath(context) + FileUtils.getFileExtension(imagePath)
    val stripExitCode = ImageMagick.strip(imageData, strippedFilePath)

    if (ImageMagick.isSuccessCode(stripExitCode)) {
        strippedFileSize = FileUtils.getFileSize(strippedFilePath)
        // Compression starts from the stripped file only when stripping actually made it smaller;
        // otherwise it starts from the original.
        if (strippedFileSize < fileSize) {
            strippedPath = strippedFilePath
        }

        //去除后符合要求
        if (strippedFileSize <= expLengthB) {
            //复制到目标路径
            if (FileUtils.copyFile(strippedFilePath, outputPath)) {
                FileUtils.deleteFile(strippedFilePath)
                return 0
            }
        }
    }

    var processedFile = ImageMagick.compressToFileByLength(context, strippedPath, expLengthB, 85)
    if (processedFile == null || !FileUtils.isFileExists(processedFile)) {
        FileUtils.deleteFile(strippedFilePath)
        return -2
    }

    if (FileUtils.getFileLength(processedFile) > expLengthB) {
        // This second pass uses the lower quality of 50, and if it yields no file the quality-85
        // result is kept.
        val retriedFile = ImageMagick.compressToFileByLength(context, strippedPath, expLengthB, 50)
        if (retriedFile != null && FileUtils.isFileExists(retriedFile)) {
            // Compressor writes every pass of one source to the same cache file.
            if (retriedFile != processedFile) FileUtils.deleteFile(processedFile.toString())
            processedFile = retriedFile
        }
    }

    val finalFileSize: Long = FileUtils.getFileLength(processedFile)
    LogUtil.d("ImageMagick", "compressByLength: final fileSize=$finalFileSize, stripedFileSize=$strippedFileSize")
    val copyingResult: Boolean

    // Example: with a limit of 100 KB, an original of 300, a stripped file of 250 and a compressed
    // file of 120, the first test fails, but 120 <= 250, so the compressed file is still copied.
    if (finalFileSize <= expLengthB) {
        LogUtil.d("ImageMagick", "compressByLength: copy file 1")
        copyingResult = FileUtils.copy(processedFile, File(outputPath))
    } else if (strippedFileSize > 0 && finalFileSize <= strippedFileSize) {
        LogUtil.d("ImageMagick", "compressByLength: copy file 2")
        copyingResult = FileUtils.copy(processedFile, File(outputPath))
    } else if (strippedFileSize > 0 && strippedFileSize <= fileSize && FileUtils.fileExists(
            strippedFilePath
        )
    ) {
        LogUtil.d("ImageMagick", "compressByLength: copy strip file")
        copyingResult = FileUtils.copyFile(strippedFilePath, outputPath)
    } else {
        LogUtil.d("ImageMagick", "compressByLength: copy origin file")
        copyingResult = FileUtils.copyFile(imagePath, outputPath)
    }

    // Both temporary files are deleted whichever branch ran, and the result code reflects only
    // whether the copy succeeded.
    FileUtils.deleteFile(strippedFilePath)
    FileUtils.deleteFile(processedFile.toString())

    if (!copyingResult) {
        return -2
    }

    return 0
}
