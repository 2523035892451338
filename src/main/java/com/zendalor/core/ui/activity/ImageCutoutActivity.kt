/*
 * Shows a cutout image over a selectable background and saves the composed result as a bitmap.
 * onCreate inflates the layout, registers LiveData observers and calls viewModel.init, then builds
 * the category tabs and background list. Selecting a tab asks the view model to filter
 * backgrounds, which refills the adapter. Tapping an item either opens the image picker or sets
 * the selected background, which the observer renders and uses to size the cutout. Saving draws
 * vgCutout into a 1920-pixel-wide bitmap and hands it to viewModel.checkAndSave.
 */
package com.zendalor.core.ui.activity

import ad.ActivityLauncher
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppContext
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.tabs.TabLayout
import com.zendalor.R
import com.zendalor.core.bean.CutoutBgInfo
import com.zendalor.core.ui.viewmodel.ImageCutoutViewModel
import com.zendalor.core.ui.widget.matrix.MatrixImageView
import com.lib.base.imageloader.ImageLoadListener
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel
import image.ImageLoader2
import kotlin.jvm.JvmField
import app.util2.sizeOrZero
import app.toast.ToastUtils
import app.util.ClickGuard
import app.util.DeviceExtraProvider

/**
 * 图片抠图
 */
class ImageCutoutActivity : FeatureEntryActivity(), View.OnClickListener {

    private val vgTitle by lazyActivityView<ViewGroup>(R.id.vg_title)
    private val tvTitle by lazyActivityView<TextView>(R.id.tv_title)
    private val ivBack by lazyActivityView<ImageView>(R.id.iv_back)
    private val tvTopSave by lazyActivityView<TextView>(R.id.tv_top_save)
    private val ivTransparentBg by lazyActivityView<ImageView>(R.id.iv_transparent_bg)
    private val ivCutoutBg by lazyActivityView<ImageView>(R.id.iv_cutout_bg)
    private val ivCutout by lazyActivityView<MatrixImageView>(R.id.iv_cutout)
    private val tlTabs by lazyActivityView<TabLayout>(R.id.tl_tabs)
    private val rvBgs by lazyActivityView<RecyclerView>(R.id.rv_bgs)
    private val vgCutout by lazyActivityView<View>(R.id.vg_cutout)

    private val viewModel by lazyActivityViewModel(ImageCutoutViewModel::class.java)

    /**
     * 图片地址
     */
    @JvmField
    @Autowired(name = "imagePath")
    var imagePath: String? = null

    private fun initViews() {
        tvTitle.text = getFeatureTitle()
        ivBack.setOnClickListener(this)
        tvTopSave.setOnClickListener(this)

        val tabList = ImageCutoutViewModel.CATEGORY_LIST
        setTabs(tabList)
        rvBgs.layoutManager = LinearLayoutManager(AppContext.getContext(), RecyclerView.HORIZONTAL, false)
        rvBgs.adapter = bgListAdapter
    }

