/*
 * Holds a list of picked images, parsed from JSON, and a selected image, then runs one of three
 * image jobs chosen by feature.type: resize, compress to a byte length, or format conversion.
 * loadImages parses the list on the IO dispatcher, posts it, and calls onImagesChanged, which by
 * default selects the first image. checkAndStart validates the options and hands off to Router;
 * its callback runs dispatchFeature on IO. dispatchFeature gathers one (source, output-or-null)
 * pair per processed image, moves each output to the gallery, and then either shows a failure
 * toast or records the result and opens the finish screen. The options mode, quality,
 * scalePercent, expectLength and targetFormat must be set before checkAndStart is called.
 */
package com.zendalor.core.ui.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.constants.ImageConstants
import app.debug.SizedFilePickData
import app.storage2.CachePaths
import app.toast.ToastUtils
import app.util.DeviceInfoProvider
import app.util.JsonUtils
import app.util2.getOrNull
import app.util2.sizeOrZero
import app.util2.toFloatOrDefault
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.dao.createWithPathList
import com.zendalor.core.route.Router
import com.zendalor.core.storage.MStorage
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.finishSafely
import com.lib.imageprocessor.ImageMagick
import ad.ActivityLauncher
import app.util.AppContext.ctx
import log.LogUtil
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ImageConvertViewModel : BaseViewModel() {

    /**
     * This getter re-evaluates on every access, so limited mode gets the shorter list from
     * ImageConstants.
     */
    val supportedFormats: List<String>
        get() = if (DeviceInfoProvider.isLimitedMode()) {
            ImageConstants.getSupportedFormats()
        } else {
            ImageConstants.getAllImageFormats()
        }

    val selectedImageLiveData = MutableLiveData<SizedFilePickData>()

    val selectedImage: LiveData<SizedFilePickData>
        get() = selectedImageLiveData

    private val imagesLiveData = MutableLiveData<List<SizedFilePickData>>()

    val imagesLiveDataShared: LiveData<List<SizedFilePickData>>
        get() = imagesLiveData

    /**
     * Mode is set only through updateFeature and is passed as a string to the finish screen.
     */
    var mode: Int = 1
        private set
    var quality: Int = 100
    /**
     * A value of 100 means original size: resize rejects it, while conversion passes -1 for both
     * dimensions.
     */
    var scalePercent: Int = MAX_PERCENT
    // bytes
    var expectLength = 0L
        private set

    /**
     * This is read once at construction from the first supported format, so the list must be
     * non-empty or indexing throws.
     */
    var targetFormat = supportedFormats[0]
    var feature: FeatureEntryData? = null

    val featureName: String
        get() {
            return feature?.featureName ?: ""
        }

    fun updateFeature(
        feature: FeatureEntryData?,
        mode: Int,
        imagesJson: String?
    ) {
        this.feature = feature
        this.mode = mode
        loadImages(imagesJson)
    }

    fun updateFeatureDefault(feature: FeatureEntryData?, imagesJson: String?) {
        updateFeature(feature, 1, imagesJson)
    }

    val imageCount: Int
        get() = imagesLiveData.value.sizeOrZero()

    /**
     * return Pair<Width, Height>
     */
    val selectedImageSize: Pair<Int, Int>?
        get() {
            // Returns null when nothing is selected; the Long width and height are narrowed with
            // toInt.
            val selectedImage = selectedImageLiveData.value ?: return null
            return Pair(selectedImage.width.toInt(), selectedImage.height.toInt())
        }

    open fun onSelectedImageChanged(selectedImage: SizedFilePickData?) {
        // Default base class implementation.
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 2 with RESULT_OK is handled, and the "images" extra carries the same
        // JSON list format that loadImages parses.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val selectedImagesJson = data?.getStringExtra("images")
            loadImages(selectedImagesJson)
        }
    }

    open fun onImagesChanged(images: List<SizedFilePickData>?) {
        // Default base class implementation.
        // As default, select the first one
        val first = images.getOrNull(0)
        // postValue is needed because loadImages calls this from an IO coroutine;
        // onSelectedImageChanged also runs on that background thread.
        selectedImageLiveData.postValue(first)
        onSelectedImageChanged(first)
    }

    fun setExpectLengthKb(kb: String) {
        // Kilobytes are decimal, so "1.5" becomes 1500 bytes, and unparseable text becomes 0,
        // which validateOptions rejects for compression.
        expectLength = (kb.toFloatOrDefault(0f) * 1000).toLong()
    }

    fun removeImage(item: SizedFilePickData) {
        // If the list was never loaded this stays null, and null is written back.
        val dataList = imagesLiveData.value?.toMutableList()
        dataList?.remove(item)
        imagesLiveData.value = dataList
    }

    fun loadImages(imagesJson: String?) {
        // An empty or null JSON string clears the list at once, without calling onImagesChanged,
        // so the previous selection stays.
        if (imagesJson.isNullOrEmpty()) {
            imagesLiveData.value = null
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val imageList = JsonUtils.parseList(imagesJson, SizedFilePickData::class.java, true)
            imagesLiveData.postValue(imageList)
            // This runs on the IO thread, so overrides must not touch views directly.
            onImagesChanged(imageList)
        }
    }

    fun checkAndStart(activity: FragmentActivity) {
        val images = imagesLiveData.value
        val feature = feature ?: return
        // An empty list returns without any message, while failed option checks show a toast
        // first.
        if (!images.isNullOrEmpty() && validateOptions(feature)) {
            // Loading and processing start only inside the Router callback.
            Router.navigate(activity, feature) {
                showLoading()
                viewModelScope.launch(Dispatchers.IO) {
                    dispatchFeature(activity, feature, images)
                }
            }
        }
    }

    private suspend fun dispatchFeature(
        activity: FragmentActivity,
        feature: FeatureEntryData,
        images: List<SizedFilePickData>
    ) {
        val pairList = mutableListOf<Pair<String, String?>>()
        // An unrecognised type leaves pairList empty, which ends in the failure toast.
        when (feature.type) {
            "IMAGE_SIZE" -> resizeImages(feature, images, pairList)
            "IMAGE_COMPRESS" -> compressByLength(feature, images.getOrNull(0), pairList)
            "IMAGE_FORMAT" -> convertImages(feature, images, pairList)
        }
        val succeededList = mutableListOf<String>()
        val failedList = mutableListOf<String>()
        pairList.forEach {
            val newFilePath = it.second
            // A pair counts as a success only if it has an output path and the gallery move
            // returns true; otherwise its source path goes to failedList.
            if (!newFilePath.isNullOrEmpty() && MStorage.moveToGalleryAndNotify(
                    activity,
                    newFilePath
                )
            ) {
                succeededList.add(newFilePath)
            } else {
                failedList.add(it.first)
            }
        }
        // For example, with three images and one failed resize, two paths succeed and the finish
        // screen receives a failed list of one.
        if (succeededList.isEmpty()) {
            ToastUtils.showLongToastRes(R.string.tip_task_failed_then_retry)
            hideLoading()
        } else {
            // All source paths are recorded, including those whose output failed.
            val srcList = images.mapNotNull { it.filePath }
            createWithPathList(feature, srcList, succeededList)
            ActivityLauncher.openImageFinish(feature, mode.toString(), failedList)
            hideLoading()
            activity.finishSafely()
        }
    }

    private fun validateOptions(feature: FeatureEntryData): Boolean {
        if (feature.type == "IMAGE_COMPRESS") {
            if (expectLength == 0L) {
                ToastUtils.showLongToastRes(R.string.expect_length_cannot_be_0)
                return false
            }
            if (expectLength < 0) {
                ToastUtils.showLongToastRes(R.string.expect_length_cannot_less_than_0)
                return false
            }
        } else if (feature.type == "IMAGE_SIZE") {
            // At 100 percent the output would match the original dimensions.
            if (scalePercent == MAX_PERCENT) {
                ToastUtils.showLongToastRes(R.string.expect_size_cannot_same_to_origin_size)
                return false
            }
        }
        return true
    }

    private suspend fun compressByLength(
        feature: FeatureEntryData,
        image: SizedFilePickData?,
        pairList: MutableList<Pair<String, String?>>
    ) {
        // Only the first picked image is compressed; with no image, pairList stays empty and the
        // run fails.
        if (image == null) {
            return
        }
        val srcPath = image.filePath ?: ""
        // The output keeps the source file's suffix.
        val dstPath = CachePaths.getImagePathForFeature(feature, FileUtils.getSuffix(srcPath))

        val code =
            ImageMagick.compressByLength(ctx(), srcPath, expectLength, dstPath)
        LogUtil.log(TAG, "doCompressByLength: $code")
        if (ImageMagick.isSuccessCode(code)) {
            val valueAfter = FileUtils.getFileSize(dstPath)
            // An output still larger than the target is kept as a success, with a toast saying it
            // cannot shrink further.
            if (valueAfter > expectLength) {
                ToastUtils.showLongToastRes(R.string.cannot_compress_for_more)
            }
            pairList += Pair(srcPath, dstPath)
        } else {
            pairList += Pair(srcPath, null)
        }
    }

    private suspend fun convertImages(
        feature: FeatureEntryData,
        imageList: List<SizedFilePickData>,
        pairList: MutableList<Pair<String, String?>>
    ) {
        for (image in imageList) {
            // The output extension follows targetFormat, not the source suffix.
            val dstPath =
                CachePaths.getImagePathForFeature(feature, "." + targetFormat)
            // With scalePercent at 100 the dimensions are passed as -1, so only format and quality
            // change.
            val (width, height) = if (scalePercent == MAX_PERCENT) {
                Pair(-1L, -1L)
            } else {
                Pair(
                    scaleSize(image.width, scalePercent),
                    scaleSize(image.height, scalePercent)
                )
            }
            val srcPath = image.filePath ?: ""
            // the second parameter keeps its default value
            val code = ImageMagick.combine(
                srcPath,
                quality = quality,
                newWidth = width,
                newHeight = height,
                outputFormat = targetFormat,
                outputPath = dstPath
            )
            LogUtil.log(TAG, "doConvert: $code")
            if (ImageMagick.isSuccessCode(code)) {
                pairList += Pair(srcPath, dstPath)
            } else {
                pairList += Pair(srcPath, null)
            }
        }
    }

    private suspend fun resizeImages(
        feature: FeatureEntryData,
        imageList: List<SizedFilePickData>,
        pairList: MutableList<Pair<String, String?>>
    ) {
        // Each image is resized independently, and a failure adds a null output without stopping
        // the loop.
        imageList.forEach { image ->
            val dstPath = CachePaths.getImagePathForFeature(feature, FileUtils.getSuffix(image.filePath))

            val (width, height) = if (scalePercent == MAX_PERCENT) {
                Pair(-1L, -1L)
            } else {
                Pair(
                    scaleSize(image.width, scalePercent),
                    scaleSize(image.height, scalePercent)
                )
            }
            val srcPath = image.filePath ?: ""
            val code = ImageMagick.resize(
                srcPath,
                width,
                height,
                dstPath
            )
            LogUtil.log(TAG, "doResize: $code")
            if (ImageMagick.isSuccessCode(code)) {
                pairList += Pair(srcPath, dstPath)
            } else {
                pairList += Pair(srcPath, null)
            }
        }
    }

    companion object {
        const val TAG = "ImageConvertViewModel"

        const val MAX_PERCENT = 100

        /**
         * Integer arithmetic truncates: 1080 at 80 percent gives 864, and 1001 at 80 percent gives
         * 80080 / 100 = 800.
         */
        fun scaleSize(originSize: Long, scalePercent: Int): Long {
            return originSize * scalePercent / MAX_PERCENT
        }

        const val DEFAULT_SIZE_PERCENT = 80

        fun formatSize(fileSize: Long): String {
            // Sizes above 1000 bytes are first reduced to 80 percent and passed to convertSize
            // with 2; smaller sizes are shown as kilobytes with two decimals, so 500 becomes
            // "0.50".
            return if (fileSize > 1000) {
                FileUtils.convertSize(
                    fileSize * DEFAULT_SIZE_PERCENT / MAX_PERCENT,
                    2
                ).toString()
            } else {
                DecimalFormat("0.00").format(fileSize.toFloat() / 1000)
            }
        }
    }
}
