/*
 * Loads a saved ID-photo record and its result image paths, then saves newly rendered bitmaps and
 * shares them. parseResult fills record and images on an IO coroutine; saveAndShare reads both,
 * writes up to two paths back into a record and opens the share dialog on the main thread. If
 * record is still null when saveAndShare runs, a new record is built from the given entry and
 * added.
 */
package com.zendalor.core.ui.viewmodel

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.idphoto.data.toFeatureEntryData
import app.share.ShareDialog
import app.storage2.CachePaths
import app.toast.ToastUtils
import app.util2.addAllIfNotEmpty
import app.util2.toLongOrDefault
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.dao.add
import com.zendalor.core.dao.jsonToStringList
import com.zendalor.core.dao.stringListToJson
import com.zendalor.core.dao.query
import com.zendalor.core.dao.update
import com.zendalor.core.storage.MStorage
import com.lib.base.util.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IDPhotoResultViewModel : BaseViewModel() {

    private val images: MutableLiveData<List<String>> = MutableLiveData()
    /**
     * Set by the database lookup and replaced by the saved entity in saveAndShare.
     */
    var record: RecordEntity? = null
        private set

    fun getImages() : LiveData<List<String>> = images

    fun parseResult(resultId: String?){
        if(resultId.isNullOrEmpty()) return
        viewModelScope.launch(Dispatchers.IO){
            // A non-numeric id becomes -1 before the lookup; if no record comes back, images is
            // never posted.
            record = query(resultId.toLongOrDefault(-1))
            record?.let {
                images.postValue(jsonToStringList(it.resPath))
            }
        }
    }

    /**
     * False when no paths are loaded yet or any listed file is missing.
     */
    fun allImagesExist() : Boolean {
        val imgs = images.value
        if(imgs.isNullOrEmpty()) return false
        imgs.forEach {
            if(!FileUtils.isFileExists(it)) return false
        }
        return true
    }
    fun saveAndShare(activity: FragmentActivity, element: FeatureEntryData?, eleBmp: Bitmap?, printingBmp: Bitmap?){
        val currentRecord = record
        // A loaded record takes precedence over the passed entry.
        val featureData = if (currentRecord != null) currentRecord.toFeatureEntryData() else element
        if(featureData == null){
            ToastUtils.showLongToastRes(R.string.tip_data_exception)
            return
        }
        showLoading()
        viewModelScope.launch(Dispatchers.IO){
            val resImages = arrayListOf<String>()
            // New bitmaps are inserted in front of the already loaded paths.
            resImages.addAllIfNotEmpty(images.value)
            // 保存到结果
            eleBmp?.let {
                val path = CachePaths.getImagesPath(CachePaths.uniqueName(featureData.featureName) + ".jpg")
                MStorage.saveBitmap(it, path)
                resImages.add(0, path)
                // Each bitmap is recycled after saving, so callers must not draw it again.
                it.recycle()
            }

            printingBmp?.let {
                val path = CachePaths.getImagesPath(CachePaths.uniqueName(featureData.featureName) + ".jpg")
                MStorage.saveBitmap(it, path)
                // The print sheet goes second, or first if the list is empty. Example: loaded [a]
                // plus both bitmaps gives [ele, a], then [ele, print, a], which is cut to [ele,
                // print].
                resImages.add(minOf(1, resImages.size), path)
                it.recycle()
            }
            if(resImages.isEmpty()){
                ToastUtils.showLongToastRes(R.string.save_failed)
                hideLoading()
                return@launch
            }
            // 最多返回2张图
            val resultImages = if(resImages.size > 2) resImages.subList(0,2) else resImages
            val recordEntity = record ?: featureData.toRecordEntity(true).run {
                add(this)
                this
            }
            recordEntity.resPath = stringListToJson(resultImages)
            // Progress 3 is set once the result paths are written.
            recordEntity.progress = 3
            update(recordEntity)
            record = recordEntity
            hideLoading()
            // The dialog needs the activity, so it is launched back on the main dispatcher.
            viewModelScope.launch(Dispatchers.Main) {
                ShareDialog.shareImages(activity, resultImages)
            }
        }
    }
}
