/*
 * Wraps a native MagickWand binding and the Compressor library in suspend helpers that read an
 * image from a path or byte array and then strip, re-encode, resize, blur or shrink it. Results
 * are written to an output file, and most helpers return an Int status: SUCCESS_CODE, ERROR_CODE
 * or EMPTY_OUTPUT_CODE. Every wand-based helper follows the same pattern: it creates a MagickWand
 * on Dispatchers.IO, runs the read, transform and write steps in a try block, and frees the wand
 * through destroyWand in a finally block. The size-targeted path steps JPEG-style quality down
 * recursively, re-encoding until the blob fits or no progress is made.
 */
package com.lib.imageprocessor

import android.content.Context
import androidx.annotation.IntRange
import com.ralnelio.kmagick.FilterType
import com.ralnelio.kmagick.Magick
import com.ralnelio.kmagick.MagickWand
import com.ralnelio.kmagick.NativeMagickException
import com.lib.base.util.FileUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.size
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.LogUtil

/**
 * Stateless holder: everything lives in the companion object, so no instance is needed, and no
 * field is shared between calls except the constants.
 */
@Suppress("MemberVisibilityCanBePrivate")
class ImageMagick {
    companion object {
        const val TAG = "ImageMagick"
        /**
         * Status codes returned by the file-writing helpers. EMPTY_OUTPUT_CODE also covers encode
         * exceptions inside innerConvert, not only a zero-length blob.
         */
        const val SUCCESS_CODE = 0
        const val ERROR_CODE = -1
        const val EMPTY_OUTPUT_CODE = -2

        fun isSuccessCode(code: Int): Boolean = code == SUCCESS_CODE

        /**
         * Removes every dot from the extension FileUtils reports, so a value like ".jpg" becomes
         * "jpg". Several functions use the result as the default inputFormat.
         */
        fun getFileExt2(path: String) = FileUtils.getFileExt(path).replace(".", "")

        /**
         * Appends the format as an extension unless the path already ends with it, compared
         * case-insensitively. For example, ("png", "/a/b") gives "/a/b.png", ("png", "/a/b.PNG")
         * returns the path unchanged, and ".jpg" is used as given because it already contains a
         * dot.
         */
        fun buildOutputPath(outputFormat: String, outputPath: String): String {
            val ext = if (outputFormat.contains(".")) outputFormat else ".$outputFormat"
            if (outputPath.lowercase(Locale.ROOT).endsWith(ext.lowercase(Locale.ROOT))) {
                return outputPath
            }
            return "$outputPath$ext"
        }

        /**
         * Ensures the cache subdirectory tmp/images exists and returns a unique path under it with
         * no extension. Callers add the extension themselves, as compressByLength does.
         */
        internal fun createTempFilePath(context: Context): String {
            return "${context.cacheDir.absolutePath}${File.separator}tmp${File.separator}images".let {
                FileUtils.createOrExistsDir(it)
                "$it${File.separator}tmp_${UUID.randomUUID()}"
            }
        }

        /**
         * Reads the wand's pending native exception only for logging. Any throwable from the
         * binding is swallowed and turned into null, so a logging call can never abort an image
         * operation.
         */
        internal fun getWandException(wand: MagickWand): NativeMagickException? {
            return try {
                wand.exception
            } catch (e: Throwable) {
                if (LogUtil.isDebug) {
                    e.printStackTrace()
                }
                null
            }
        }

        /**
         * Resets the wand's error state and swallows any failure. innerCompress calls it after
         * logging so that one pass's error does not show up in a later read of the same wand.
         */
        internal fun clearWandException(wand: MagickWand) {
            try {
                wand.clearException()
            } catch (e: Throwable) {
                if (LogUtil.isDebug) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Recursive size search: each pass re-encodes the original imageData at a lower quality
         * until the blob is at most expLengthB bytes. It returns an empty array on empty input, an
         * empty encode, a stalled size or more than 30 passes. The stall and pass-limit Throwables
         * are caught by the catch of the level that throws them, and that empty result then passes
         * unchanged up through the outer levels.
         */
        @JvmStatic
        private suspend fun innerCompress(
            imageData: ByteArray,
            inputFormat: String,
            quality: Int,
            expLengthB: Long,
            lastLengthB: Int,
            tryCount: Int
        ): ByteArray {
            LogUtil.d(
                TAG,
                "innerCompress: imageData=${imageData.size}, inputFormat=$inputFormat, quality=$quality, expLengthB=$expLengthB, lastLengthB=$lastLengthB, tryCount=$tryCount"
            )
            // Empty input ends the search at once, before any wand is allocated.
            if (imageData.isEmpty()) {
                return ByteArray(0)
            }
            return try {
                // Clamps quality into 1..100; for example, 0 becomes 1 and 150 becomes 100.
                val targetQuality = when {
                    quality <= 0 -> 1
                    quality > 100 -> 100
                    else -> quality
                }
                // Every recursion level creates its own wand. Because destroyWand runs in the
                // finally block after the nested call, each level's wand stays alive until all
                // deeper levels have returned.
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        LogUtil.d(TAG, "innerCompress: readImageBlob=$inputFormat")
                        wand.readImageBlob(imageData)
                        // Strips metadata and sets the encode format and quality before writing,
                        // so the size measured below reflects pixel data at targetQuality.
                        wand.stripImage()
                        wand.imageFormat = inputFormat
                        wand.imageCompressionQuality = targetQuality.toLong()
                        LogUtil.d(
                            TAG,
                            "innerCompress: setImageCompressionQuality=$targetQuality"
                        )
                        // Limits either side to 65500 pixels while keeping the aspect ratio. For
                        // example, 100000x20000 becomes 65500 x (65500*20000/100000) =
                        // 65500x13100, using integer division.
                        if (wand.imageWidth > 65500 || wand.imageHeight > 65500) {
                            val realWidth: Long
                            val realHeight: Long
                            if (wand.imageWidth > wand.imageHeight) {
                                realWidth = 65500
                                realHeight = 65500 * wand.imageHeight / wand.imageWidth
                            } else {
                                realWidth = 65500 * wand.imageWidth / wand.imageHeight
                                realHeight = 65500
                            }
                            LogUtil.d(TAG, "innerCompress: resizeImage=$realWidth, $realHeight")
                            wand.resizeImage(realWidth, realHeight, FilterType.GaussianFilter)
                        }
                        // Reads the format back from the wand, as set above, and encodes in upper
                        // case.
                        val writeFormat = wand.imageFormat.uppercase(Locale.ROOT)
                        LogUtil.d(TAG, "innerCompress: writeImageBlob=$writeFormat")
                        val ret = wand.writeImageBlob(writeFormat)
                        LogUtil.d(
                            TAG,
                            "innerCompress: ret=${ret.size}, exception=${getWandException(wand)}, imageWidth=${wand.imageWidth}, imageHeight=${wand.imageHeight}"
                        )
                        // Cleared after logging so that a later getWandException on this wand
                        // shows only new errors.
                        clearWandException(wand)
                        if (ret.isEmpty()) {
                            return@withContext ByteArray(0)
                        }
                        val currentLengthB = ret.size
                        // 本次长度与上次一致，说明已无法继续压缩，放弃
                        if (currentLengthB == lastLengthB) {
                            throw Throwable(
                                "Unable to compressed, currentLengthB = lastLengthB; (currentLengthB = $currentLengthB)"
                            )
                        }
                        // 超过三十次仍未压缩到目标大小，放弃
                        if (tryCount > 30) {
                            throw Throwable(
                                "Unable to compressed, tryCount > 30; (currentLengthB = $currentLengthB, expLengthB = $expLengthB)"
                            )
                        }
                        // 长度不超过目标长度，则直接返回
                        if (currentLengthB <= expLengthB) {
                            LogUtil.d(
                                TAG,
                                "innerCompress: Success compress, currentLengthB <= expLengthB; (currentLengthB = $currentLengthB, expLengthB = $expLengthB)"
                            )
                            return@withContext ret
                        }
                        // The ratio drives the step table, and the absolute difference lets large
                        // files take bigger steps even when the ratio is small. For example,
                        // 5,000,000 bytes against a 100,000-byte target gives a ratio of 50 and a
                        // difference of 4,900,000.
                        val lengthRatioRemainder = currentLengthB.toFloat() / expLengthB.toFloat()
                        val lengthRatioDiff = currentLengthB - expLengthB
                        // 根据当前质量以及当前长度与目标长度的差距，决定本次降低质量的百分比
                        val qualityNum =
                            when (targetQuality) {
                                // Percent drop by band. For example, at quality 100 with a ratio
                                // of 50, the step is 15, so the next pass uses quality 85. At
                                // quality 50 with 200,000 bytes against 100,000, the ratio is 2
                                // but the difference exceeds 50 KiB, so the step is 8 and 50 -
                                // 50*8/100 = 46. Qualities of 15 or below always drop by exactly
                                // 1.
                                100 -> when {
                                    lengthRatioRemainder > 100 -> 25
                                    lengthRatioRemainder > 60 -> 20
                                    lengthRatioRemainder > 30 -> 15
                                    lengthRatioRemainder > 3 || lengthRatioDiff > 100 * 1024 -> 10
                                    lengthRatioRemainder > 1.1f -> 5
                                    else -> 1
                                }
                                in 90..99 -> when {
                                    lengthRatioRemainder > 100 -> 20
                                    lengthRatioRemainder > 60 -> 18
                                    lengthRatioRemainder > 30 -> 14
                                    lengthRatioRemainder > 3 || lengthRatioDiff > 100 * 1024 -> 10
                                    lengthRatioRemainder > 1.1f -> 5
                                    else -> 1
                                }
                                in 16..89 -> when {
                                    lengthRatioRemainder > 60 || lengthRatioDiff > 50 * 1024 -> 8
                                    lengthRatioRemainder > 30 -> 6
                                    lengthRatioRemainder > 3 || lengthRatioDiff > 5 * 1024 -> 4
                                    lengthRatioRemainder > 1.1f -> 2
                                    else -> 1
                                }
                                else -> 1
                            }
                        // Integer math. Quality 100 at step 15 gives 100 - 100*15/100 = 85. The
                        // drop is at least 1, or a small step truncates to 0, the quality does not
                        // change and the equal-length check ends the search.
                        val newQuality = (targetQuality - maxOf(1, targetQuality * qualityNum / 100)).run {
                            if (this < 1) {
                                1
                            } else {
                                this
                            }
                        }
                        LogUtil.d(
                            TAG,
                            "innerCompress: newQuality=$newQuality, qualityNum=$qualityNum, lengthRatioRemainder=$lengthRatioRemainder, lengthRatioDiff=${lengthRatioDiff}"
                        )
                        // The recursion passes the untouched original imageData, so every pass
                        // starts from the source image. The current length becomes lastLengthB for
                        // the stall check, and tryCount grows by one.
                        innerCompress(
                            imageData, inputFormat, newQuality, expLengthB, currentLengthB, tryCount + 1
                        )
                    } finally {
                        destroyWand(wand)
                    }
                }
            } catch (e: Throwable) {
                // Catches both the stall and pass-limit Throwables thrown above and any native
                // failure, and turns them all into the empty-array result.
                e.printStackTrace()
                ByteArray(0)
            }
        }

        /**
         * Encodes an already-read wand in outputFormat and writes the blob to
         * buildOutputPath(outputFormat, outputPath). inputFormat is only logged. A failure in
         * stripImage or in setting imageFormat is logged but does not stop the conversion. Because
         * the try block catches every throwable, callers such as convert receive codes here rather
         * than exceptions.
         */
        internal fun innerConvert(
            wand: MagickWand,
            inputFormat: String,
            outputFormat: String,
            outputPath: String
        ): Int {
            LogUtil.d(TAG, "innerConvert: $inputFormat, $outputFormat, $outputPath")
            // Missing format or path is rejected before any encoding, with ERROR_CODE rather than
            // EMPTY_OUTPUT_CODE.
            if (outputFormat.isEmpty() || outputPath.isEmpty()) {
                return ERROR_CODE
            }
            return buildOutputPath(outputFormat, outputPath).let {
                try {
                    // 去除原图中的头信息，减少图片大小
                    try {
                        wand.stripImage()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtil.e(TAG, "innerConvert stripImage error: ${getWandException(wand)}")
                    }
                    try {
                        wand.imageFormat = outputFormat.uppercase(Locale.ROOT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtil.e(TAG, "innerConvert imageFormat error: ${getWandException(wand)}")
                    }
                    // Passes the format to writeImageBlob as well as to imageFormat above, so the
                    // encode still gets the intended format if setting imageFormat threw.
                    val ret = wand.writeImageBlob(outputFormat.uppercase(Locale.ROOT))
                    LogUtil.e(TAG, "innerConvert: ${getWandException(wand)}")
                    if (ret.isEmpty()) {
                        LogUtil.d(TAG, "innerConvert: empty bytes")
                        return EMPTY_OUTPUT_CODE
                    }
                    FileUtils.writeFileFromBytes(it, ret)
                    SUCCESS_CODE
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtil.e(
                        TAG,
                        "convert error: ${getWandException(wand)}"
                    )
                    // An encode or write exception yields EMPTY_OUTPUT_CODE, the same code as an
                    // empty blob, so callers cannot tell the two cases apart.
                    EMPTY_OUTPUT_CODE
                }
            }
        }

        /**
         * Frees the native wand by its id. Failures are only printed, so the cleanup in the
         * finally blocks never replaces the result or exception already in flight.
         */
        internal fun destroyWand(wand: MagickWand) {
            try {
                Magick.destroyWandId(wand.id)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * Returns (width, height) of an in-memory image, or (0, 0) for empty input. Decode errors
         * are not caught: they propagate to the caller after the wand is freed.
         */
        @JvmStatic
        suspend fun getImageSizeBytes(imageData: ByteArray): Pair<Long, Long> {
            return if (imageData.isEmpty()) {
                Pair(0L, 0L)
            } else {
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        wand.readImageBlob(imageData)
                        Pair(wand.imageWidth, wand.imageHeight)
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
        }

        /**
         * 合并
         */
        @JvmStatic
        suspend fun combine(
            imagePath: String?, inputFormat: String = getFileExt2(imagePath!!),
            @IntRange(from = 1, to = 100) quality: Int = 100, newWidth: Long = -1,
            newHeight: Long = -1, outputFormat: String, outputPath: String
        ): Int {
            // Re-encodes a file at a clamped quality, optionally resized, and writes it in
            // outputFormat to buildOutputPath(outputFormat, outputPath). Callers that omit
            // inputFormat must pass a non-null imagePath, because that default is computed from
            // imagePath before the body's null check runs.
            LogUtil.d(
                TAG,
                "combine: $imagePath, $inputFormat, $quality, $newWidth, $newHeight, $outputFormat, $outputPath"
            )
            return if (imagePath.isNullOrEmpty()) {
                ERROR_CODE
            } else {
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        val targetQuality = when {
                            quality <= 0 -> 1
                            quality > 100 -> 100
                            else -> quality
                        }
                        wand.readImage(imagePath)
                        wand.stripImage()
                        // inputFormat sets the wand's format only before the resize. The blob
                        // itself is encoded with outputFormat below.
                        wand.imageFormat = inputFormat
                        wand.imageCompressionQuality = targetQuality.toLong()
                        // Resizing happens only when both dimensions are positive. The -1 defaults
                        // keep the original size, and the resize ignores the source aspect ratio.
                        if (newWidth > 0 && newHeight > 0) {
                            wand.resizeImage(newWidth, newHeight, FilterType.GaussianFilter)
                        }
                        val ret = wand.writeImageBlob(outputFormat.uppercase(Locale.ROOT))
                        if (ret.isEmpty()) {
                            LogUtil.d(TAG, "combine: empty bytes")
                            return@withContext EMPTY_OUTPUT_CODE
                        }
                        // buildOutputPath makes the file extension match outputFormat, so the
                        // written path may differ from outputPath.
                        FileUtils.writeFileFromBytes(buildOutputPath(outputFormat, outputPath), ret)
                        SUCCESS_CODE
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.d(
                            TAG,
                            "combine error: $e, imagePath=$imagePath, quality=$quality"
                        )
                        // Any read, resize, encode or write failure returns ERROR_CODE. Only an
                        // empty blob returns EMPTY_OUTPUT_CODE.
                        ERROR_CODE
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
        }

        /**
         * 合并
         */
        @JvmStatic
        suspend fun combineBytes(
            imageData: ByteArray?, inputFormat: String,
            @IntRange(from = 1, to = 100) quality: Int = 100, newWidth: Long = -1,
            newHeight: Long = -1, outputFormat: String, outputPath: String
        ): Int {
            // Byte-array counterpart of combine with the same steps and codes. A null or empty
            // imageData returns ERROR_CODE without creating a wand.
            LogUtil.d(
                TAG,
                "combine: $inputFormat, $quality, $newWidth, $newHeight, $outputFormat, $outputPath"
            )
            return if (imageData == null || imageData.isEmpty()) {
                ERROR_CODE
            } else {
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        val targetQuality = when {
                            quality <= 0 -> 1
                            quality > 100 -> 100
                            else -> quality
                        }
                        wand.readImageBlob(imageData)
                        wand.stripImage()
                        wand.imageFormat = inputFormat
                        wand.imageCompressionQuality = targetQuality.toLong()
                        if (newWidth > 0 && newHeight > 0) {
                            wand.resizeImage(newWidth, newHeight, FilterType.GaussianFilter)
                        }
                        val ret = wand.writeImageBlob(outputFormat.uppercase(Locale.ROOT))
                        if (ret.isEmpty()) {
                            LogUtil.d(TAG, "combine: empty bytes")
                            return@withContext EMPTY_OUTPUT_CODE
                        }
                        FileUtils.writeFileFromBytes(buildOutputPath(outputFormat, outputPath), ret)
                        SUCCESS_CODE
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.d(TAG, "combine error: $e, quality=$quality")
                        ERROR_CODE
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
        }

        /**
         * Blurs with the given radius and sigma, strips metadata after blurring, and writes the
         * result in the source's own format. The output goes to outputPath exactly as given, with
         * no extension added.
         */
        @JvmStatic
        suspend fun blur(
            imageData: ByteArray, radius: Double, sigma: Double, outputPath: String
        ): Int {
            LogUtil.d(TAG, "convert: $radius, $sigma, $outputPath")
            return if (imageData.isEmpty() || outputPath.isEmpty()) {
                ERROR_CODE
            } else {
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        wand.readImageBlob(imageData)
                        wand.blurImage(radius, sigma)
                        wand.stripImage()
                        FileUtils.writeFileFromBytes(
                            outputPath, wand.writeImageBlob(wand.imageFormat)
                        )
                        SUCCESS_CODE
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.d(TAG, "blur error: $e")
                        ERROR_CODE
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
        }

        /**
         * Reads a file into a wand and hands it to innerConvert. Only read failures reach this
         * catch, because innerConvert converts its own failures into codes. As with combine,
         * omitting inputFormat requires a non-null imagePath.
         */
        @JvmStatic
        suspend fun convert(
            imagePath: String?,
            inputFormat: String = getFileExt2(imagePath!!),
            outputFormat: String, outputPath: String
        ): Int {
            LogUtil.d(
                TAG,
                "convert: $imagePath, $inputFormat, $outputFormat, $outputPath"
            )
            return if (imagePath.isNullOrEmpty()) {
                ERROR_CODE
            } else {
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        wand.readImage(imagePath)
                        innerConvert(wand, inputFormat, outputFormat, outputPath)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.d(
                            TAG,
                            "convert error: $e, imagePath=$imagePath"
                        )
                        ERROR_CODE
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
        }

        /**
         * Same as convert but starts from bytes. It rejects an empty outputFormat or outputPath up
         * front, although innerConvert would also return ERROR_CODE for those.
         */
        @JvmStatic
        suspend fun convertBytes(
            imageData: ByteArray, inputFormat: String, outputFormat: String, outputPath: String
        ): Int {
            LogUtil.d(
                TAG,
                "convert: $inputFormat, $outputFormat, $outputPath"
            )
            return if (imageData.isEmpty() || outputFormat.isEmpty() || outputPath.isEmpty()) {
                ERROR_CODE
            } else {
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        wand.readImageBlob(imageData)
                        innerConvert(wand, inputFormat, outputFormat, outputPath)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.d(TAG, "convert error: $e")
                        ERROR_CODE
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
        }

        /**
         * Uses the caller-supplied originLengthB rather than the file's real length to choose
         * between a strip-only copy and the quality search. A compressed output goes to outputPath
         * exactly, with no extension added.
         */
        @JvmStatic
        suspend fun compressByLengthWithFormat(
            imagePath: String?, inputFormat: String = getFileExt2(imagePath!!),
            originLengthB: Long, expLengthB: Long, outputPath: String
        ): Int {
            return if (imagePath.isNullOrEmpty()) {
                ERROR_CODE
            } else {
                withContext(Dispatchers.IO) {
                    LogUtil.d(
                        TAG,
                        "compressByLength: $imagePath, $inputFormat, $originLengthB, $expLengthB, $outputPath"
                    )
                    try {
                        val imageData = File(imagePath).readBytes()
                        // When the size already fits, only metadata is removed, so the pixels are
                        // not re-encoded at a lower quality.
                        if (originLengthB <= expLengthB) {
                            // 已满足目标大小，只去除头信息
                            strip(imageData, outputPath)
                        } else {
                            // The search starts at quality 100 with tryCount 0, and originLengthB
                            // serves as the first lastLengthB. If the first pass produces exactly
                            // that length, the search stops immediately with an empty result.
                            val compressed = innerCompress(
                                imageData, inputFormat, 100, expLengthB, originLengthB.toInt(), 0
                            )
                            if (compressed.isEmpty()) {
                                EMPTY_OUTPUT_CODE
                            } else {
                                FileUtils.writeFileFromBytes(outputPath, compressed)
                                SUCCESS_CODE
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.d(
                            TAG,
                            "compressByLength error: $e, imagePath=$imagePath, originLengthB=$originLengthB, expLengthB=$expLengthB"
                        )
                        ERROR_CODE
                    }
                }
            }
        }

        /**
         * Shrinks a file toward expLengthB bytes using Compressor instead of MagickWand. If the
         * file already fits, it is copied to outputPath byte for byte, overwriting any existing
         * file.
         */
        @JvmStatic
        suspend fun compressByLength(
            context: Context, imagePath: String?, expLengthB: Long, outputPath: String
        ): Int {
            return withContext(Dispatchers.IO) {
                if (imagePath.isNullOrEmpty()) {
                    return@withContext ERROR_CODE
                }
                try {
                    val originLenB = File(imagePath).length()
                    LogUtil.d(TAG, "compressByLength: $originLenB, $expLengthB")
                    if (originLenB <= expLengthB) {
                        File(imagePath).copyTo(File(outputPath), true)
                        SUCCESS_CODE
                    } else {
                        // 先复制到临时文件，避免改动原图
                        val tempFile = File(createTempFilePath(context) + FileUtils.getFileExtension(imagePath))
                        File(imagePath).copyTo(tempFile, true)
                        val compressed = compressToFileByLength(context, tempFile.absolutePath, expLengthB, 100)
                        if (compressed == null) {
                            // The temporary copy is deleted on both the null and the success
                            // branches. An exception thrown after the copy skips both deletions.
                            tempFile.delete()
                            ERROR_CODE
                        } else {
                            compressed.copyTo(File(outputPath), true)
                            tempFile.delete()
                            SUCCESS_CODE
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtil.d(
                        TAG,
                        "compressByLength error: $e, imagePath=$imagePath, expLengthB=$expLengthB"
                    )
                    ERROR_CODE
                }
            }
        }

        /**
         * Runs Compressor on the given file with a quality setting and a size constraint of
         * expLengthB bytes. It returns the compressor's result file, or null on any throwable,
         * which compressByLength maps to ERROR_CODE.
         */
        internal suspend fun compressToFileByLength(
            context: Context, imagePath: String, expLengthB: Long,
            quality: Int
        ): File? {
            LogUtil.d(TAG, "compressByLength: $imagePath, $expLengthB, $quality")
            return try {
                Compressor.compress(context, File(imagePath), Dispatchers.IO) {
                    this.quality(quality)
                    size(expLengthB)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Unlike the other entry points, nothing is caught here: compressor errors reach the
         * caller, and the result is the File that Compressor returns.
         */
        @JvmStatic
        suspend fun compressByQuality(
            context: Context, imagePath: String,
            @IntRange(from = 1, to = 100) quality: Int
        ): File {
            return Compressor.compress(context, File(imagePath), Dispatchers.IO) {
                this.quality(quality)
            }
        }

        /**
         * Resizes a file to exactly width x height and writes it with writeImage to outputPath.
         * Unlike resizeBytes, it does not strip metadata or validate dimensions before calling the
         * binding.
         */
        @JvmStatic
        suspend fun resize(imagePath: String?, width: Long, height: Long, outputPath: String): Int {
            return if (imagePath.isNullOrEmpty()) {
                ERROR_CODE
            } else {
                LogUtil.d(TAG, "resize: $imagePath, $width, $height, $outputPath")
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        wand.readImage(imagePath)
                        wand.resizeImage(width, height, FilterType.GaussianFilter)
                        wand.writeImage(outputPath)
                        SUCCESS_CODE
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        ERROR_CODE
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
        }

        /**
         * Rejects empty data, non-positive dimensions or an empty path with ERROR_CODE. It then
         * strips, resizes and writes the image in its source format to outputPath as given.
         */
        @JvmStatic
        suspend fun resizeBytes(
            imageData: ByteArray, width: Long, height: Long, outputPath: String
        ): Int {
            LogUtil.d(TAG, "resize: $width, $height, $outputPath")
            return if (imageData.isEmpty() || width <= 0 || height <= 0 || outputPath.isEmpty()) {
                ERROR_CODE
            } else {
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        wand.readImageBlob(imageData)
                        wand.stripImage()
                        wand.resizeImage(width, height, FilterType.GaussianFilter)
                        val ret = wand.writeImageBlob(wand.imageFormat)
                        if (ret.isEmpty()) {
                            LogUtil.d(TAG, "resize: ret is null")
                            return@withContext ERROR_CODE
                        }
                        FileUtils.writeFileFromBytes(outputPath, ret)
                        SUCCESS_CODE
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        ERROR_CODE
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
        }

        /**
         * Removes metadata and rewrites the image in its own format, used by
         * compressByLengthWithFormat when no shrinking is needed. It logs the byte counts before
         * and after.
         */
        internal suspend fun strip(
            imageData: ByteArray, outputPath: String
        ): Int {
            LogUtil.d(TAG, "strip: $outputPath")
            if (imageData.isEmpty() || outputPath.isEmpty()) {
                return ERROR_CODE
            }
            val result = withContext(Dispatchers.IO) {
                val wand = MagickWand()
                try {
                    wand.readImageBlob(imageData)
                    wand.stripImage()
                    val ret = wand.writeImageBlob(wand.imageFormat)
                    if (ret.isEmpty()) {
                        LogUtil.d(TAG, "strip: ret is null")
                        return@withContext ERROR_CODE
                    }
                    FileUtils.writeFileFromBytes(outputPath, ret)
                    LogUtil.d(TAG, "strip: ${imageData.size}, ${ret.size}")
                    SUCCESS_CODE
                } catch (e: Throwable) {
                    e.printStackTrace()
                    ERROR_CODE
                } finally {
                    destroyWand(wand)
                }
            }
            LogUtil.d(TAG, "strip: ret=$result")
            return result
        }

        /**
         * Returns (width, height) read from a file, or (-1, -1) for a null or empty path, which
         * differs from the (0, 0) that getImageSizeBytes uses for empty input. Read errors
         * propagate after the wand is freed.
         */
        @JvmStatic
        suspend fun getImageSize(imagePath: String?): Pair<Long, Long> {
            LogUtil.d(TAG, "getImageSize: $imagePath")
            return if (imagePath.isNullOrEmpty()) {
                Pair(-1L, -1L)
            } else {
                withContext(Dispatchers.IO) {
                    val wand = MagickWand()
                    try {
                        wand.readImage(imagePath)
                        Pair(wand.imageWidth, wand.imageHeight)
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
        }

        /**
         * Starts a new wand from a clean error state.
         */
        internal fun configureWand(wand: MagickWand) {
            // Only clears any pending exception on the wand. innerCompressBridge calls it before
            // reading.
            clearWandException(wand)
        }

        /**
         * Alternative halving search: each round feeds the previous round's output back in with q
         * / 2, so quality goes 80, 40, 20 and so on. A blob that is empty or smaller than
         * expLengthB is returned at once. If the output is larger than lastLengthB, this round's
         * input is returned. An equal size after more than 3 tries returns the output; an equal
         * size on an earlier try recurses again.
         */
        internal suspend fun innerCompressBridge(
            imageData: ByteArray, inputFormat: String, q: Int,
            expLengthB: Long, lastLengthB: Int, tryCount: Int
        ): ByteArray = withContext(Dispatchers.IO) {
            val wand = MagickWand()
            try {
                configureWand(wand)
                // 读取图片数据
                wand.readImageBlob(imageData)
                try {
                    // A failure while setting the format is printed and ignored, and the blob is
                    // still written using inputFormat below.
                    val outputFormat = inputFormat.uppercase()
                    wand.setFormat(outputFormat)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // 设置压缩质量
                wand.setCompressionQuality(q)

                // 生成压缩后的图片数据
                val compressedData = wand.writeImageBlob(inputFormat)

                // 检查压缩结果
                if (compressedData.isEmpty() || compressedData.size < expLengthB) {
                    return@withContext compressedData
                }

                // 递归压缩逻辑
                if (compressedData.size == lastLengthB && tryCount > 3) {
                    compressedData
                } else if (compressedData.size > lastLengthB) {
                    imageData
                } else {
                    innerCompressBridge(
                        compressedData, inputFormat, q / 2,
                        expLengthB, compressedData.size, tryCount + 1
                    )
                }
            } finally {
                destroyWand(wand)
            }
        }

        /**
         * Reads the file into memory and calls the ByteArray overload of resize, which is chosen
         * because the argument is a ByteArray, not the path-based resize.
         */
        suspend fun resizeFile(
            imagePath: String,
            width: Long,
            height: Long,
            outputPath: String
        ): Int = withContext(Dispatchers.IO) {
            val byteArray = FileUtils.readFileToByteArray(imagePath)
            resize(byteArray, width, height, outputPath)
        }

        /**
         * Initializes Magick inside use so that the handle is closed afterwards. It returns 0 on
         * success and -2 on failure, which equal SUCCESS_CODE and EMPTY_OUTPUT_CODE numerically.
         * The ret variable is captured because the result is produced inside nested lambdas.
         */
        suspend fun resize(imageData: ByteArray, width: Long, height: Long, outputPath: String): Int {
            var ret = -1
            withContext(Dispatchers.IO) {
                Magick.initialize().use {
                    val wand = MagickWand()
                    try {
                        // 1. 读取图片 blob
                        wand.readImageBlob(imageData)
                        // 2. 去除元数据
                        try {
                            wand.stripImage()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            LogUtil.e("ImageMagick", "strip stripImage error: "+getWandException(wand))
                        }
                        // 3. 高质量缩放
                        wand.resizeImage(
                            width, height,
                            FilterType.LanczosFilter
                        )
                        // The image is first resized with a Lanczos filter and then passed through
                        // adaptiveResizeImage at the same target width and height before it is
                        // saved.
                        wand.adaptiveResizeImage(width, height)


                        // 4. 保存
                        wand.writeImage(outputPath)
                        ret = 0
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.e("ImageMagick", "resize error: "+getWandException(wand))
                        ret = -2
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
            return ret
        }

        /**
         * Same structure and return values as the ByteArray resize, minus the scaling. A failed
         * strip is logged and the image is still saved unchanged to outputPath with writeImage.
         */
        suspend fun stripToPath(imageData: ByteArray, outputPath: String): Int {
            var ret = -1
            withContext(Dispatchers.IO) {
                Magick.initialize().use {
                    val wand = MagickWand()
                    try {
                        // 1. 读取图片 blob
                        wand.readImageBlob(imageData)
                        // 2. 去除元数据
                        try {
                            wand.stripImage()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            LogUtil.e("ImageMagick", "strip stripImage error: "+getWandException(wand))
                        }

                        // 3. 保存
                        wand.writeImage(outputPath)
                        ret = 0
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.e("ImageMagick", "strip error: "+getWandException(wand))
                        ret = -2
                    } finally {
                        destroyWand(wand)
                    }
                }
            }
            return ret
        }
    }
}
