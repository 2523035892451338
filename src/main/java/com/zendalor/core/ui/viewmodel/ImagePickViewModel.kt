/*
 * Backs an image picker screen. It loads storage images one page of PAGE_SIZE at a time, for one
 * folder or for all folders, tracks the user's selection against maxCount, and hands the chosen
 * images on. init must run first, because it sets the feature, the limit and pick mode, and it
 * restores earlier picks. loadImages and loadNextPage ask for storage permission first. They then
 * read on the IO dispatcher under pageMutex, so only one caller at a time changes currentPage and
 * currentFolder. The UI observes the LiveData getters, and importImages fills in unknown sizes
 * before dispatch routes the selection.
 */
package com.zendalor.core.ui.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import callback.PermissionCallback
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.dao.create
import com.zendalor.core.func.FilePickData
import com.zendalor.core.func.FilePicker
import com.zendalor.core.permission.PermissionUtil
import com.zendalor.core.route.Router
import com.lib.base.util.ktx.finishSafely
import com.lib.imageprocessor.ImageMagick
import app.constants.ImageConstants
import app.idphoto.data.FolderData
import app.debug.SizedFilePickData
import app.util.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ad.ActivityLauncher
import app.toast.ToastUtils
import app.util2.getOrNull
import app.util2.sizeOrZero

class ImagePickViewModel : BaseViewModel() {
    /**
     * Folder list from FilePicker.findFolders, posted from a background coroutine.
     */
    private val folders = MutableLiveData<List<FolderData>?>()
    private val pickedImages = MutableLiveData<List<SizedFilePickData>?>()
    /**
     * Current selection. Each change sets a fresh list copy and never mutates the old one, so
     * observers always receive a new value.
     */
    private val selectedImages = MutableLiveData<List<SizedFilePickData>?>()
    private val loading2 = MutableLiveData<Boolean>()

    /**
     * currentPage and currentFolder are changed inside pageMutex on the paging paths, and
     * findImages reads them there.
     */
    private var totalPages = 0
    private var currentPage = 0
    private var currentFolder: FolderData? = null
    private val pageMutex = Mutex()

    /**
     * Selection limit. addSelected refuses new images once the selection already holds this many.
     */
    private var maxCount = 1
    private var feature: FeatureEntryData? = null
    /**
     * When true, dispatch returns the selection as an activity result instead of opening a feature
     * screen.
     */
    private var pickMode = false

    fun getFolders(): List<FolderData>? {
        return folders.value
    }

    /**
     * Uses setValue, so it must be called on the main thread; background code posts instead.
     */
    fun setLoading(loading: Boolean) {
        loading2.value = loading
    }


    fun getFoldersLiveData(): LiveData<List<FolderData>?> {
        return folders
    }

    fun getPickedImagesLiveData(): LiveData<List<SizedFilePickData>?> {
        return pickedImages
    }

    fun getSelectedImagesLiveData(): LiveData<List<SizedFilePickData>?> {
        return selectedImages
    }

    fun getLoadingLiveData(): LiveData<Boolean> {
        return loading2
    }

    fun getMaxCount(): Int {
        return maxCount
    }

    fun getSelectedImages(): List<SizedFilePickData>? {
        return selectedImages.value
    }

    fun getSelectedCount(): Int {
        return getSelectedImages().sizeOrZero()
    }

    /**
     * picks is JSON of an earlier selection. It is parsed off the main thread and posted, so the
     * restored selection arrives shortly after init returns.
     */
    fun init(feature: FeatureEntryData?, maxCount: Int, picks: String?, pickMode: Boolean) {
        this.feature = feature
        this.maxCount = maxCount
        this.pickMode = pickMode

        // 预加载已经选择过的图片
        viewModelScope.launch(Dispatchers.IO) {
            selectedImages.postValue(JsonUtils.toList(picks, SizedFilePickData::class.java, true))
        }
    }

    /**
     * The IMAGE_FORMAT feature accepts every image extension and all other features accept only
     * the supported subset. Folder listing and paging both call this, so they filter the same way.
     */
    private fun getImageFormats(): Array<String> {
        return when (feature?.type) {
            "IMAGE_FORMAT" -> ImageConstants.getAllImageExtensions()
            else -> ImageConstants.getSupportedExtensions()
        }
    }

