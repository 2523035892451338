/*
 * Shows a generated ID photo in a large view and as a preview grid of ten copies, and saves or
 * shares it. The routed imagePath and resultId arrive first. onCreate builds the views, then
 * initViewModel observes the view model, whose image list replaces imagePath and reloads both the
 * large view and the grid. On share, if the view model reports that not all images exist, the page
 * renders its own bitmaps from the on-screen photo: one photo resized to the slot size held by
 * IDPhotoViewModel.router and one 5-by-2 print sheet.
 */
package com.zendalor.core.ui.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.func.SharablePage
import com.zendalor.core.ui.viewmodel.IDPhotoResultViewModel
import com.zendalor.core.ui.viewmodel.IDPhotoViewModel
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel
import app.util.ClickGuard
import app.util.ScreenUtils
import app.util.DeviceExtraProvider
import app.util2.getOrNull
import app.util.AppContext
import image.ImageLoader2 as ImageLoader
import kotlin.jvm.JvmField

/**
 * 证件照制作结果页面
 *
 * 显示生成的证件照和打印排版照片，提供保存和分享功能
 */
class IDPhotoResultActivity : FeatureEntryActivity(), SharablePage, View.OnClickListener {
    companion object {
        /**
         * createPrintingSheet uses a literal 5 columns and 2 rows, so these constants shape only
         * the on-screen grid and list, not the saved sheet.
         */
        const val PRINT_PHOTO_COUNT = 10 // 打印排版照数量
        const val GRID_SPAN_COUNT = 5 // 网格列数
        const val PRINT_ROW_COUNT = 2 // 打印排版行数
    }

    // 路由参数：证件照图片路径
    @JvmField
    @Autowired(name = "imagePath")
    var imagePath: String? = null

    // 路由参数：结果 ID
    @JvmField
    @Autowired(name = "resultId")
    var resultId: String? = null

    private val vgTitle: ViewGroup by lazyActivityView(R.id.vg_title)
    private val tvTitle: TextView by lazyActivityView(R.id.tv_title)
    private val ivBack: ImageView by lazyActivityView(R.id.iv_back)
    private val ivIdPhoto: ImageView by lazyActivityView(R.id.iv_id_photo)
    private val rvPrintingIdPhotos: RecyclerView by lazyActivityView(R.id.rv_printing_id_photos)
    private val tvPositiveButton: TextView by lazyActivityView(R.id.tv_positive_button)

