/*
 * Keeps an undo-style history of images for a brush-based removal screen, and runs the remote
 * removal task for the current image. Picking an image or finishing a task appends a BrushItem and
 * moves currentIndex to it. setCurrentIndex keeps currentIndex and the resultPath LiveData in
 * step. startClearBrush checks state, then doClearBrush uploads the source image and the mask,
 * creates a task by feature type, queries it and downloads the output. onClearBrushResult then
 * drops any later history before appending the new image, and save passes the current path to the
 * result screen and deletes the other history files.
 */
package com.zendalor.core.ui.viewmodel

import android.app.Activity
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zendalor.R
import com.zendalor.core.api.apiImageClearBrush
import com.zendalor.core.api.uploadFileOrData
import com.zendalor.core.api.apiImageWatermark
import com.zendalor.core.bean.ImageRemoveWatermarkRequestData
import com.zendalor.core.bean.UploadFileRequestData
import com.zendalor.core.route.Router
import com.zendalor.core.storage.MStorage
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.finishSafely
import app.debug.SizedFilePickData
import imageutil.toByteArray
import app.util2.getOrNull
import app.util2.removeAtSafe
import app.toast.ToastUtils
import ad.ActivityLauncher
import brush.BrushItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClearBrushViewModel : ImageConvertViewModel() {

    /**
     * History of local image paths in the order they were produced; a path appears at most once
     * because addImage skips duplicates.
     */
    val brushItems = arrayListOf<BrushItem>()

    /**
     * Index into brushItems of the shown image; stays -1 until the first image is added.
     */
    @JvmField
    var currentIndex = -1

    /**
     * Despite its name, this carries the current item's local image path, posted on every index
     * change.
     */
    @JvmField
    var resultPath: MutableLiveData<String> = MutableLiveData()

    /**
     * A path already in the history is not added again, so the index does not move for it.
     */
    override fun onSelectedImageChanged(image: SizedFilePickData?) {
        super.onSelectedImageChanged(image)
        resultPath.postValue(image?.filePath)

        val filePath = image?.filePath
        if (!filePath.isNullOrEmpty()) {
            addImage(filePath)
        }
    }

    /**
     * Appends the image and selects it as the new last item; with two items, for example, the new
     * one lands at index 2.
     */
    private fun addImage(imagePath: String) {
        if (!containsImage(imagePath)) {
            brushItems.add(BrushItem(imagePath))
            setCurrentIndex(brushItems.size - 1)
        }
    }

    private fun doClearBrush(imagePath: String, coverBitmap: Bitmap) {
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // Reuses the URL cached from an earlier upload of this same local file, so repeated
            // brushing on one image uploads it once.
            var url = findResultPath(imagePath)
            if (url.isNullOrEmpty()) {
                url = uploadFileOrData(
                    UploadFileRequestData(
                        feature?.type,
                        feature?.statisticsType,
                        imagePath,
                        file = File(imagePath),
                        mediaType = "image/*"
                    )
                )?.data?.file
            }

            if (url.isNullOrEmpty()) {
                onClearBrushResult(imagePath, false)
                return@launch
            }

            // Cached on the last item with this path, so the next attempt on the same image skips
            // the upload.
            updateResultPath(imagePath, url)

            // The brush overlay is sent as PNG bytes named mask.png, separately from the source
            // image.
            val coverUrl = uploadFileOrData(
                UploadFileRequestData(
                    feature?.type,
                    feature?.statisticsType,
                    "mask.png",
                    byteArray = coverBitmap.toByteArray(),
                    mediaType = "image/png"
                )
            )?.data?.file

            // Only the two feature types shown create a task; any other type, or a failed mask
            // upload, leaves taskId null and ends as a failure.
            val taskId = if (coverUrl.isNullOrEmpty()) null else {
                // 创建去水印或消除任务
                when (feature?.type) {
                    "IMAGE_WATERMARK" -> {
                        apiImageWatermark(
                            ImageRemoveWatermarkRequestData(
                                coverUrl,
                                feature?.type,
                                url
                            )
                        ).data
                    }
                    "IMAGE_REMOVE" -> {
                        apiImageClearBrush(
                            ImageRemoveWatermarkRequestData(
                                coverUrl,
                                feature?.type,
                                url
                            )
                        ).data
                    }
                    else -> {
                        null
                    }
                }
            }

            if (taskId == null) {
                onClearBrushResult(imagePath, false)
                return@launch
            }

            // 查询任务结果
            val resultUrl = querySingleTask(taskId.taskId)?.getOkResult()
            if (resultUrl.isNullOrEmpty()) {
                onClearBrushResult(imagePath, false)
            } else {
                // 下载结果图
                MStorage.downloadFeatureImage(resultUrl, feature) { filePath ->
                    if (filePath.isEmpty()) {
                        // An empty path from the download callback means the download failed, so
                        // the source image path is reported instead.
                        onClearBrushResult(imagePath, false)
                    } else {
                        onClearBrushResult(filePath, true)
                    }
                }
            }
        }
    }

    /**
     * Loading is hidden for every outcome; this can run from the IO coroutine or the download
     * callback, which is why setCurrentIndex posts rather than sets.
     */
    private fun onClearBrushResult(filePath: String, success: Boolean) {
        hideLoading()

        if (success) {
            // 当前不是最后一条，删除老数据
            if (!isLast()) {
                // Branching from an older step drops the newer steps and deletes their files, like
                // discarding redo history.
                removeItemsAfter(currentIndex)
            }

            // 添加新图
            addImage(filePath)

        } else {
            val errorText = when (feature?.type) {
                "IMAGE_WATERMARK" ->
                    R.string.remove_watermark_failed

                "IMAGE_REMOVE" ->
                    R.string.remove_failed

                else ->
                    R.string.tip_task_failed

            }
            ToastUtils.showLongToastRes(errorText)
        }
    }

    /**
     * 选中第一张
     */
    fun selectFirst() {
        // On an empty list this posts null, because no item exists at index 0.
        setCurrentIndex(0)
    }

    fun selectPrevious() {
        // Moves one step only when a neighbour exists; at the first item nothing changes.
        if (currentIndex > 0) {
            setCurrentIndex(currentIndex - 1)
        }
    }

    fun selectNext() {
        // Same rule at the other end: at the last item nothing changes.
        if (currentIndex < brushItems.size - 1) {
            setCurrentIndex(currentIndex + 1)
        }
    }

    fun save(activity: Activity) {
        // The path is read before the activity finishes, and cleanup runs afterwards on IO.
        val path = resultPath.value
        ActivityLauncher.openImageResult(feature, path)
        activity.finishSafely()

        // 清除其它图片
        viewModelScope.launch(Dispatchers.IO) {
            cleanupOtherFiles(path)
        }
    }

    private fun removeItemsAfter(endIndex: Int) {
        // Walks from the last index down to endIndex + 1, so a removal never shifts an index still
        // to visit; with size 5 and endIndex 2, indexes 4 then 3 are removed.
        val startIndex = brushItems.size - 1
        val deleteItems = arrayListOf<BrushItem?>().apply {
            (startIndex downTo endIndex + 1).forEach { index ->
                add(brushItems.getOrNull(index))
                brushItems.removeAtSafe(index)
            }
        }

        deleteItems.forEach {
            FileUtils.deleteFile(it?.imagePath)
        }
    }

    /**
     * Sets the matching item's own resultPath, which holds the uploaded URL, not this class's
     * LiveData.
     */
    private fun updateResultPath(imagePath: String, newPath: String?) {
        brushItems?.findLast {
            it.imagePath == imagePath
        }?.apply {
            resultPath = newPath
        }
    }
    /**
     * Returns the cached upload URL of the first item with this path, or null when nothing matches
     * or nothing was cached.
     */
    private fun findResultPath(imagePath: String): String? {
        brushItems?.find {
            it.imagePath == imagePath
        }?.apply {
            return resultPath
        }
        return null
    }

    private fun containsImage(imagePath: String): Boolean {
        brushItems.forEach {
            if (it.imagePath == imagePath) {
                return true
            }
        }
        return false
    }

    private fun cleanupOtherFiles(path: String?) {
        if (path.isNullOrEmpty() || brushItems.isNullOrEmpty()) {
            return
        }

        // Every history file except the saved one and the originally picked image is deleted.
        brushItems.forEach {
            if (it.imagePath != path
                && it.imagePath != selectedImageLiveData.value?.filePath
            ) {
                FileUtils.deleteFile(it.imagePath)
            }
        }
    }

    fun startClearBrush(activity: FragmentActivity, coverBitmap: Bitmap) {
        // Needs both a feature and a current image path; if either is missing, a data error toast
        // is shown and nothing is sent.
        val feature = feature ?: kotlin.run {
            ToastUtils.showShortToastRes(R.string.tip_data_exception)
            return
        }
        val path = resultPath.value
        if (path.isNullOrEmpty()) {
            ToastUtils.showShortToastRes(R.string.tip_data_exception)
            return
        }

        // The removal work starts only from the callback passed to Router.navigate.
        Router.navigate(activity, feature) {
            doClearBrush(path, coverBitmap)
        }
    }

    fun isFirst(): Boolean {
        // An empty history counts as both first and last.
        if (brushItems.isEmpty()) {
            return true
        }
        return currentIndex == 0
    }

    fun isLast(): Boolean {
        if (brushItems.isEmpty()) {
            return true
        }
        return currentIndex == brushItems.size - 1
    }

    private fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
        // An out-of-range index posts null, while currentIndex still keeps the given value.
        resultPath.postValue(brushItems?.getOrNull(currentIndex)?.imagePath)
    }

    fun getResultPath(): LiveData<String> = resultPath
}