    /**
     * Restarts paging at page 0 for folder, or with no folder filter when folder is null. A denied
     * permission leaves everything unchanged.
     */
    fun loadImages(activity: FragmentActivity, folder: FolderData? = null) {
        PermissionUtil.requestStoragePermission(
            activity,
            object : PermissionCallback {
                override fun onGranted(granted: List<String>?) {
                    showLoading()

                    viewModelScope.launch(Dispatchers.IO) {
                        pageMutex.withLock {
                            currentPage = 0
                            currentFolder = folder

                            // findImages reads currentPage and currentFolder, so both are set
                            // first inside the same lock.
                            val picks = findImages()
                            postImages(picks)
                        }

                        hideLoading()

                        val folders = FilePicker.findFolders(getImageFormats())
                        this@ImagePickViewModel.folders.postValue(folders)

                        // totalPages is the first folder entry's count divided by PAGE_SIZE and
                        // rounded up. For example, 250 images gives 2 with remainder 50, so 3
                        // pages, while 200 images gives exactly 2.
                        val count = folders[0].getCount()
                        totalPages = (if (count % PAGE_SIZE == 0) {
                            count / PAGE_SIZE
                        } else {
                            count / PAGE_SIZE + 1
                        })
                    }
                }

                override fun onDenied(
                    denied: List<String>?,
                    permanentlyDenied: List<String>?,
                ) {
                }
            },
        )
    }

    /**
     * Callers must hold pageMutex, since this changes currentPage. An empty page makes it advance
     * and retry until a page has images or the last page is reached, so currentPage ends at the
     * page returned. With PAGE_SIZE 100, page 2 starts at offset 200.
     */
    private suspend fun findImages(): List<SizedFilePickData>? {
        val offset = currentPage * PAGE_SIZE
        var images: List<SizedFilePickData>? = FilePicker.findImages(getImageFormats(), currentFolder?.getDisplayPath(), offset, PAGE_SIZE)
        if (images.isNullOrEmpty() && currentPage < (totalPages - 1)) {
            currentPage += 1
            images = findImages()
        }
        return images
    }

    fun selectFolder(activity: FragmentActivity, folder: FolderData) {
        // Choosing the folder already shown does nothing, so the current list and page are kept.
        if (folder == currentFolder) return
        loadImages(activity, folder)
    }

    /**
     * Advances one page under the lock and passes the result to callback. Past the end that result
     * may be null or empty. The callback runs in a second coroutine on viewModelScope's default
     * main dispatcher.
     */
    fun loadNextPage(activity: FragmentActivity, callback: (List<SizedFilePickData>?) -> Unit) {
        PermissionUtil.requestStoragePermission(
            activity,
            object : PermissionCallback {
                override fun onGranted(granted: List<String>?) {
                    viewModelScope.launch(Dispatchers.IO) {
                        val images = pageMutex.withLock {
                            currentPage += 1
                            findImages()
                        }
                        viewModelScope.launch {
                            callback(images)
                        }
                    }
                }

                override fun onDenied(
                    denied: List<String>?,
                    permanentlyDenied: List<String>?,
                ) {
                }
            },
        )
    }

    private fun postImages(images: List<SizedFilePickData>?) {
        pickedImages.postValue(images)
    }

    /**
     * Compares with FilePickData.isSameFile rather than equals, and returns false while there is
     * no selection.
     */
    fun isSelected(image: SizedFilePickData): Boolean {
        return selectedImages.value?.any { FilePickData.isSameFile(it, image) } ?: false
    }

    /**
     * Returns true whenever the image was not selected before the call, whether or not addSelected
     * accepted it.
     */
    fun toggleSelect(image: SizedFilePickData): Boolean {
        val isSelected = isSelected(image)
        if (isSelected) {
            removeSelected(image)
        } else {
            addSelected(image)
        }
        return !isSelected
    }

    /**
     * With maxCount 1 and one image already selected, size 1 >= 1, so a toast is shown and the
     * list stays unchanged.
     */
    private fun addSelected(image: SizedFilePickData) {
        val selected = selectedImages.value?.toMutableList() ?: mutableListOf()
        if (selected.size >= maxCount) {
            ToastUtils.showLongToastRes(R.string.image_pick_over_limit)
        } else {
            selected.add(image)
            selectedImages.value = selected
        }
    }

    /**
     * Removes only the first matching entry. With no selection the chain stops at null and nothing
     * is set.
     */
    fun removeSelected(image: SizedFilePickData) {
        selectedImages.value?.toMutableList()?.apply {
            find { FilePickData.isSameFile(it, image) }?.let {
                remove(it)
            }
        }?.let {
            selectedImages.value = it
        }
    }

    /**
     * Images with an unknown size are measured with ImageMagick and updated in place. The same
     * objects are later serialized or passed on, so they carry the sizes.
     */
    private suspend fun checkImages(images: List<SizedFilePickData>) {
        images.forEach {
            if (it.isSizeUnknown()) {
                it.setSize(ImageMagick.getImageSize(it.filePath))
            }
        }
    }

