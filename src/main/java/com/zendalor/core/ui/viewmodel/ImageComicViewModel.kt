/*
 * Turns a picked source image into a comic-style picture and lets the user save or share it.
 * setSource records the image and reloads the style config, which is posted to stylesLiveData.
 * selectStyle passes through Router.navigate and then doComic, which uploads the image once,
 * starts a comic task, reads the task record and hands the outcome to handleResult. handleResult
 * posts the path to resultLiveData and keeps it as resultPath only when it is a valid URL.
 * checkAndSave downloads that URL into the images cache, moves it to the gallery, opens sharing
 * and remembers the local copy so a later save can skip the download.
 */
package com.zendalor.core.ui.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.storage2.CachePaths
import com.zendalor.R
import com.zendalor.core.api.getComicConfig
import com.zendalor.core.api.apiImageComic
import com.zendalor.core.api.uploadFileOrData
import com.zendalor.core.bean.ComicConfigRespData
import com.zendalor.core.bean.ComicStyle
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.bean.ImageComicRequestData
import com.zendalor.core.bean.RecordTaskItem
import com.zendalor.core.bean.RespWrapper
import com.zendalor.core.bean.TaskResult
import com.zendalor.core.bean.UploadFileData
import com.zendalor.core.bean.UploadFileRequestData
import com.zendalor.core.route.Router
import com.zendalor.core.storage.MStorage
import com.lib.base.util.FileUtils
import com.lib.remote.RequestCallback
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.share.ShareDialog
import text.StringUtils
import app.toast.ToastUtils
import app.util.UrlParamParser

class ImageComicViewModel : BaseViewModel() {

    /**
     * Receives the comic result on success, but on failure it receives the source path itself, and
     * an empty or null source is posted unchanged.
     */
    private val resultLiveData: MutableLiveData<String> = MutableLiveData()
    private val stylesLiveData: MutableLiveData<List<ComicStyle>> = MutableLiveData()

    var sourceRes: String? = null
    private var feature: FeatureEntryData? = null

    var resultPath: String? = null
    var selectedStyle: ComicStyle? = null

    /**
     * Replaced on every config load and set to null when the load fails, so observers then receive
     * null styles.
     */
    private var configData: ComicConfigRespData? = null
    /**
     * 漫画风格 ID - 结果 Key
     */
    var resultByStyleId: MutableMap<Long, String> = HashMap()
    /**
     * 资源地址 - 结果 Key
     */
    private var resultByRes: MutableMap<String, String> = HashMap()
    /**
     * Server-side reference of the uploaded source, reused for every style of the same source so
     * the image is uploaded only once.
     */
    private var uploadedFile: String? = null


    fun getResultLiveData(): LiveData<String> = resultLiveData

    fun getStylesLiveData(): LiveData<List<ComicStyle>> = stylesLiveData

    fun hasResult(): Boolean {
        return !resultPath.isNullOrEmpty()
    }


    fun getSelectedStyleOrNull(): ComicStyle? {
        return selectedStyle
    }


    private fun postStyles() {
        val configData = configData

        stylesLiveData.postValue(configData?.styles)
    }


    /**
     * Only a different uri clears the upload reference, the per-style results and resultPath;
     * passing the same uri keeps them, so switching back to an earlier style needs no new request.
     * The config is reloaded on every call.
     */
    fun setSource(feature: FeatureEntryData?, uri: String?) {
        this.feature = feature
        if (uri != this.sourceRes) {
            uploadedFile = null
            resultByStyleId.clear()
            resultPath = null
        }
        this.sourceRes = uri
        loadConfig()
    }

    private fun loadConfig() {
        getComicConfig(object : RequestCallback<ComicConfigRespData?> {
            override fun onSuccess(data: ComicConfigRespData?) {
                configData = data
                postStyles()
            }

            override fun onCompleted() {
                super.onCompleted()
            }

            override fun onFail(errCode: Int, errMsg: String?) {
                super.onFail(errCode, errMsg)
                configData = null
                postStyles()
            }
        })
    }


