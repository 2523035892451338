/*
 * Shows the result screen after an image feature run by filling the title and hint texts from the
 * feature entry data. When the intent carries a JSON list of failed image paths, it also reveals a
 * three-column grid of those images and marks the success hint as partial. Clicks close the
 * screen, reopen image picking with the same entry data, or go to the main screen.
 */
package com.zendalor.core.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.storage.MStorage
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.lazyActivityView

import kotlin.jvm.JvmField

import ad.ActivityLauncher

import app.util.AppContext

import image.ImageLoader2

import app.util.ClickGuard
import app.util.DeviceExtraProvider
import app.util.JsonUtils

class ImageFinishActivity : FeatureEntryActivity(), View.OnClickListener {

    val vgTitle by lazyActivityView<ViewGroup>(R.id.vg_title)
    val tvTitle by lazyActivityView<TextView>(R.id.tv_title)
    val ivBack by lazyActivityView<ImageView>(R.id.iv_back)
    val tvFinishHint by lazyActivityView<TextView>(R.id.tv_finish_hint)
    val tvSecondHint by lazyActivityView<TextView>(R.id.tv_second_hint)
    val tvPositive by lazyActivityView<TextView>(R.id.tv_positive)
    val tvNegative by lazyActivityView<TextView>(R.id.tv_negative)
    val tvFailedHint by lazyActivityView<TextView>(R.id.tv_failed_hint)
    val rvFailedImages by lazyActivityView<RecyclerView>(R.id.rv_failed_images)

    /**
     * Maps the entry type to the verb substituted into the result strings; a null featureEntryData
     * or any unlisted type yields the fallback label.
     */
    fun getActionLabel(): String {
        return when (featureEntryData?.type) {
            "IMAGE_SIZE" -> "修改"
            "IMAGE_COMPRESS" -> "压缩"
            "IMAGE_FORMAT" -> "转换"
            else -> "操作"
        }
    }

    /**
     * Must run before updateFailedList, which overwrites tvFinishHint with a prefixed copy of the
     * same text; in the reverse order the partial wording would be lost.
     */
    fun updateResultViews() {
        tvTitle.text = "${getFeatureTitle()}${getString(R.string.result)}"
        tvFinishHint.text = getString(R.string.already_save_to_album, getActionLabel())

        tvSecondHint.text = getString(R.string.go_to_album_to_see, MStorage.getStorageDir())
        tvPositive.text = getString(R.string.continue_to_do, getActionLabel())

        ivBack.setOnClickListener(this)
        tvPositive.setOnClickListener(this)
        tvNegative.setOnClickListener(this)
    }

    /**
     * Filled from the key_max extra and passed on unchanged when the user picks images again.
     */
    @Autowired(name = "key_max")
    @JvmField
    var keyMax: String? = null

    /**
     * JSON array of image path strings from the failedImages extra; null when that extra is
     * absent.
     */
    @Autowired(name = "failedImages")
    @JvmField
    var failedImagesData: String? = null

    var failedImageList: List<String>? = null

    fun updateFailedList() {
        failedImageList = JsonUtils.toList(failedImagesData, String::class.java)
        // A null or empty list hides the failed section, leaving the full success texts from
        // updateResultViews.
        if (!failedImageList.isNullOrEmpty()) {
            tvFailedHint.isVisible = true
            rvFailedImages.isVisible = true

            tvFailedHint.text = getString(R.string.some_images_convert_failed, getActionLabel())

            tvFinishHint.text = "部分${getString(R.string.already_save_to_album, getActionLabel())}"

            // Three columns per row, so seven failed images take three rows.
            rvFailedImages.layoutManager = GridLayoutManager(AppContext.context, 3)
            rvFailedImages.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
                R.layout.item_failed_image,
                failedImageList
            ) {
                // Each cell loads one failed path into its iv_image view through ImageLoader2.
                override fun convert(helper: BaseViewHolder, item: String?) {
                    ImageLoader2.load(
                        AppContext.context,
                        helper.getView<ImageView>(R.id.iv_image),
                        item,
                        R.drawable.shape_fdfdfe_bg,
                        false
                    )
                }
            }
        } else {
            tvFailedHint.isVisible = false
            rvFailedImages.isVisible = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so any read of it during the base class's creation
        // already sees false.
        immersiveEnabled = false
        super.onCreate(savedInstanceState)

        setTransparentStatusBar()
        DeviceExtraProvider.addWindowInsets(this, false)
        setContentView(R.layout.activity_image_finish)
        // The lazy views resolve on first access, so vgTitle and the update calls below must come
        // after setContentView.
        DeviceExtraProvider.addXTop(vgTitle)
        updateResultViews()
        updateFailedList()
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps return here, so one burst cannot launch a route twice.
        if (ClickGuard.isFastClick()) return

        when (v?.id) {
            R.id.iv_back -> {
                finishSafely()
            }

            R.id.tv_positive -> {
                // Starts a new pick with the same entry data and key_max before closing this
                // screen.
                ActivityLauncher.openImagePickRoute(featureEntryData, keyMax)
                finishSafely()
            }

            R.id.tv_negative -> {
                ActivityLauncher.openMain("home")
                finishSafely()
            }
        }
    }

}