    // 打印照片列表适配器
    private val printingAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.item_printing_id_photo
    ) {
        // Reports ten rows whatever the data holds; loadPhotoImages supplies exactly
        // PRINT_PHOTO_COUNT paths to match.
        override fun getItemCount(): Int = 10

        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.getView<ImageView?>(R.id.iv_id_photo)?.let { iv ->
                ImageLoader.loadSquareCornerImage(AppContext.context, iv, item, R.drawable.shape_fdfdfe_bg, false)
            }
        }
    }

    private val viewModel: IDPhotoResultViewModel by lazyActivityViewModel(IDPhotoResultViewModel::class.java)

    override fun getStatisticsType(): String?
        = featureEntryData?.statisticsType

    override fun getTabType(): String?
        = featureEntryData?.tabType

    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.setStatusBarDarkText(this, false)
        setContentView(R.layout.activity_id_photo_result)
        // vgTitle is resolved lazily from the inflated layout, so it is touched only after
        // setContentView.
        DeviceExtraProvider.applyStatusBarPadding(vgTitle)

        // Views are built first so the routed imagePath shows at once; the view model may later
        // replace it.
        initViews()
        initViewModel()
    }

    /**
     *  初始化视图
     */
    private fun initViews() {
        tvTitle.text = featureTitle
        tvPositiveButton.text = getString(R.string.save_to_album)
        tvPositiveButton.isEnabled = true
        ivBack.setOnClickListener(this)

        rvPrintingIdPhotos.apply {
            layoutManager = GridLayoutManager(AppContext.context, GRID_SPAN_COUNT)
            adapter = printingAdapter
        }

        loadPhotoImages()
        injectShareButton(tvPositiveButton)
    }

    /**
     * 初始化 ViewModel
     */
    private fun initViewModel() {
        viewModel.loading.observe(this) { showLoading ->
            toggleLoadingOnUiThread(showLoading)
        }
        // The first image from the view model becomes imagePath, and both the large photo and the
        // grid are reloaded from it.
        viewModel.getImages().observe(this) { images ->
            imagePath = images.getOrNull(0)
            loadPhotoImages()
        }
        // Runs after both observers are attached; resultId is null when the intent carried no such
        // extra.
        viewModel.parseResult(resultId)
    }

    /**
     * 加载照片图片
     */
    private fun loadPhotoImages() {
        // 加载证件照图片
        ImageLoader.loadSquareCornerImage(AppContext.context, ivIdPhoto, imagePath, R.drawable.shape_fdfdfe_bg, false)

        // 设置 10 张相同的打印照片（2 行 5 列）
        val images = Array(PRINT_PHOTO_COUNT) { imagePath }
        printingAdapter.setNewData(images.toList())
    }

    /**
     * 执行分享操作
     * 图片未全部就绪时，附带从页面截取的证件照和打印排版照
     */
    override fun doShare() {
        // Checked once: when true, both bitmap arguments are null and nothing is drawn here.
        val allImagesExist = viewModel.allImagesExist()
        viewModel.saveAndShare(
            activity = this,
            element = featureEntryData,
            eleBmp = if (!allImagesExist) captureIdPhoto() else null,
            printingBmp = if (!allImagesExist) createPrintingSheet() else null
        )
    }

    /**
     * 从 ivIdPhoto 捕获证件照内容为 Bitmap
     * 尺寸取自 IDPhotoViewModel 中的证件照尺寸
     */
    private fun captureIdPhoto(): Bitmap? {
        val slotWidth = IDPhotoViewModel.router.pixelWidth
        val slotHeight = IDPhotoViewModel.router.pixelHeight
        // The slot size comes from shared IDPhotoViewModel.router state; a zero or negative side
        // returns null without drawing.
        if (slotWidth <= 0 || slotHeight <= 0) return null

        return try {
            // Renders the view at its laid-out size; an unmeasured view with zero width or height
            // makes createBitmap throw, which the catch turns into null.
            val captureBitmap = Bitmap.createBitmap(ivIdPhoto.width, ivIdPhoto.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(captureBitmap)
            ivIdPhoto.draw(canvas)
            canvas.save()

            // Resamples only when the sizes differ. For example, a 600x800 view into a 300x400
            // slot gives a new bitmap and the capture is recycled, while equal sizes return the
            // capture itself.
            val scaledBitmap = if (captureBitmap.width == slotWidth && captureBitmap.height == slotHeight) {
                captureBitmap
            } else {
                Bitmap.createScaledBitmap(captureBitmap, slotWidth, slotHeight, true)
            }

            if (scaledBitmap != captureBitmap) {
                captureBitmap.recycle()
            }
            canvas.save()
            canvas.restore()
            scaledBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 创建打印排版照（5列×2行证件照排版，带白色边框）
     */
    private fun createPrintingSheet(): Bitmap? {
        val slotWidth = IDPhotoViewModel.router.pixelWidth
        val slotHeight = IDPhotoViewModel.router.pixelHeight
        if (slotWidth <= 0 || slotHeight <= 0) return null

        // Example: slots of 300x400 px with spacings converting to 39, 24 and 42 px give a sheet
        // of 1500+96+78 = 1674 by 800+42+78 = 920.
        val borderWidth = ScreenUtils.dip2px( 13).toInt()
        val columnSpacing = ScreenUtils.dip2px( 8).toInt()
        val rowSpacing = ScreenUtils.dip2px( 14).toInt()
        val totalWidth = 5 * slotWidth + 4 * columnSpacing + 2 * borderWidth
        val totalHeight = 2 * slotHeight + 1 * rowSpacing + 2 * borderWidth

        return try {
            // 1. 从 ivIdPhoto 捕获证件照内容
            val captureBitmap = Bitmap.createBitmap(ivIdPhoto.width, ivIdPhoto.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(captureBitmap)
            ivIdPhoto.draw(canvas)
            canvas.save()

            val idPhotoBitmap = if (captureBitmap.width == slotWidth && captureBitmap.height == slotHeight) {
                captureBitmap
            } else {
                Bitmap.createScaledBitmap(captureBitmap, slotWidth, slotHeight, true)
            }

            if (idPhotoBitmap != captureBitmap) {
                captureBitmap.recycle()
            }
            canvas.restore()

            // 2. 创建打印排版图（复用同一个 Canvas）
            val sheetBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
            // The same canvas now draws into the sheet; the white fill forms the border and the
            // gaps between cells.
            canvas.setBitmap(sheetBitmap)
            canvas.drawColor(Color.WHITE)
            canvas.save()

            // 3. 逐格绘制证件照
            val dstRect = Rect()
            for (row in 0 until 2) {
                // With the numbers above, row 1 starts at 39+442 = 481 and column 2 at 39+2*324 =
                // 687.
                dstRect.top = borderWidth + row * (slotHeight + rowSpacing)
                dstRect.bottom = dstRect.top + slotHeight
                for (col in 0 until 5) {
                    dstRect.left = borderWidth + col * (slotWidth + columnSpacing)
                    dstRect.right = dstRect.left + slotWidth
                    canvas.save()
                    // Clipping keeps each draw inside its own cell.
                    canvas.clipRect(dstRect)
                    // Drawn unscaled at the cell origin, as idPhotoBitmap is already slotWidth by
                    // slotHeight.
                    canvas.drawBitmap(idPhotoBitmap, dstRect.left.toFloat(), dstRect.top.toFloat(), null)
                    canvas.restore()
                }
            }

            canvas.save()
            canvas.restore()
            sheetBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onClick(v: View?) {
        // Taps that ClickGuard reports as too fast are dropped; only the back icon is handled.
        if (ClickGuard.isFastClick()) return
        if (v?.id == R.id.iv_back) finishSafely()
    }

}
