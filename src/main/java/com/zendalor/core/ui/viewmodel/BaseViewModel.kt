/*
 * A shared base ViewModel that exposes a loading flag, prepares picked images for cloud upload,
 * runs an image repair task end to end and shows the confirm and exit dialogs. checkImageForCloud
 * resizes, converts and compresses a picked image with ImageMagick and writes the final path back
 * into the same SizedFilePickData. submitImageTask uploads a file and submits a task chosen by the
 * feature type. It then polls through querySingleTask and downloads the result, with loading shown
 * before the upload and hidden again on each exit of its coroutine. The dialog helpers launch on
 * viewModelScope and finish the host activity unless it is MainActivity.
 */
package com.zendalor.core.ui.viewmodel

import android.app.Activity
import android.app.Dialog
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ad.ActivityLauncher
import app.constants.ImageConstants
import app.debug.SizedFilePickData
import app.storage2.CachePaths
import app.toast.ToastUtils
import com.zendalor.R
import com.zendalor.core.api.apiImageBlurFix
import com.zendalor.core.api.apiImageOldFix
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.bean.ImageFileRequestData
import com.zendalor.core.bean.RecordTaskItem
import com.zendalor.core.bean.UploadFileRequestData
import com.zendalor.core.storage.MStorage
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.dialog.OneButtonDialog
import com.zendalor.core.ui.dialog.TwoButtonDialog
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.dismissSafely
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.isActivityAlive
import com.lib.imageprocessor.ImageMagick
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.AppContext.ctx
import log.LogUtil

open class BaseViewModel : ViewModel() {
    companion object {
        /**
         * Here this is the companion object, so the tag is the companion's simple class name, the
         * same for every subclass.
         */
        val tag = this::class.java.simpleName

        const val pollDelayMs = 1500L // milliseconds

        /**
         * querySingleTask queries while count runs from 0 to 20, so a task gets up to 21 requests
         * spaced pollDelayMs apart, about 30 seconds of waiting.
         */
        const val maxQueryCount = 20 // 30 seconds
    }

    /**
     * Hook with an empty default; subclasses override it to react when an activity attaches.
     */
    open fun onActivityAttached(activity: Activity) {

    }

    /**
     * 显示loading状态
     */
    private val loadingData = MutableLiveData<Boolean>()

    /**
     * Read-only view of loadingData for observers.
     */
    val loading: LiveData<Boolean>
        get() = loadingData

    fun showLoading() {
        // postValue lets this be called from the IO coroutine in submitImageTask.
        loadingData.postValue(true)
    }

    fun hideLoading() {
        loadingData.postValue(false)
    }

