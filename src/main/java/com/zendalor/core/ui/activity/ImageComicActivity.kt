/*
 * Shows a picture given by path, lets the user pick a comic style from a horizontal list, and
 * displays the styled result produced by the view model. onCreate registers the view model
 * observers, builds the views, and calls setSource last so the observers already exist. A style
 * tap goes from the adapter through applyStyle to selectStyle. Each result then swaps in the
 * styled image, enables save and compare on success, and sends the share-shown event once. The
 * compare switch flips between the original and styled PhotoViews, and saving is delegated to
 * checkAndSave through doShare.
 */
package com.zendalor.core.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ClickGuard
import app.util.DeviceExtraProvider
import app.util.AppContext
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.chrisbanes.photoview.PhotoView
import com.zendalor.R
import com.zendalor.core.bean.ComicStyle
import com.zendalor.core.func.SharablePage
import com.zendalor.core.ui.viewmodel.ImageComicViewModel
import com.lib.base.util.ktx.disableWithAlpha
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel
import com.lib.base.util.ktx.setEnabledWithAlpha
import image.ImageLoader2

class ImageComicActivity : FeatureEntryActivity(), View.OnClickListener, SharablePage {

    /**
     * Marked for ARouter injection under the key imagePath; the same path feeds both the original
     * view and the view model's source.
     */
    @JvmField
    @Autowired(name = "imagePath")
    var imagePath: String? = null

    /**
     * Limits sendShareShowEvent to the first successful result, so later style changes do not send
     * it again.
     */
    var shareEventSent = false
    private val vgTitle by lazyActivityView<ViewGroup>(R.id.vg_title)

    private val tvTitle by lazyActivityView<TextView>(R.id.tv_title)

    private val ivBack by lazyActivityView<ImageView>(R.id.iv_back)

    private val tvTopSave by lazyActivityView<TextView>(R.id.tv_top_save)

    private val ivImageOrigin by lazyActivityView<PhotoView>(R.id.iv_image_origin)

    private val ivImageComic by lazyActivityView<PhotoView>(R.id.iv_image_comic)

    private val ivCompareSwitch by lazyActivityView<ImageView>(R.id.iv_compare_switch)

    private val rvStyles by lazyActivityView<RecyclerView>(R.id.rv_styles)

    private val viewModel by lazyActivityViewModel(ImageComicViewModel::class.java)

    private val styleAdapter =
        object : BaseQuickAdapter<ComicStyle, BaseViewHolder>(R.layout.item_comic_style) {

            // -1 means no row has been tapped yet; otherwise it holds the adapter position of the
            // last tapped row so that row can be redrawn when another is picked.
            private var selectedPosition = -1

            private fun onStyleClicked(style: ComicStyle, helper: BaseViewHolder, view: View) {
                // Drops rapid repeat taps before any style is applied.
                if (ClickGuard.isFastClick()) return
                applyStyle(style)
                // Both the old and new rows are redrawn, but convert draws the mask from the view
                // model's selected style, not from selectedPosition.
                if (selectedPosition >= 0) notifyItemChanged(selectedPosition)
                selectedPosition = helper.adapterPosition
                notifyItemChanged(helper.adapterPosition)
            }

            override fun convert(helper: BaseViewHolder, item: ComicStyle?) {
                if (item == null) return
                // A null name shows as blank text.
                helper.setText(R.id.tv_style_name, item.name.orEmpty())
                val icon = helper.getView<ImageView>(R.id.iv_style)
                val mask = helper.getView<ImageView>(R.id.iv_style_bg_mask)
                // The same drawable serves as placeholder and error image.
                ImageLoader2.loadWithError(
                    AppContext.getContext(),
                    icon,
                    item.icon,
                    R.drawable.shape_fdfdfe_bg,
                    R.drawable.shape_fdfdfe_bg, false
                )
                // The mask marks the style currently selected in the view model
                val selected = viewModel.getSelectedStyleOrNull()
                mask.visibility =
                    if (selected != null && item.id == selected.id) View.VISIBLE else View.GONE
                // The listener is set again on every bind so it captures this row's item and
                // holder.
                helper.getView<View>(R.id.vg_item_root)
                    ?.setOnClickListener { view -> onStyleClicked(item, helper, view) }
            }

        }

    private fun applyStyle(style: ComicStyle) {
        viewModel.selectStyle(this, style)
    }

    private fun showComicView() {
        ivImageComic.visibility = View.VISIBLE
        ivImageOrigin.visibility = View.GONE
    }

    private fun showOriginView() {
        ivImageComic.visibility = View.GONE
        ivImageOrigin.visibility = View.VISIBLE
    }

    /**
     * The decision rests on the styled view's visibility: after a result calls showComicView, the
     * first tap shows the original and the next tap shows the styled image again.
     */
    private fun toggleView() {
        if (ivImageComic.visibility == View.VISIBLE) {
            showOriginView()
        } else {
            showComicView()
        }
    }

    private fun initViews() {
        tvTitle.text = featureTitle
        ivBack.setOnClickListener(this)
        ivCompareSwitch.setOnClickListener(this)
        // Save and compare stay disabled until the result observer sees a successful result.
        tvTopSave.disableWithAlpha()
        ivCompareSwitch.disableWithAlpha()
        ImageLoader2.load(
            AppContext.getContext(),
            ivImageOrigin,
            imagePath,
            R.drawable.shape_fdfdfe_bg,
            false
        )
        rvStyles.run {
            layoutManager = LinearLayoutManager(AppContext.getContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = (styleAdapter)
        }

        injectShareButton(tvTopSave, false)
    }

    private fun initViewModel() {
        viewModel.loading.observe(this) { toggleLoadingOnUiThread(it) }
        // A path can arrive even when hasResult is false; the styled view is still shown and
        // loaded, but save and compare stay disabled, and a failed load shows a toast.
        viewModel.getResultLiveData().observe(this) { path ->
            val isSuccess = viewModel.hasResult()
            tvTopSave.setEnabledWithAlpha(isSuccess)
            ivCompareSwitch.setEnabledWithAlpha(isSuccess)
            showComicView()
            ImageLoader2.loadWithListener(
                AppContext.getContext(),
                ivImageComic,
                path,
                R.drawable.shape_fdfdfe_bg,
                R.drawable.shape_fdfdfe_bg,
                ImageLoadToastListener()
            )
            if (isSuccess && !shareEventSent) {
                sendShareShowEvent()
                shareEventSent = true
            }
        }

        // Replaces the adapter's list with the styles just emitted.
        viewModel.getStylesLiveData().observe(this) { styles -> styleAdapter.setNewData(styles) }
        viewModel.setSource(featureEntryData, imagePath)
    }

    /**
     * The system back key and the back icon both open the exit dialog instead of finishing
     * directly.
     */
    override fun onBackPressed() {
        viewModel.showFeatureExitDialog(this, featureTitle)
    }

    override fun doShare() {
        viewModel.checkAndSave(this)
    }

    override fun getTabType(): String? = featureEntryData?.tabType

    override fun getStatisticsType(): String? = featureEntryData?.statisticsType

    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick()) return
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.iv_compare_switch -> toggleView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.applyStatusBarStyle(this, false)
        setContentView(R.layout.activity_image_comic)
        // This runs after setContentView because the lazily found title view exists only once the
        // layout is inflated.
        DeviceExtraProvider.adjustForStatusBar(vgTitle)
        initViewModel()
        initViews()
    }

}
