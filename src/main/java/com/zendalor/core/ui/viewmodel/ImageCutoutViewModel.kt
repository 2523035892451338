/*
 * Drives an image background-removal screen. doCutout uploads the chosen picture, starts a cutout
 * task on the returned file URL and queries that task by id, then posts either the processed image
 * or the original path while loading is hidden. init stores the feature, shows the custom category
 * at once, runs the cutout inside Router.navigate and fetches the background config. That config
 * is kept in response and feeds loadCategories and filterBackgrounds. onActivityResult turns a
 * picked file into the selected background, and checkAndSave writes the edited bitmap and opens
 * the result screen.
 */
package com.zendalor.core.ui.viewmodel

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.util.AppContext.ctx
import app.debug.SizedFilePickData
import ad.ActivityLauncher
import app.storage2.CachePaths
import app.toast.ToastUtils
import app.util.JsonUtils
import app.util2.addAllIfNotEmpty
import app.util2.getOrNull
import com.zendalor.R
import com.zendalor.core.api.apiImageCutout
import com.zendalor.core.api.getCutoutConfig
import com.zendalor.core.api.uploadFileOrData
import com.zendalor.core.bean.CutoutBgInfo
import com.zendalor.core.bean.CutoutRespData
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.bean.ImageFileRequestData
import com.zendalor.core.bean.UploadFileRequestData
import com.zendalor.core.route.Router
import com.zendalor.core.storage.MStorage
import com.lib.base.util.ktx.finishSafely
import com.lib.remote.RequestCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

open class ImageCutoutViewModel : BaseViewModel() {

    private val imagePathData = MutableLiveData<String?>()
    val imagePathLiveData: LiveData<String?> = imagePathData

    private val categoriesData = MutableLiveData<List<String>>()
    val categoriesLiveData: LiveData<List<String>> = categoriesData

    private val backgroundsData = MutableLiveData<List<CutoutBgInfo>>()
    val backgroundsLiveData: LiveData<List<CutoutBgInfo>> = backgroundsData

    private val selectedBgData = MutableLiveData<CutoutBgInfo?>()
    val selectedBgLiveData: LiveData<CutoutBgInfo?> = selectedBgData

    var feature: FeatureEntryData? = null
        private set

    /**
     * Last fetched background config. It is null before the fetch and after a failed fetch, and
     * then only the custom category is offered.
     */
    private var response: CutoutRespData? = null

    var selectedBg: CutoutBgInfo? = null
        private set

