/*
 * Collects a set of images and starts a conversion that is either by output format, clarity and
 * size or by size alone, chosen from the feature entry type. Route parameters give the image limit
 * and initial paths, which onCreate parses and passes to the view model together with the entry
 * data. The view model holds the images and the chosen format, quality and scale, and its image
 * LiveData drives both the grid and the enabled state of the add and start buttons. The layout
 * must be set before any view field is read, and observers are registered before the view model is
 * given its data.
 */
package com.zendalor.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import ad.ActivityLauncher
import app.util.ClickGuard
import app.util.DeviceExtraProvider
import app.util2.sizeOrZero
import app.util2.toIntOrDefault
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.zendalor.R
import com.zendalor.core.ui.adapter.ImageConvertAdapter
import com.zendalor.core.ui.adapter.ImageOutputFormatAdapter
import com.zendalor.core.ui.viewmodel.ImageConvertViewModel
import com.zendalor.core.ui.widget.SimpleOnSeekBarChangeListener
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.setEnabledWithAlpha
import kotlin.jvm.JvmField
import app.util.AppContext

/**
 * 图片转换页。
 */
@Route(path = "/ar/activity/imageconvert", name = "图片转换页面")
class ImageConvertActivity : FeatureEntryActivity(), View.OnClickListener {

    /**
     * Read only once, in onCreate, where it is parsed into maxCount with a default of 1.
     */
    @Autowired(name = "key_max")
    @JvmField
    var maxKey: String? = null

    /**
     * Passed unchanged to the view model's updateFeature, which does all of its parsing.
     */
    @Autowired(name = "images")
    @JvmField
    var imagePaths: String? = null

    private var maxCount: Int = 9

    /**
     * Each view is looked up on first access, so none of these fields may be read before
     * setContentView in onCreate.
     */
    private val titleGroup: ViewGroup by lazyActivityView(R.id.vg_title)
    private val titleText: TextView by lazyActivityView(R.id.tv_title)
    private val backIcon: ImageView by lazyActivityView(R.id.iv_back)
    private val addImageText: TextView by lazyActivityView(R.id.tv_add_image)
    private val imagesRecycler: RecyclerView by lazyActivityView(R.id.rv_images)
    private val outputFormatLabel: TextView by lazyActivityView(R.id.tv_output_format_label)
    private val outputFormatText: TextView by lazyActivityView(R.id.tv_output_format)
    private val outputFormatsRecycler: RecyclerView by lazyActivityView(R.id.rv_image_output_formats)
    private val clarityGroup: View by lazyActivityView(R.id.vg_modify_clarity)
    private val claritySeekBar: SeekBar by lazyActivityView(R.id.sb_clarity)
    private val clarityPercentText: TextView by lazyActivityView(R.id.tv_clarity_percent)
    private val sizeGroup: View by lazyActivityView(R.id.vg_modify_size)
    private val sizeSeekBar: SeekBar by lazyActivityView(R.id.sb_size)
    private val sizePercentText: TextView by lazyActivityView(R.id.tv_size_percent)
    private val startConvertText: TextView by lazyActivityView(R.id.tv_start_convert)