    /**
     * Rebuilds the tabs from the given names; a null list leaves no tabs.
     */
    private fun setTabs(customList: List<String>?) {
        tlTabs.removeAllTabs()
        customList?.forEach {
            tlTabs.addTab(tlTabs.newTab().setText(it))
        }
        // Listeners are cleared first so that repeated calls, such as each categoriesLiveData
        // update, do not stack duplicate filter callbacks.
        tlTabs.clearOnTabSelectedListeners()
        tlTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewModel.filterBackgrounds(tab?.text?.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        // With two or more names the second tab is selected, so three names select index 1.
        // TabLayout already selects the first tab added, and that happens before the listener is
        // attached. With zero or one name, index 0 is chosen, and selecting the already selected
        // tab goes to onTabReselected rather than filterBackgrounds.
        val selectedTabIndex = if (customList.sizeOrZero() <= 1) 0 else 1
        tlTabs.getTabAt(selectedTabIndex)?.select()
    }

    private fun initViewModel() {
        viewModel.loading.observe(this, Observer { show ->
            toggleLoadingOnUiThread(show)
        })
        // Loads the cutout source into ivCutout, using the same shape drawable as placeholder and
        // error image; only a failure is reported, with a toast.
        viewModel.imagePathLiveData.observe(this, Observer {
            ImageLoader2.loadImageWithListener(
                AppContext.getContext(), ivCutout, it, R.drawable.shape_fdfdfe_bg,
                R.drawable.shape_fdfdfe_bg, object : ImageLoadListener {
                    override fun onLoadSuccess(drawable: Drawable?) {
                    }

                    override fun onLoadFail() {
                        ToastUtils.showLongToastRes(R.string.load_image_failed)
                    }
                }
            )
        })
        // Category updates from the view model replace the default CATEGORY_LIST tabs built in
        // initViews.
        viewModel.categoriesLiveData.observe(this, Observer {
            setTabs(it)
        })
        viewModel.backgroundsLiveData.observe(this, Observer {
            bgListAdapter.setNewData(it)
        })
        viewModel.selectedBgLiveData.observe(this, Observer {
            showBackground(it)
        })
        // Called after every observer is registered, so values the view model posts during init
        // are delivered.
        viewModel.init(this, featureEntryData, imagePath)
    }

    /**
     * A null or transparent background shows the transparent preview view, and the cutout spans
     * the full container width. Any other background is loaded into ivCutoutBg, and the cutout
     * width follows that image.
     */
    private fun showBackground(bgInfo: CutoutBgInfo?) {
        if (bgInfo == null || ImageCutoutViewModel.isTransparent(bgInfo)) {
            ivTransparentBg.visibility = View.VISIBLE
            ivCutoutBg.visibility = View.GONE
            ivCutoutBg.setImageDrawable(null)
            setCutoutWidth(vgCutout.width)
            return
        }
        ivTransparentBg.visibility = View.GONE
        ImageLoader2.loadImageWithListener(
            AppContext.getContext(), ivCutoutBg, bgInfo.back, R.drawable.shape_fdfdfe_bg,
            R.drawable.shape_fdfdfe_bg, object : ImageLoadListener {
                override fun onLoadSuccess(drawable: Drawable?) {
                    // Uses the loaded drawable's intrinsic pixel width, falling back to the view's
                    // current width when the drawable is null.
                    val width = drawable?.intrinsicWidth ?: ivCutoutBg.width
                    setCutoutWidth(width)
                }

                override fun onLoadFail() {
                    ToastUtils.showLongToastRes(R.string.load_bg_image_failed)
                }

            }
        )
        // Made visible right away, so the placeholder shows until the load callback fires.
        ivCutoutBg.visibility = View.VISIBLE
    }

    /**
     * Only the width and centering change; the height keeps its layout value, and nothing happens
     * if the view has no layout params.
     */
    private fun setCutoutWidth(width: Int) {
        (ivCutout.layoutParams as FrameLayout.LayoutParams?)?.apply {
            this.width = width
            gravity = Gravity.CENTER
        }
    }

    private val bgListAdapter = object : BaseQuickAdapter<CutoutBgInfo, BaseViewHolder>(R.layout.item_cutout_bg) {

        // Adapter position of the last tapped item; -1 means none has been tapped yet, so there is
        // no old row to refresh.
        var selectedPosition = -1

        override fun convert(helper: BaseViewHolder, item: CutoutBgInfo?) {
            item ?: return
            val addView = helper.getView<View>(R.id.ll_add)
            val bgView = helper.getView<ImageView>(R.id.iv_cutout_bg)
            val selectedView = helper.getView<ImageView>(R.id.iv_cutout_bg_mask)
            if (ImageCutoutViewModel.isAddItem(item)) {
                addView.visibility = View.VISIBLE
                bgView.visibility = View.GONE
                bgView.setImageDrawable(null)
            } else if (ImageCutoutViewModel.isTransparent(item)) {
                addView.visibility = View.GONE
                bgView.visibility = View.VISIBLE
                bgView.setImageResource(R.drawable.ic_transparent_bg_preview)
            } else {
                addView.visibility = View.GONE
                bgView.visibility = View.VISIBLE
                ImageLoader2.loadImage(AppContext.getContext(), bgView, item.icon, R.drawable.shape_fdfdfe_bg, false)
            }
            // The selection mask matches on category, icon and back rather than object identity,
            // so an equal item in a refiltered list still shows as selected.
            selectedView.visibility = if (item.category == viewModel.selectedBg?.category && item.icon == viewModel.selectedBg?.icon && item.back == viewModel.selectedBg?.back) {
                View.VISIBLE
            } else {
                View.GONE
            }
            helper.getView<View>(R.id.vg_item_root)?.setOnClickListener {
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                onBgSelected(item)
                // Redraws the previous row to hide its mask and then the tapped row to show it.
                if (selectedPosition >= 0) {
                    notifyItemChanged(selectedPosition)
                }
                selectedPosition = helper.adapterPosition
                notifyItemChanged(helper.adapterPosition)
            }
        }

    }

    /**
     * The add item opens the image picker limited to one image; the pick returns through
     * onActivityResult to the view model instead of changing the selection here.
     */
    private fun onBgSelected(bgInfo: CutoutBgInfo) {
        if (ImageCutoutViewModel.isAddItem(bgInfo)) {
            ActivityLauncher.openImagePickForResult(
                activity = this,
                featureData = featureEntryData,
                keyMax = 1
            )
            return
        }
        viewModel.setSelectedBg(bgInfo)
    }

    /**
     * Renders the container at a fixed width of 1920 and scales the height to keep the aspect
     * ratio. For a 960x1280 container, widthRatio is 0.5, cutoutHeight is 2560 and the canvas
     * scale is 2, giving a 1920x2560 bitmap.
     */
    private fun captureBitmap(): Bitmap? {
        val widthRatio = vgCutout.width / 1920.0f
        val cutoutHeight = vgCutout.height / widthRatio
        if (cutoutHeight <= 0) {
            return null
        }
        try {
            val bitmap = Bitmap.createBitmap(1920, cutoutHeight.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val scale = 1 / widthRatio
            canvas.scale(scale, scale)
            canvas.save()
            // The cutout border is hidden before drawing so it does not appear in the saved
            // bitmap.
            ivCutout.hideBorder()
            vgCutout.draw(canvas)
            canvas.save()
            canvas.restore()
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun onClick(view: View?) {
        if (ClickGuard.isFastClick()) {
            return
        }
        when (view?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.tv_top_save -> {
                // The capture may be null, and checkAndSave receives it unchanged.
                viewModel.checkAndSave(this, captureBitmap())
            }
        }
    }

    /**
     * Back presses go to the view model's exit dialog instead of finishing the activity directly.
     */
    override fun onBackPressed() {
        viewModel.showFeatureExitDialog(this, getFeatureTitle())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base activity sees it during its own setup.
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.setStatusBarDark(this, false)
        setContentView(R.layout.activity_image_cutout)
        // Runs after setContentView because vgTitle is looked up lazily from the inflated layout.
        DeviceExtraProvider.applyStatusBarPadding(vgTitle)
        // Observers and viewModel.init come before initViews, so they are in place before the
        // initial tab selection triggers filtering.
        initViewModel()
        initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

}
