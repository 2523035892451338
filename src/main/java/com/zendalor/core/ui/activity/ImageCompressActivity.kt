/*
 * Shows a picked image with its original size, takes an expected size in an edit field, and hands
 * that value to ImageConvertViewModel to check and start. onCreate sets up the window and the
 * layout, then attaches the observers before wiring the click handlers. Observers turn the loading
 * state into the loading indicator and the selected image into the preview, size label and
 * prefilled field. updateFeatureDefault receives the entry data and the injected imagePaths.
 */
package com.zendalor.core.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import app.debug.SizedFilePickData
import com.zendalor.R
import com.zendalor.core.ui.viewmodel.ImageConvertViewModel
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.getTextOrEmpty
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel

import app.util.ClickGuard
import app.util.DeviceExtraProvider

@Route(name = "图片压缩页面", path = "/ar/activity/imagecompress")
class ImageCompressActivity : FeatureEntryActivity(), View.OnClickListener {

    /**
     * Filled from the "images" intent extra by the generated injector; it may stay null and is
     * passed as is to updateFeatureDefault.
     */
    @Autowired(name = "images")
    @JvmField
    var imagePaths: String? = null

    /**
     * Views resolve on first access through lazyActivityView; onCreate touches them only after
     * setContentView.
     */
    private val vgTitle: ViewGroup by lazyActivityView(R.id.vg_title)
    private val tvTitle: TextView by lazyActivityView(R.id.tv_title)
    private val ivBack: ImageView by lazyActivityView(R.id.iv_back)
    private val ivImage: ImageView by lazyActivityView(R.id.iv_image)
    private val tvImageLength: TextView by lazyActivityView(R.id.tv_image_length)
    private val etExpectLength: EditText by lazyActivityView(R.id.et_expect_length)
    private val tvStart: TextView by lazyActivityView(R.id.tv_positive_button)

    private val viewModel: ImageConvertViewModel by lazyActivityViewModel(ImageConvertViewModel::class.java)

    fun initViews() {
        tvTitle.text = viewModel.featureName
        ivBack.setOnClickListener(this)
        tvStart.setOnClickListener(this)
        tvStart.isEnabled = true
        tvStart.text = getString(R.string.start_compress)
        // Focusing the field selects the whole prefilled size, so typing replaces it instead of
        // appending.
        etExpectLength.setSelectAllOnFocus(true)
    }

    fun observeViewModel() {
        viewModel.loading.observe(this) { show ->
            toggleLoadingOnUiThread(show)
        }
        viewModel.selectedImage.observe(this) {
            // A null selection leaves the preview and size views unchanged.
            it?.let {
                showFileInfo(it)
            }
        }
        viewModel.updateFeatureDefault(featureEntryData, imagePaths)
    }

    private fun showFileInfo(fp: SizedFilePickData) {
        fp.show(ivImage)
        val fileInfo = FileUtils.getSizeWithUnit(fp.fileSize)
        // The number part is truncated by toInt before the unit is appended, so a size of 1.8 with
        // unit MB shows as 1MB.
        tvImageLength.text = getString(
            R.string.origin_length,
            fileInfo.first.toInt().toString() + fileInfo.second
        )
        etExpectLength.setText(
            ImageConvertViewModel.formatSize(fp.fileSize)
        )
    }

    override fun onClick(v: View?) {
        // ClickGuard drops taps that come too fast, for both buttons, before any dispatch.
        if (ClickGuard.isFastClick()) return
        when (v?.id) {
            R.id.iv_back -> {
                finishSafely()
            }
            R.id.tv_positive_button -> {
                // The current field text, or an empty string, is stored before checkAndStart, so
                // the check sees the latest input.
                viewModel.setExpectLengthKb(etExpectLength.getTextOrEmpty())
                viewModel.checkAndStart(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.applyStatusBar(this, false)
        setContentView(R.layout.activity_image_compress)
        // Runs after setContentView because vgTitle only resolves once the layout is set.
        DeviceExtraProvider.fitTitleBar(vgTitle)
        observeViewModel()
        initViews()
    }

}
