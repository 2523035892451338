/*
 * Displays a finished image result, either as one zoomable PhotoView or as a two-image
 * ComparisonImageView, with a save button and a share button. onCreate registers the view-model
 * observers and starts loading the record for resultId before setupViews shows the passed-in
 * imagePath. LiveData delivers its values once the activity is started, so the observers then
 * replace the title and the image. imagePath is the shared state: each observer rewrites it, and
 * save and share both read whatever it holds at click time.
 */
package com.zendalor.core.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.github.chrisbanes.photoview.PhotoView
import com.zendalor.R
import com.zendalor.core.func.SharablePage
import com.zendalor.core.ui.viewmodel.ImageDetailsViewModel
import com.zendalor.core.ui.widget.ComparisonImageView
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel
import app.share.ShareDialog
import app.util.ClickGuard
import app.util2.applyStatusBarPadding
import app.util2.setStatusBarLight
import app.util.AppContext
import image.ImageLoader2
import kotlin.jvm.JvmField

class ImageResultActivity : FeatureEntryActivity(), SharablePage, View.OnClickListener {

    @Autowired(name = "imagePath")
    @JvmField
    var imagePath: String? = null

    @Autowired(name = "resultId")
    @JvmField
    var resultId: String? = null

    private val vgTitle: ViewGroup by lazyActivityView(R.id.vg_title)
    private val tvTitle: TextView by lazyActivityView(R.id.tv_title)
    private val ivBack: ImageView by lazyActivityView(R.id.iv_back)

    private val ivImage: PhotoView by lazyActivityView(R.id.iv_image)
    private val ivComparisonImage: ComparisonImageView by lazyActivityView(R.id.iv_comparison_image)

    private val tvPositiveButton: TextView by lazyActivityView(R.id.tv_positive_button)
    private val tvNegativeButton: TextView by lazyActivityView(R.id.tv_negative_button)

    private val viewModel: ImageDetailsViewModel by lazyActivityViewModel(
        ImageDetailsViewModel::class.java
    )

    private fun refreshTitle() {
        // Falls back to empty text when the view model holds no record, so it overwrites the
        // featureTitle set in setupViews rather than keeping it.
        tvTitle.text = viewModel.currentRecord?.funcName ?: ""
    }

    private fun showImage() {
        // Only one of the two image views is visible at a time; showComparisonImage sets the
        // opposite pair of flags.
        ivImage.isVisible = true
        ivComparisonImage.isGone = true

        ImageLoader2.loadImage(
            AppContext.get(),
            ivImage,
            imagePath,
            R.drawable.shape_fdfdfe_bg,
            false
        )
    }

    private fun showComparisonImage(
        imagePath: String?,
        sampleImagePath: String?,
    ) {
        ivImage.isGone = true
        ivComparisonImage.isVisible = true
        ivComparisonImage.setDrawables(imagePath, sampleImagePath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = false

        super.onCreate(savedInstanceState)

        setTransparentStatusBar()
        setStatusBarLight(false)

        setContentView(R.layout.activity_image_result)
        vgTitle.applyStatusBarPadding()

        // Observers are registered and the load is started before setupViews, yet the showImage
        // call in setupViews still shows first, because LiveData holds back values until the
        // activity is started.
        observeViewModel()
        setupViews()
    }

    private fun setupViews() {
        tvTitle.text = featureTitle

        ivBack.setOnClickListener(this)

        tvPositiveButton.text = getString(R.string.save_to_phone)
        tvNegativeButton.text = getString(R.string.share)

        tvPositiveButton.setOnClickListener(this)
        // The share button gets its click handling from injectShareButton, so onClick only handles
        // back and save.
        injectShareButton(tvNegativeButton)

        showImage()
    }

    private fun observeViewModel() {
        viewModel.filePathLiveData.observe(this) {
            refreshTitle()
            imagePath = it
            showImage()
        }
        viewModel.nameAndPathLiveData.observe(this) {
            refreshTitle()
            // The second path becomes imagePath, so save and share act on it while the comparison
            // view is given both paths.
            imagePath = it?.second
            showComparisonImage(it?.first, it?.second)
        }

        viewModel.loadRecordFromString(resultId)
    }

    override fun onClick(v: View?) {
        // Clicks that ClickGuard reports as too fast are dropped before any action runs.
        if (ClickGuard.isFastClick()) {
            return
        }

        when (v?.id) {
            R.id.iv_back -> finishSafely()
            R.id.tv_positive_button -> {
                // Saving goes through the view model with the current imagePath, and the save
                // button sends the share click event after it.
                viewModel.openFileChooser(this, imagePath)

                sendShareClickEvent()
            }
        }
    }

    override fun getStatisticsType(): String? {
        // Null when featureEntryData is absent; getTabType behaves the same way.
        return featureEntryData?.statisticsType
    }

    override fun getTabType(): String? {
        return featureEntryData?.tabType
    }

    override fun injectShareButton(view: View?, show: Boolean) {
        super.injectShareButton(view, show)
    }

    override fun sendShareShowEvent() {
        super.sendShareShowEvent()
    }

    override fun sendShareClickEvent() {
        super.sendShareClickEvent()
    }

    override fun doShare() {
        // Shares the path that imagePath holds at click time, which is either the route argument
        // or the latest observer update.
        ShareDialog.shareFile(this, imagePath)
    }
}