    /**
     * @return err msg if not ok, "" if all is ok
     */
    suspend fun checkImageForCloud(srcImage: SizedFilePickData?): String {
        // A missing image or path counts as nothing to check, so "" (ok) is returned.
        if (srcImage == null) {
            return ""
        }
        var srcPath = srcImage.filePath ?: return ""
        if (srcPath.isEmpty()) {
            return ""
        }

        // The real size is read only when unknown, because the size checks and the resize below
        // depend on it.
        if (srcImage.isSizeUnknown()) {
            val sizeArr = ImageMagick.getImageSize(srcPath)
            srcImage.setSize(sizeArr)
        }

        if (srcImage.isSmallerThan(32)) {
            return ctx().getString(R.string.image_size_is_too_small)
        }
        // Kept so the compression step never queues the caller's source file for deletion.
        val originPath = srcPath // save origin path

        val ext = FileUtils.getFileExt(srcPath)
        val originWidth = srcImage.width
        val originHeight = srcImage.height

        // -1 keeps the original size
        var newWidth = -1L
        var newHeight = -1L
        // The longer side is capped at 1920 and the aspect ratio kept, e.g. 4000x3000 becomes
        // 1920x1440 and 1000x2400 becomes 800x1920; because of >=, a side of exactly 1920 also
        // sets new sizes equal to the old.
        if (originWidth >= originHeight) {
            if (originWidth >= 1920L) {
                LogUtil.w(tag, "checkImageForCloud: size-width not match")
                newWidth = 1920L
                newHeight = ((originHeight * newWidth).toFloat() / originWidth).toLong()
            }
        } else {
            if (originHeight >= 1920L) {
                LogUtil.w(tag, "checkImageForCloud: size-height not match")
                newHeight = 1920L
                newWidth = (originWidth.toFloat() / originHeight * newHeight).toLong()
            }
        }
        LogUtil.d(tag, "checkImageForCloud: originSize=[$originWidth, $originHeight], newSize=[$newWidth, $newHeight]")

        val targetDeleteFiles = mutableListOf<String>()

        // Runs for an unlisted extension or an oversized image; a listed extension keeps its
        // format, e.g. ".png" gives "PNG", and others are turned into JPG.
        if (!ImageConstants.getDefaultExtensions().contains(ext) || srcImage.isLargerThan(1920)) {
            LogUtil.w(tag, "checkImageForCloud: format not match")
            val toFormat = if (ImageConstants.getDefaultExtensions().contains(ext)) {
                ext.replace(".", "").uppercase()
            } else {
                "JPG"
            }
            val destFilePath = CachePaths.getTempFile(CachePaths.uniqueName() + "." + toFormat)
            val result = ImageMagick.combine(
                srcPath,
                newWidth = newWidth, newHeight = newHeight,
                outputFormat = toFormat, outputPath = destFilePath
            )
            if (ImageMagick.isSuccessCode(result)) {
                // convert ok
                srcPath = destFilePath
                // Size is updated only when a resize was requested; a format-only conversion keeps
                // the old dimensions.
                if (newWidth != -1L && newHeight != -1L) {
                    srcImage.setSize(newWidth, newHeight)
                }
            } else {
                // On a failed conversion the error text depends on whether the image was oversized
                // or just in an unlisted format.
                if (srcImage.isLargerThan(1920)) {
                    return ctx().getString(R.string.image_size_is_too_large)
                } else {
                    return ctx().getString(R.string.image_format_is_not_support)
                }
            }
        }
        LogUtil.d(tag, "checkImageForCloud: path=$srcPath")

        var fileSize = FileUtils.getFileSize(srcPath)
        // Files of 5,000,000 bytes or more are compressed to a temp copy aimed at that byte
        // length.
        if (fileSize >= 5000000L) {
            LogUtil.w(tag, "checkImageForCloud: file size not match: $fileSize")
            val destFilePath =
                CachePaths.getTempFile(CachePaths.uniqueName() + FileUtils.getFileExt(srcPath))
            val result = ImageMagick.compressByLength(
                ctx(),
                srcPath, 5000000L, destFilePath
            )
            if (ImageMagick.isSuccessCode(result)) {
                // convert ok
                if (srcPath.isNotEmpty() && srcPath != originPath) {
                    targetDeleteFiles.add(srcPath)
                }
                srcPath = destFilePath
                fileSize = FileUtils.getFileSize(srcPath)
            }
        }
        // Also catches a failed compression, which leaves srcPath and fileSize unchanged.
        if (fileSize >= 5000000L) {
            return ctx().getString(R.string.image_file_is_too_large)
        }

        LogUtil.d(tag, "checkImageForCloud: final path=$srcPath")
        // Callers read the processed file back from srcImage.filePath.
        srcImage.filePath = srcPath

        for (file in targetDeleteFiles) {
            FileUtils.deleteFile(file)
        }

        return ""
    }

    /**
     * The tag argument shadows the companion tag and is only inserted into the message text.
     */
    fun showFeatureExitDialog(activity: Activity, tag: String = "") {
        viewModelScope.launch {
            TwoButtonDialog.create(activity)
                .setTitleText(R.string.hint)
                .setContentText(ctx().getString(R.string.are_you_sure_to_exit, tag))
                .setCenter(true)
                .setNegativeText(R.string.sure)
                .setNegativeClickListener {
                    // The negative button confirms the exit; MainActivity is never finished here.
                    if (activity !is MainActivity) {
                        activity.finishSafely()
                    }
                }
                .setPositiveText(R.string.cancel)
                .setPositiveClickListener {

                }
                .show()
        }
    }

    /**
     * Exiting finishes the activity, while saving only calls saveFeature and leaves the activity
     * open.
     */
    fun showFeatureKeepDialog(activity: Activity, saveFeature: () -> Unit) {
        viewModelScope.launch {

            TwoButtonDialog.create(activity)
                .setTitleText(R.string.hint)
                .setContentText(R.string.tip_confirm_exit_when_task_not_save)

                .setCenter(true)
                .setNegativeText(R.string.exit_now)
                .setNegativeClickListener {
                    if (activity !is MainActivity) {
                        activity.finishSafely()
                    }
                }
                .setPositiveText(R.string.save_file)
                .setPositiveClickListener {
                    saveFeature()
                }
                .show()
        }
    }