    /**
     * In pick mode the whole list goes back as JSON under the images extra with RESULT_OK, and the
     * activity finishes. Otherwise the feature type chooses the target screen.
     */
    private suspend fun dispatch(activity: Activity?, selectedImages: List<SizedFilePickData>) {
        if (pickMode) {
            if (activity != null) {
                val data = Intent()
                data.putExtra("images", JsonUtils.toJson(selectedImages, true))
                activity.setResult(Activity.RESULT_OK, data)
            }
            if (activity != null) {
                activity.finishSafely()
            }
            return
        }

        val data = feature
        if (data == null) {
            ToastUtils.showLongToastRes(R.string.tip_data_exception)
            return
        }

        // Single-image features use only the first item. It is null when the list is empty.
        val image = selectedImages.getOrNull(0)

        when (data.type) {
            /** AI消除*/
            "IMAGE_WATERMARK",
            "IMAGE_REMOVE",
                -> {
                // A non-empty message from checkImageForCloud is shown as a toast and stops here,
                // leaving the activity open.
                val errorMessage = checkImageForCloud(image)
                if (errorMessage.isNullOrEmpty().not()) {
                    errorMessage?.let { ToastUtils.showLongToast(it) }
                    return
                }
                ActivityLauncher.openClearBrush(data, image)
                if (activity != null) {
                    activity.finishSafely()
                }
            }
            /** 证件照*/
            "IMAGE_CERT" -> {
                val errorMessage = checkImageForCloud(image)
                if (errorMessage.isNullOrEmpty().not()) {
                    errorMessage?.let { ToastUtils.showLongToast(it) }
                    return
                }
                ActivityLauncher.openIdPhotoPreview(data, image?.filePath)
                if (activity != null) {
                    activity.finishSafely()
                }
            }
            /** 抠图 */
            "IMAGE_OBJECT", "IMAGE_HUMAN" -> {
                // These branches need the activity for Router.navigate. The cloud check and the
                // launch run in its callback, in a new IO coroutine.
                if (activity == null) return
                Router.navigate(activity, data) {
                    showLoading()
                    viewModelScope.launch(Dispatchers.IO) {
                        val errorMessage = checkImageForCloud(image)
                        if (errorMessage.isNullOrEmpty().not()) {
                            errorMessage?.let { ToastUtils.showLongToast(it) }
                            // Loading is cleared here only on failure; on success the activity
                            // finishes instead.
                            hideLoading()
                            return@launch
                        }
                        ActivityLauncher.openImageCutout(data, image?.filePath)
                        activity.finishSafely()
                    }
                }
            }
            /** 图片修复 */
            "IMAGE_CLEAR",
            "IMAGE_FIX",
                -> {
                if (activity == null) return
                Router.navigate(activity, data) {
                    showLoading()
                    viewModelScope.launch(Dispatchers.IO) {
                        val errorMessage = checkImageForCloud(image)
                        if (errorMessage.isNullOrEmpty().not()) {
                            errorMessage?.let { ToastUtils.showLongToast(it) }
                            hideLoading()
                            return@launch
                        }
                        val imagePath = image?.filePath
                        // On success it stores a record pairing the input path with outputPath,
                        // opens the result screen for it and finishes.
                        submitImageTask(data, imagePath, R.string.image_fix_failed) { outputPath ->
                            val record = create(data, imagePath, outputPath)
                            ActivityLauncher.openImageResultFromRecord(
                                record,
                                data.tabType,
                            )
                            activity.finishSafely()
                        }
                    }
                }
            }
            /** 拍照动漫 */
            "IMAGE_COMIC" -> {
                val errorMessage = checkImageForCloud(image)
                if (errorMessage.isNullOrEmpty().not()) {
                    errorMessage?.let { ToastUtils.showLongToast(it) }
                    return
                }
                ActivityLauncher.openImageComic(data, image?.filePath)
                if (activity != null) {
                    activity.finishSafely()
                }
            }
            /** 压缩图片 */
            "IMAGE_COMPRESS" -> {
                // Multi-image features receive the whole selection and maxCount instead of one
                // image.
                ActivityLauncher.openImageCompress(data, selectedImages, maxCount)
                if (activity != null) {
                    activity.finishSafely()
                }
            }
            /** 图片转换 */
            else -> {
                // Every feature type not matched above lands here, including IMAGE_FORMAT.
                ActivityLauncher.openImageConvert(data, selectedImages, maxCount)
                if (activity != null) {
                    activity.finishSafely()
                }
            }
        }
    }

    /**
     * Entry point for confirming the selection. An empty selection only shows a toast. Otherwise
     * sizes are filled in and dispatch runs on the IO dispatcher, in that order, and loading is
     * hidden afterwards.
     */
    fun importImages(activity: Activity?) {
        val selectedImages = getSelectedImages()
        if (selectedImages.isNullOrEmpty()) {
            ToastUtils.showLongToastRes(R.string.please_pick_image)
            return
        }
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            checkImages(selectedImages)
            dispatch(activity, selectedImages)
            hideLoading()
        }
    }

    companion object {
        /**
         * Images fetched per page, used both as the query limit and as the divisor for totalPages.
         */
        const val PAGE_SIZE = 100
    }
}
