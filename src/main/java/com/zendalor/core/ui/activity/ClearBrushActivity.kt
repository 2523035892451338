/*
 * Screen for erasing regions of an image with a brush. The user paints on a
 * MatrixCoveredImageView, and each stroke's mask is sent to ClearBrushViewModel. The view model
 * reports loading state and a result path, which the activity shows while updating the previous,
 * next and reset buttons. The header buttons and history buttons call view model methods for
 * saving, stepping through results or returning to the first one. Back and the back icon open an
 * exit dialog.
 */
package com.zendalor.core.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.zendalor.R
import com.zendalor.core.ui.viewmodel.ClearBrushViewModel
import com.zendalor.core.ui.widget.matrix.MatrixCoveredImageView
import com.lib.base.util.ktx.setEnabledWithAlpha
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel
import app.util.AppContext
import image.ImageLoader2
import app.util.ClickGuard
import app.util.DeviceExtraProvider
import app.toast.ToastUtils

class ClearBrushActivity : FeatureEntryActivity(), View.OnClickListener {

    /**
     * Filled from the "images" extra by the generated injector and passed to the view model with
     * featureEntryData.
     */
    @Autowired(name = "images")
    @JvmField
    var images: String? = null

    private val vgTitle by lazyActivityView<ViewGroup>(R.id.vg_title)

    private val tvTitle by lazyActivityView<TextView>(R.id.tv_title)
    private val ivBack by lazyActivityView<ImageView>(R.id.iv_back)
    private val tvTopSave by lazyActivityView<TextView>(R.id.tv_top_save)
    private val ivImage by lazyActivityView<MatrixCoveredImageView>(R.id.iv_image)
    private val ivPrevious by lazyActivityView<ImageView>(R.id.iv_previous)
    private val ivNext by lazyActivityView<ImageView>(R.id.iv_next)
    private val ivReset by lazyActivityView<ImageView>(R.id.iv_reset)
    private val sbBrush by lazyActivityView<SeekBar>(R.id.sb_brush)
    private val tvBrushSize by lazyActivityView<TextView>(R.id.tv_brush_size)

    private val viewModel by lazyActivityViewModel(ClearBrushViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is in place while the base class's onCreate
        // runs.
        immersiveEnabled = false
        super.onCreate(savedInstanceState)

        setTransparentStatusBar()
        DeviceExtraProvider.setStatusBarDarkText(this, false)

        setContentView(R.layout.activity_clear_brush)

        // Placed after setContentView, because the lazily found views resolve against the inflated
        // layout.
        DeviceExtraProvider.addStatusBarPadding(vgTitle)

        initViewModel()
        initView()
    }

    private fun initViewModel() {
        viewModel.loading.observe(this) {
            toggleLoadingOnUiThread(it)
        }
        // Every new result path reloads the image and also refreshes which navigation buttons are
        // enabled.
        viewModel.resultPath.observe(this) {
            loadImage(it)
        }
        // Called after both observers are registered, so values it posts are not missed.
        viewModel.updateFeatureDefault(
            featureEntryData,
            images
        )
    }

    private fun initView() {
        tvTitle.text = featureTitle

        ivBack.setOnClickListener(this)
        tvTopSave.setOnClickListener(this)
        ivPrevious.setOnClickListener(this)
        ivNext.setOnClickListener(this)
        ivReset.setOnClickListener(this)

        ivImage.mode = MatrixCoveredImageView.MODE.BRUSH
        // Each finished stroke immediately builds a mask and starts clearing. Touch-ups that
        // ClickGuard reports as fast repeats are dropped.
        ivImage.touchUpListener = touchUpListener@{
            if (ClickGuard.isFastClick()) {
                return@touchUpListener
            }
            saveCover()
        }
        tvBrushSize.visibility = View.GONE
        sbBrush.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Progress is used directly as brush size in dp. For example, with max 50,
                // progress 20, a bar x of 0, 16 px padding on each side and a width of 332, the
                // label moves to 0 + 16 + 20/50 × 300 = 136 px.
                ivImage.brushSizeDp = progress

                // Move the size label along with the seek bar thumb
                tvBrushSize.translationX =
                    sbBrush.x + sbBrush.paddingLeft + progress.toFloat() / sbBrush.max * (sbBrush.width - sbBrush.paddingLeft - sbBrush.paddingRight)

                tvBrushSize.text = "$progress"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                tvBrushSize.visibility = View.VISIBLE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                tvBrushSize.visibility = View.GONE
            }
        })
        // The listener is attached before these setters, so setting progress to 20 runs
        // onProgressChanged and gives the image view its starting brush size. The range is 1 to
        // 50.
        sbBrush.setMax(50)
        sbBrush.setMin(1)
        sbBrush.progress = 20
        tvBrushSize.text = "${sbBrush.progress}"
    }

    private fun saveCover() {
        // The mask is built at the selected image's size from the view model, not at the view's
        // size. A missing size or a null bitmap both end in the failure toast.
        val point = viewModel.selectedImageSize

        val bitmap =
            if (point == null) {
                null
            } else {
                ivImage.createMaskBitmap(point.first, point.second)
            }
        if (bitmap == null) {
            ToastUtils.showLongToastRes(R.string.create_cover_failed)
        } else {
            viewModel.startClearBrush(this, bitmap)
        }
    }

    private fun loadImage(imagePath: String?) {

        ImageLoader2.loadImage(
            context = AppContext.getContext(),
            view = ivImage,
            url = imagePath,
            placeholder = R.drawable.shape_fdfdfe_bg,
            isDiskCache = false
        )
        // Clears the painted cover so strokes from the previous image do not carry over. Previous
        // and reset are both disabled on the first image; next is disabled on the last.
        ivImage.clearCover()
        ivPrevious.setEnabledWithAlpha(!viewModel.isFirst())
        ivNext.setEnabledWithAlpha(!viewModel.isLast())
        ivReset.setEnabledWithAlpha(!viewModel.isFirst())
    }

    override fun onBackPressed() {
        // Back shows the view model's exit dialog instead of finishing directly.
        viewModel.showFeatureExitDialog(this, featureTitle)
    }

    override fun onClick(v: View?) {
        // The same fast-click guard covers all buttons, so a second tap in quick succession is
        // ignored.
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.tv_top_save -> viewModel.save(this)
            R.id.iv_previous -> viewModel.selectPrevious()
            R.id.iv_next -> viewModel.selectNext()
            R.id.iv_reset -> viewModel.selectFirst()
        }
    }
}