    fun doCutout(imagePath: String?) {
        // A null or empty path is posted straight away with setValue, so this branch must be
        // called on the main thread; loading is never shown for it.
        if (imagePath == null || imagePath.isEmpty()) {
            return imagePathData.setValue(imagePath)
        }
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            val uploadFileRequestData = UploadFileRequestData(
                feature?.type,
                feature?.statisticsType,
                imagePath,
                null,
                File(imagePath),
                null,
                "image/*"
            )
            // 上传文件
            val uploadFile = uploadFileOrData(uploadFileRequestData)
            val fileUrl = uploadFile?.data?.file
            // Without an uploaded URL, the original path is posted back and the failure toast is
            // shown.
            if (fileUrl == null || fileUrl.isEmpty()) {
                return@launch onCutoutFinished(imagePath, false)
            }
            // 执行抠图
            val cutout = apiImageCutout(ImageFileRequestData(feature?.type, fileUrl))
            val taskInfo = cutout.data
            if (taskInfo == null) {
                return@launch onCutoutFinished(imagePath, false)
            }
            // 根据执行的抠图任务id查询是否抠图成功，成功返回处理好的图片信息
            val queryCutout = querySingleTask(taskInfo.taskId)
            val image = queryCutout?.getOkResult()
            // On failure the original path is posted, so the view keeps showing the input image.
            if (image.isNullOrEmpty())
                onCutoutFinished(imagePath, false)
            else
                onCutoutFinished(image, true)
        }
    }

    /**
     * 检测已选的素材，跳转到相关页面
     */
    fun checkAndSave(activity: Activity, bitmap: Bitmap?) {
        val feature = this.feature
        if (feature == null || bitmap == null) {
            return ToastUtils.showShortToastRes(R.string.tip_data_exception)
        }
        // The save runs only inside the navigate callback. It writes a .jpg under the feature's
        // cache path, opens the result screen and then finishes the activity.
        Router.navigate(activity, feature) {
            viewModelScope.launch(Dispatchers.IO) {
                val savePath = CachePaths.getImagePathForFeature(feature, ".jpg")
                MStorage.saveBitmap(bitmap, savePath)
                ActivityLauncher.openImageResult(feature, savePath)
                activity.finishSafely()
            }
        }
    }

    fun fetchBackgrounds() {
        getCutoutConfig(feature?.type, object : RequestCallback<CutoutRespData?> {
            override fun onSuccess(data: CutoutRespData?) {
                // Both callbacks end in loadCategories, so the category list is posted even when
                // the request fails.
                this@ImageCutoutViewModel.response = data
                loadCategories()
            }

            override fun onFail(code: Int, message: String?) {
                super.onFail(code, message)
                this@ImageCutoutViewModel.response = null
                loadCategories()
            }
        })
    }

    fun init(activity: FragmentActivity, feature: FeatureEntryData?, imagePath: String?) {
        this.feature = feature
        // Shows the custom "add" tile before the config request returns.
        filterBackgrounds(CATEGORY_CUSTOM)
        Router.navigate(activity, feature) {
            doCutout(imagePath)
        }
        fetchBackgrounds()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 2 with RESULT_OK is handled. Only the first entry of the JSON "images"
        // list is used; if none parses, the selection is cleared.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            viewModelScope.launch(Dispatchers.IO) {
                val images = data?.getStringExtra("images")
                val imagePath = JsonUtils.toList(images, SizedFilePickData::class.java, true)
                    ?.getOrNull(0)
                if (imagePath == null) {
                    return@launch setSelectedBg(null)
                }
                val info = CutoutBgInfo(
                    CATEGORY_CUSTOM,
                    imagePath.filePath,
                    null,
                    imagePath.filePath
                )
                setSelectedBg(info)
            }
        }
    }

    fun setFeature(feature: FeatureEntryData?) {
        this.feature = feature
    }

    fun setSelectedBg(info: CutoutBgInfo?) {
        selectedBg = info
        // postValue lets this run from the IO coroutine in onActivityResult.
        selectedBgData.postValue(info)
    }

    fun loadCategories() {
        // Custom comes first, then each distinct category in order of first appearance, with a
        // null category mapped to "". Example: backgrounds in categories A, B, A give [custom, A,
        // B] and select A. With no backgrounds, index 1 is missing and custom is selected.
        val list = arrayListOf(CATEGORY_CUSTOM)
        response?.backgrounds?.forEach {
            if (!list.contains(it.category.orEmpty())) {
                list.add(it.category.orEmpty())
            }
        }
        categoriesData.postValue(list)
        filterBackgrounds(list.getOrNull(1) ?: CATEGORY_CUSTOM)
    }

    fun filterBackgrounds(category: String?) {
        // Custom shows only the add tile. Any other category shows the transparent tile followed
        // by the backgrounds whose category equals it, so a null category matches backgrounds with
        // a null category.
        val backgrounds = if (category == CATEGORY_CUSTOM) {
            ADD_BACKGROUND
        } else {
            val list = arrayListOf(TRANSPARENT_BACKGROUND)
            list.addAllIfNotEmpty(response?.backgrounds?.filter { category == it.category })
            list
        }
        backgroundsData.postValue(backgrounds)
    }

    fun onCutoutFinished(path: String?, success: Boolean) {
        // postValue is needed because doCutout calls this from an IO coroutine.
        imagePathData.postValue(path)
        hideLoading()
        if (!success) {
            ToastUtils.showLongToastRes(R.string.image_cutout_failed)
        }
    }

    companion object {
        /**
         * A localized string read once from resources. Every custom-category check compares
         * against this exact value.
         */
        val CATEGORY_CUSTOM = ctx().getString(R.string.custom)
        val KEY_TRANSPARENT = "transparent"
        val KEY_ADD = "add"

        val CATEGORY_LIST = arrayListOf(CATEGORY_CUSTOM)
        val ADD_BACKGROUND = arrayListOf(
            CutoutBgInfo(CATEGORY_CUSTOM, "add")
        )
        val TRANSPARENT_BACKGROUND = CutoutBgInfo(null, "transparent")

        /**
         * The add tile is recognised by both the custom category and the "add" icon key.
         */
        fun isAddItem(item: CutoutBgInfo): Boolean {
            return isCustomCategory(item) && item.icon == KEY_ADD
        }

        fun isCustomCategory(item: CutoutBgInfo): Boolean {
            return item.category == CATEGORY_CUSTOM
        }

        fun isTransparent(item: CutoutBgInfo): Boolean {
            return item.icon == KEY_TRANSPARENT
        }
    }
}