    fun submitImageTask(
        featureData: FeatureEntryData?,
        originalPath: String?,
        @StringRes errMsgRes: Int,
        taskSuccess: (path: String) -> Unit
    ) {
        // An empty path fails at once with a toast, before loading is shown.
        if (originalPath.isNullOrEmpty()) {
            ToastUtils.showLongToastRes(errMsgRes)
            return
        }
        showLoading()
        // Upload, submit and polling all run on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {

            val uploadFileRequestData = UploadFileRequestData(
                featureData?.type, featureData?.statisticsType,
                originalPath, null, File(originalPath), null, "image/*"
            )

            val uploadFileResult = com.zendalor.core.api.uploadFileOrData(uploadFileRequestData)
            val fileUrl = uploadFileResult?.data?.file
            // Each failure shows errMsgRes and hides loading before leaving the coroutine.
            if (fileUrl.isNullOrEmpty()) {
                ToastUtils.showLongToastRes(errMsgRes)
                hideLoading()
                return@launch
            }
            val imageFileRequestData = ImageFileRequestData(
                featureData?.type, fileUrl
            )

            // The feature type selects the repair endpoint; any other type gives null and takes
            // the failure path below.
            val submitFileResult = when (featureData?.type) {
                "IMAGE_FIX" -> {
                    apiImageOldFix(imageFileRequestData)
                }
                "IMAGE_CLEAR" -> {
                    apiImageBlurFix(imageFileRequestData)
                }
                else -> {
                    null
                }
            }
            val taskResult = submitFileResult?.data
            if (taskResult == null) {
                ToastUtils.showLongToastRes(errMsgRes)
                hideLoading()
                return@launch
            }

            // query task result
            val resultItem = querySingleTask(taskResult.taskId)
            val resultUrl = resultItem?.getOkResult()
            if (resultUrl.isNullOrEmpty()) {
                ToastUtils.showLongToastRes(errMsgRes)
            } else {
                // download
                MStorage.downloadFeatureImage(resultUrl, featureData) { filePath ->
                    if (filePath.isEmpty()) {
                        ToastUtils.showLongToastRes(errMsgRes)
                    } else {
                        taskSuccess(filePath)
                    }
                }
            }
            // Reached after both branches above, so loading is hidden whether or not a result URL
            // came back.
            hideLoading()
        }
    }

    suspend fun querySingleTask(taskId: String?, count: Int = 0): RecordTaskItem? {
        // An empty id or an exhausted count ends polling with null.
        if (taskId.isNullOrEmpty() || count > maxQueryCount) {
            return null
        }
        return withContext(Dispatchers.IO) {
            val singleResult = com.zendalor.core.api.apiQuerySingleTask(taskId)
            val taskResult = singleResult.data
            // A response with no data is treated like a task still running and is retried after
            // the delay.
            if (taskResult == null) {
                delay(pollDelayMs)
                // Each retry recurses with count + 1, so the limit check above bounds the
                // recursion.
                return@withContext querySingleTask(taskId, count + 1)
            } else if (taskResult.ok()) {
                return@withContext taskResult
            } else if (taskResult.failed()) {
                return@withContext null
            } else {
                delay(pollDelayMs)
                return@withContext querySingleTask(taskId, count + 1)
            }
        }
    }

    /**
     * 显示正在执行任务对话框
     */
    fun showInTaskDialog(activity: Activity) {
        viewModelScope.launch {
            // Skips the dialog when the activity is already finishing or gone.
            if (!activity.isActivityAlive()) {
                return@launch
            }
            OneButtonDialog.create(activity)
                .setContentText(R.string.tip_task_in_doing)
                .setCenter(true)
                .setButtonText(R.string.look_later)
                .setStyle(1)
                .setButtonClickListener {
                    // Sends the user to the main screen's "document" entry and closes the current
                    // activity.
                    ActivityLauncher.openMain("document")
                    activity.finishSafely()
                }
                .show()
        }
    }

    fun dismissDialog(dialog: Dialog) {
        // Dismissal is launched on viewModelScope, which runs on the main thread.
        viewModelScope.launch {
            dialog.dismissSafely()
        }
    }
}