    /**
     * Checks run in order: a feature is required, then a result URL. A local copy that still
     * exists on disk is shared directly; otherwise the result is downloaded behind the navigation
     * gate.
     */
    fun checkAndSave(activity: FragmentActivity) {
        val feature = feature

        if (feature == null) {
            ToastUtils.showShortToastRes(R.string.tip_data_exception)
            return
        }

        val resultPath = resultPath

        if (resultPath.isNullOrEmpty()) {
            ToastUtils.showLongToastRes(R.string.please_select_comic_style)
            return
        }

        val resultSaved = resultByRes[resultPath]

        if (!resultSaved.isNullOrEmpty() && FileUtils.isFileExists(resultSaved)) {
            ShareDialog.shareFile(activity, resultSaved)
            return
        }

        val featureRight = feature
        Router.navigate(activity, featureRight) {
            showLoading()

            viewModelScope.launch(Dispatchers.IO) {
                val resultFileName = FileUtils.getFileExtension(resultPath)
                // When the result path yields no extension, the saved copy is named with ".jpg".
                val ext = if (StringUtils.isEmpty(resultFileName)) ".jpg" else resultFileName
                val resultPathSaved = CachePaths.getImagesPath(CachePaths.uniqueName(feature.featureName) + ext)
                MStorage.downloadFile(resultPath, resultPathSaved, object : MStorage.IStorageCallback<String> {
                    override fun onSuccess(result: String) {
                        hideLoading()
                        // Maps the remote result to its cached file so the next save of the same
                        // result finds it in resultByRes and skips the download.
                        resultByRes[resultPath] = resultPathSaved
                        // Gallery, share dialog and toast work is moved to the main dispatcher.
                        viewModelScope.launch(Dispatchers.Main) {
                            MStorage.moveToGalleryAndNotify(activity, result)

                            ShareDialog.shareFile(activity, result)

                            ToastUtils.showLongToastRes(R.string.tip_save_ok)
                        }
                    }

                    override fun onFailed() {
                        super.onFailed()
                        hideLoading()
                        ToastUtils.showLongToastRes(R.string.save_failed)
                    }
                })
            }
        }
    }


    fun selectStyle(activity: FragmentActivity, style: ComicStyle) {
        selectedStyle = style
        val feature = feature
        Router.navigate(activity, feature) {
            doComic(style)
        }
    }


    /**
     * Short-circuits on an empty source and on a cached result for this style; only then does it
     * show loading and go to the network on the IO dispatcher.
     */
    private fun doComic(style: ComicStyle) {
        val res = sourceRes

        if (res.isNullOrEmpty()) {
            resultLiveData.value = res
            return
        }

        // Cached results replay through handleResult without a style, so they are not stored
        // again.
        val oldResult = resultByStyleId[style.id]
        if (!oldResult.isNullOrEmpty()) {
            handleResult(oldResult, true)
            return
        }
        showLoading()

        viewModelScope.launch(Dispatchers.IO) {
            var uploaded = uploadedFile

            if (uploaded.isNullOrEmpty()) {
                val uploadFileWrap: RespWrapper<out UploadFileData>? = uploadFileOrData(UploadFileRequestData(typeAlias = feature?.type, statisticsAlias = feature?.statisticsType, filePath = res, localFile = File(res), mimeType = "image/*"))
                uploaded = uploadFileWrap?.data?.file
            }

            // A failed upload reports failure with the source path, and uploadedFile stays unset
            // so the next attempt uploads again.
            if (uploaded.isNullOrEmpty()) {
                handleResult(res, false)
                return@launch
            }

            uploadedFile = uploaded

            val wrap: RespWrapper<TaskResult> = apiImageComic(ImageComicRequestData(style.id, feature?.type, uploaded))

            val taskResult = wrap.data
            if (taskResult == null) {
                handleResult(res, false)
                return@launch
            }

            // The task is looked up by its taskId, and getOkResult supplies the output path; an
            // empty path counts as failure.
            val resultTask: RecordTaskItem? = querySingleTask(taskResult.taskId)

            val resultTaskPath = resultTask?.getOkResult()
            if (!resultTaskPath.isNullOrEmpty()) {
                handleResult(resultTaskPath, true, style)
            } else {
                handleResult(res, false)
            }
        }
    }


    /**
     * Called from both the main thread and the IO coroutine, which is why it uses postValue. On
     * failure the source path is passed in; if that is not a URL, resultPath becomes null and
     * hasResult returns false. For example, a local file path leaves checkAndSave asking for a
     * style. A result is cached per style only when a style is given and the path is a valid URL.
     */
    private fun handleResult(resultPath: String, success: Boolean, style: ComicStyle? = null) {
        resultLiveData.postValue(resultPath)

        this.resultPath = if (UrlParamParser.isValidUrl(resultPath)) resultPath else null
        if (style != null && this.resultPath != null) {
            resultByStyleId[style.id] = resultPath
        }
        hideLoading()

        if (!success) {
            ToastUtils.showLongToastRes(R.string.image_comic_failed)
        }
    }


}
