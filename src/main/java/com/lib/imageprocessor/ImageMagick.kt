package com.lib.imageprocessor

import com.ralnelio.kmagick.FilterType
import com.ralnelio.kmagick.Magick
import com.ralnelio.kmagick.MagickWand
import com.lib.base.util.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logger.LogUtil

class ImageMagick {
    companion object {
        /**
         * Halves q on each pass until the output drops below expLengthB. For q=80 the passes use
         * 80, 40, 20, 10… and the integer division reaches 0 once q is 1. Each pass re-encodes the
         * previous pass's output, not the original.
         */
        private suspend fun innerCompress(
            imageData: ByteArray, inputFormat: String, q: Int,
            expLengthB: Long, lastLengthB: Int, tryCount: Int
        ): ByteArray = withContext(Dispatchers.IO) {
            val wand = MagickWand()
            configureWand(wand)
            // 读取图片数据
            wand.readImageBlob(imageData)
            try {
                // If the format cannot be set, encoding still goes ahead with the wand's current
                // format.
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
                // An empty blob also ends the recursion here and is returned as is.
                return@withContext compressedData
            }

            // 递归压缩逻辑
            if (compressedData.size == lastLengthB && tryCount > 3) {
                compressedData
            } else if (compressedData.size > lastLengthB) {
                // The output grew, so this pass's input is returned because it is the smaller of
                // the two.
                imageData
            } else {
                innerCompress(
                    compressedData, inputFormat, q / 2,
                    expLengthB, compressedData.size, tryCount + 1
                )
            }
        }

        suspend fun resize(
            imagePath: String,
            width: Long,
            height: Long,
            outputPath: String
        ): Int = withContext(Dispatchers.IO) {
            val byteArray = FileUtils.readFileToByteArray(imagePath)
            resize(byteArray, width, height, outputPath)
        }

        /**
         * Returns 0 on success and -2 if reading, resizing or writing throws. Stays -1 only if
         * neither branch runs.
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
                            // A strip failure is only logged, and the image is still resized and
                            // saved with its metadata.
                            wand.stripImage()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            LogUtil.e("ImageMagick", "strip stripImage error: "+describeWand(wand))
                        }
                        // 3. 高质量缩放
                        wand.resizeImage(
                            width, height,
                            FilterType.LanczosFilter
                        )
                        wand.adaptiveResizeImage(width, height)


                        // 4. 保存
                        wand.writeImage(outputPath)
                        ret = 0
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.e("ImageMagick", "resize error: "+describeWand(wand))
                        ret = -2
                    } finally {
                        // Runs inside the use block, so the wand is released before the Magick
                        // instance is closed.
                        releaseWand(wand)
                    }
                }
            }
            return ret
        }

        suspend fun strip(imageData: ByteArray, outputPath: String): Int {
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
                            LogUtil.e("ImageMagick", "strip stripImage error: "+describeWand(wand))
                        }

                        // 3. 保存
                        wand.writeImage(outputPath)
                        ret = 0
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        LogUtil.e("ImageMagick", "strip error: "+describeWand(wand))
                        ret = -2
                    } finally {
                        releaseWand(wand)
                    }
                }
            }
            return ret
        }
    }
}