    private val viewModel: ImageConvertViewModel by lazyActivityViewModel(ImageConvertViewModel::class.java)
    /**
     * Removal goes through the view model, and the grid is refreshed only when the image LiveData
     * emits the new list.
     */
    private val imageAdapter = ImageConvertAdapter { data ->
        viewModel.removeImage(data)
    }
    /**
     * Keeps the view model's target format and the label beside the list in step on every pick.
     */
    private val outputFormatAdapter = ImageOutputFormatAdapter { format ->
        viewModel.targetFormat = format
        outputFormatText.text = format
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.setStatusBarLight(this, false)

        setContentView(R.layout.activity_image_convert)
        DeviceExtraProvider.adjustTopInset(titleGroup)
        // For example, a key_max of "5" limits the page to five images.
        maxCount = maxKey.toIntOrDefault(1)
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        // Runs first so the mode-specific visibility is applied before any data arrives.
        selectModifyMode()
        titleText.text = viewModel.featureName
        backIcon.setOnClickListener(this)
        addImageText.setOnClickListener(this)
        startConvertText.setOnClickListener(this)
        imagesRecycler.layoutManager = GridLayoutManager(AppContext.get(), 3)
        imagesRecycler.adapter = imageAdapter
        outputFormatsRecycler.layoutManager = LinearLayoutManager(AppContext.get(), LinearLayoutManager.HORIZONTAL, false)
        outputFormatAdapter.setNewData(viewModel.supportedFormats)
        // Starts the highlight on the view model's current format so the list and the stored value
        // agree.
        outputFormatAdapter.selectedFormat = viewModel.targetFormat
        outputFormatsRecycler.adapter = outputFormatAdapter
        // A minimum of 1 keeps both percentages from reaching 0%; both bars start at 100.
        claritySeekBar.min = 1
        // The listeners are attached only after this, so the starting 100 is not sent to the view
        // model or the percent labels.
        claritySeekBar.progress = 100
        sizeSeekBar.min = 1
        sizeSeekBar.progress = 100
        claritySeekBar.setOnSeekBarChangeListener(object : SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewModel.quality = progress
                clarityPercentText.text = "$progress%"
            }
        })
        sizeSeekBar.setOnSeekBarChangeListener(object : SimpleOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                viewModel.scalePercent = progress
                sizePercentText.text = "$progress%"
                // The image adapter is given the size percentage here; clarity changes do not
                // reach it.
                imageAdapter.quality = progress
            }
        })
        // Applies the count the view model already holds, before the first LiveData emission.
        applyCountState(viewModel.imageCount)
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this, { loading ->
            toggleLoadingOnUiThread(loading)
        })
        viewModel.imagesLiveDataShared.observe(this, { list ->
            applyCountState(list.sizeOrZero())
            imageAdapter.setNewData(list)
        })
        // Called last so any emission it causes reaches the observers above.
        viewModel.updateFeature(featureEntryData, maxCount, imagePaths)
    }

    /**
     * 根据当前功能类型显示对应的选项。
     */
    private fun selectModifyMode() {
        // A null entry or any other type matches no branch and leaves the layout as inflated.
        when (featureEntryData?.type) {
            "IMAGE_FORMAT" -> showFormatOptions()
            "IMAGE_SIZE" -> showSizeOptions()
        }
    }

    private fun showSizeOptions() {
        startConvertText.text = getString(R.string.start_modify)
        outputFormatLabel.visibility = View.GONE
        outputFormatText.visibility = View.GONE
        outputFormatsRecycler.visibility = View.GONE
        clarityGroup.visibility = View.GONE
        sizeGroup.visibility = View.VISIBLE
        // Size mode also hides the original length in each image item.
        imageAdapter.setShowFlags(showOriginLength = false)
    }

    /**
     * Format mode leaves the start button text as inflated and shows the size bar as well as
     * clarity.
     */
    private fun showFormatOptions() {
        outputFormatLabel.visibility = View.VISIBLE
        outputFormatText.visibility = View.VISIBLE
        outputFormatsRecycler.visibility = View.VISIBLE
        clarityGroup.visibility = View.VISIBLE
        sizeGroup.visibility = View.VISIBLE
    }

    /**
     * 同步图片数量状态：到达上限后禁用添加图片，没有图片时禁用开始转换。
     */
    private fun applyCountState(count: Int) {
        // With maxCount 9, a count of 9 disables adding and dims it to 0.3 alpha.
        addImageText.setEnabledWithAlpha(count < maxCount, disabledAlpha = 0.3f)
        startConvertText.isEnabled = count > 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's result reaches the view model here, and the grid updates through its
        // LiveData.
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        // Clicks that come too quickly are dropped before any action runs.
        if (ClickGuard.isFastClick()) return
        when (v?.id) {
            R.id.iv_back -> finishSafely()
            // The picker receives the current list, which may be null, and the limit.
            R.id.tv_add_image -> ActivityLauncher.openImagePickForResult(this, featureEntryData, viewModel.imagesLiveDataShared.value, maxCount)
            R.id.tv_start_convert -> viewModel.checkAndStart(this)
        }
    }
}
