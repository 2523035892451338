/*
 * Drives the ID-photo flow: it either cuts out a picked image path or saves a ready bitmap and
 * opens the result screen, each after routing on the current feature entry. Both checks read the
 * feature set by start or setFeature; missing data only shows a toast. The companion object holds
 * the background choices and the default photo spec.
 */
package com.zendalor.core.ui.viewmodel

import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import app.idphoto.data.IdPhotoBgData
import app.idphoto.data.PhotoSpec
import app.storage2.CachePaths
import app.toast.ToastUtils
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.route.Router
import com.zendalor.core.storage.MStorage
import com.lib.base.util.ktx.finishSafely
import ad.ActivityLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IDPhotoViewModel : ImageCutoutViewModel() {

    /**
     * 开始证件照功能
     */
    fun start(activity: Activity, element: FeatureEntryData?, imgUri: String?){
        // Stored first because checkAndCutout reads the feature back rather than taking it as an
        // argument.
        setFeature(element)
        checkAndCutout(activity, imgUri)
    }
    fun checkAndCutout(activity: Activity, imgPath: String?) {
        val element = feature
        if(element == null || imgPath.isNullOrEmpty()) {
            ToastUtils.showShortToastRes(R.string.tip_data_exception)
            return
        }
        // The cutout runs only when the router invokes this block.
        Router.navigate(activity, element){
            doCutout(imgPath)
        }
    }

    fun checkAndStart(activity: Activity, bmp: Bitmap?) {
        val element = feature
        if(element == null || bmp == null) {
            ToastUtils.showShortToastRes(R.string.tip_data_exception)
            return
        }
        Router.navigate(activity, element){
            viewModelScope.launch(Dispatchers.IO) {
                //保存
                val path = CachePaths.getImagesPath(CachePaths.uniqueName(element.featureName) + ".jpg")
                MStorage.saveBitmap(bmp, path)
                ActivityLauncher.openIdPhotoResult(element, path)
                // The bitmap is recycled only after saving, since the save reads its pixels.
                activity.finishSafely()
                bmp.recycle()
            }
        }
    }

    companion object {
        //证件照背景
        val backgrounds = arrayListOf(
            IdPhotoBgData(R.drawable.shape_id_photo_bg_white),
            IdPhotoBgData(R.drawable.shape_id_photo_bg_blue),
            IdPhotoBgData(R.drawable.shape_id_photo_bg_deep_red),
            IdPhotoBgData(R.drawable.shape_id_photo_bg_blue_gradient),
            IdPhotoBgData(R.drawable.shape_id_photo_bg_deep_red_gradient),
            IdPhotoBgData(R.drawable.shape_id_photo_bg_gray_gradient),
        )

        /**
         * Returns PhotoSpec.DEFAULT on every read.
         */
        val router: PhotoSpec get() {
            return PhotoSpec.DEFAULT
        }
    }
}
