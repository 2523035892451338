/*
 * Shows an ID photo, loaded from the imagePath extra, over a background colour the user picks from
 * a horizontal list, and shows the spec's printing and pixel sizes. The view model can push a new
 * image path, and each push disables the next button until that image finishes loading. On the
 * next button, the photo container is rendered, with its current background, to a bitmap at the
 * spec's pixel size. That bitmap is then handed to the view model's checkAndStart.
 */
package com.zendalor.core.ui.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppContext
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.zendalor.R
import com.zendalor.core.ui.adapter.IDPhotoBgAdapter
import com.zendalor.core.ui.viewmodel.IDPhotoViewModel
import com.zendalor.core.ui.widget.ReloadImageView
import com.lib.base.ui.SpacesItemDecoration
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel
import kotlin.jvm.JvmField
import app.util.ClickGuard
import app.util2.fitContentVerticalPadding
import app.util2.setLightFontForStatusBar

/**
 * 证件照放置页
 */
class IDPhotoPreviewActivity : FeatureEntryActivity(), View.OnClickListener {

    /**
     * 证件照原图地址
     */
    @JvmField
    @Autowired(name = "imagePath")
    var imagePath: String? = null

    private val vgTitle: ViewGroup by lazyActivityView(R.id.vg_title)
    private val tvTitle: TextView by lazyActivityView(R.id.tv_title)
    private val ivBack: ImageView by lazyActivityView(R.id.iv_back)
    private val vgIdPhoto: View by lazyActivityView(R.id.vg_id_photo)
    private val ivIdPhoto: ReloadImageView by lazyActivityView(R.id.iv_id_photo)
    private val tvDesc: TextView by lazyActivityView(R.id.tv_desc)
    private val tvPrintingSize: TextView by lazyActivityView(R.id.tv_printing_size)
    private val tvPixelSize: TextView by lazyActivityView(R.id.tv_pixel_size)
    private val rvIdPhotoBgs: RecyclerView by lazyActivityView(R.id.rv_id_photo_bgs)
    private val tvPositiveButton: TextView by lazyActivityView(R.id.tv_positive_button)

    private val viewModel: IDPhotoViewModel by lazyActivityViewModel(IDPhotoViewModel::class.java)
    /**
     * Tapping a background only repaints the photo container; the selection is read back through
     * selectedItem when the views are set up.
     */
    private val bgAdapter =
        IDPhotoBgAdapter(IDPhotoViewModel.backgrounds) { item ->
            vgIdPhoto.setBackgroundResource(item.resId)
        }

    /**
     * Renders vgIdPhoto at its laid-out size, then scales to the spec's pixel size, for example a
     * 600x800 view down to 300x400. Returns null if either target dimension is not positive, or if
     * anything throws; a zero-sized view makes createBitmap throw.
     */
    private fun captureIdPhotoBitmap(): Bitmap? {
        val idPhotoSpec = IDPhotoViewModel.router
        val expectedWidth = idPhotoSpec.pixelWidth
        val expectedHeight = idPhotoSpec.pixelHeight
        if (expectedWidth <= 0 || expectedHeight <= 0) return null
        return try {
            val sourceBitmap = Bitmap.createBitmap(vgIdPhoto.width, vgIdPhoto.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(sourceBitmap)

            canvas.save()
            vgIdPhoto.draw(canvas)
            canvas.save()
            canvas.restore()

            // The true flag asks for filtered scaling, which smooths the downsized result.
            Bitmap.createScaledBitmap(
                sourceBitmap,
                expectedWidth,
                expectedHeight,
                true
            ).also {
                // Frees the full-size render once the scaled copy exists.
                sourceBitmap.recycle()
            }
        } catch (e: Exception) {
            // The null result is still passed on to checkAndStart by onClick.
            e.printStackTrace()
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base class sees it during its own setup.
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setLightFontForStatusBar(false)
        setContentView(R.layout.activity_id_photo_preview)
        // The status bar is transparent, so the title bar is padded to sit below it.
        vgTitle.fitContentVerticalPadding()
        initViewModel()
        setupViews()
    }

    private fun setupViews() {
        tvTitle.text = featureTitle
        tvDesc.text = featureTitle
        tvPositiveButton.text = getString(com.zendalor.R.string.next_step)
        // Enabled only by the image-load callback registered in initViewModel.
        tvPositiveButton.isEnabled = false
        ivBack.setOnClickListener(this)
        tvPositiveButton.setOnClickListener(this)
        IDPhotoViewModel.router?.let {
            tvPrintingSize.text = it.formatPrintingSize()
            tvPixelSize.text = it.formatPixelSize()
        }
        // Falls back to the first background when nothing is selected, so backgrounds must not be
        // empty.
        vgIdPhoto.setBackgroundResource((bgAdapter.selectedItem ?: IDPhotoViewModel.backgrounds[0]).resId)
        // Shows the original photo at once, before the view model supplies any other path.
        ivIdPhoto.loadImage(imagePath)
        rvIdPhotoBgs.layoutManager = LinearLayoutManager(AppContext.getContext(), RecyclerView.HORIZONTAL, false)
        rvIdPhotoBgs.addItemDecoration(SpacesItemDecoration(right = 18))
        rvIdPhotoBgs.adapter = bgAdapter
    }

    private fun initViewModel() {
        viewModel.loading.observe(this) { toggleLoadingOnUiThread(it) }
        viewModel.imagePathLiveData.observe(this) { path ->
            tvPositiveButton.isEnabled = false
            ivIdPhoto.loadImage(path) {
                tvPositiveButton.isEnabled = it
            }
        }
        viewModel.start(this, featureEntryData, imagePath)
    }

    override fun onClick(view: View?) {
        // Drops rapid repeat taps so checkAndStart is not started twice.
        if (ClickGuard.isFastClick()) return
        val id = view?.id
        when (id) {
            R.id.iv_back -> finishSafely()
            // The bitmap is captured at tap time, so it carries whichever background is selected
            // then.
            R.id.tv_positive_button -> viewModel.checkAndStart(this, captureIdPhotoBitmap())
        }
    }
}
