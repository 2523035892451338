/*
 * Shows the images of one stored record either as a two-column grid or as a swipeable pager,
 * chosen from the "mode" extra and the number of images. onCreate reads the intent extras first,
 * then attaches LiveData observers to the view model and starts a load, and onResume loads the
 * record again. The record observer fills the editable title, or closes the screen when the record
 * is null. The file-list observer sends the images to grid or sliding display. Tapping a grid cell
 * relaunches this screen in sliding mode at that image, and sharing uses the pager's current page.
 */
package com.zendalor.core.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.func.SharablePage
import com.zendalor.core.ui.adapter.ImagePageAdapter
import com.zendalor.core.ui.viewmodel.ImageDetailsViewModel
import com.zendalor.core.ui.widget.EditableTitle
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel
import app.debug.SizedFilePickData
import app.toast.ToastUtils
import app.util.ClickGuard
import app.util.DeviceExtraProvider
import ad.ActivityLauncher
import app.util.AppContext
import java.util.Locale

class ImageDetailsActivity : ImmersiveActivity(), View.OnClickListener, SharablePage {

    companion object {
        const val MODE_SLIDING = "sliding"
        const val MODE_GRID = "grid"
    }

    /**
     * Stays -1 when the intent has no "resultId" extra, and is passed unchanged to loadRecord.
     */
    private var resultId: Long = -1
    private var tabType: String? = null
    private var mode: String? = null
    /**
     * Index of the image to open in sliding mode, or -1 when absent. Only values above 0 move the
     * pager, because page 0 is already shown after the adapter is set.
     */
    private var position: Int = -1
    /**
     * Kept in a field so the same instance can be unregistered when images are shown again and in
     * onDestroy.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    private val vgRoot: View by lazyActivityView(R.id.vg_root)
    private val editableTitle: EditableTitle by lazyActivityView(R.id.editable_title)
    private val imagesSlidingContainer: View by lazyActivityView(R.id.inc_images_sliding)
    private val vpImagesSliding: ViewPager2 by lazyActivityView(R.id.vp_images_sliding)
    private val tvImageIndex: TextView by lazyActivityView(R.id.tv_image_index)
    private val tvImageFormat: TextView by lazyActivityView(R.id.tv_image_format)
    private val tvImageSize: TextView by lazyActivityView(R.id.tv_image_size)
    private val rvImagesGrid: RecyclerView by lazyActivityView(R.id.rv_images_grid)
    private val tvPositiveButton: TextView by lazyActivityView(R.id.tv_positive_button)

    private val viewModel: ImageDetailsViewModel by lazyActivityViewModel(
        ImageDetailsViewModel::class.java
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = false
        observeKeyboard = true
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.setLightStatusBar(this, false)
        setContentView(R.layout.activity_image_details)
        DeviceExtraProvider.applyWindowInsets(editableTitle)
        // readIntentExtras must run before initViewModel, because initViewModel calls loadRecord
        // with resultId.
        readIntentExtras()
        initViewModel()
        initViews()
    }

    override fun onKeyboardVisibilityChanged(visible: Boolean) {
        super.onKeyboardVisibilityChanged(visible)
        // Hiding the keyboard commits any pending title edit, the same as tapping the root view.
        if (!visible) {
            editableTitle.confirmEdit()
        }
    }

    override fun onDestroy() {
        pageChangeCallback?.let { vpImagesSliding.unregisterOnPageChangeCallback(it) }
        super.onDestroy()
    }

    private fun readIntentExtras() {
        val intent = intent ?: return
        resultId = intent.getLongExtra("resultId", -1)
        tabType = intent.getStringExtra("tabType")
        mode = intent.getStringExtra("mode")
        position = intent.getIntExtra("position", -1)
    }

    override fun onResume() {
        super.onResume()
        // On a first start this is a second loadRecord call, after the one in initViewModel.
        viewModel.loadRecord(resultId)
    }

    private fun initViews() {
        editableTitle.onTitleChangedListener = object : EditableTitle.OnTitleChangedListener {
            override fun onTitleChanged(newTitle: String) {
                viewModel.renameRecord(newTitle)
            }
        }
        tvPositiveButton.setText(getString(R.string.save_btn))
        tvPositiveButton.isEnabled = true
        vgRoot.setOnClickListener(this)
        injectShareButton(tvPositiveButton)
    }

    private fun initViewModel() {
        // A null record counts as a data error: a toast is shown and the screen closes.
        viewModel.recordLiveData.observe(this) { entity ->
            if (entity == null) {
                ToastUtils.showShortToastRes(R.string.tip_data_exception)
                finish()
                return@observe
            }
            editableTitle.title = entity.title ?: ""
        }
        viewModel.fileListLiveData.observe(this) { fileList ->
            val images = fileList ?: return@observe
            showImages(images)
        }
        viewModel.loadRecord(resultId)
    }

    private fun showImages(images: List<SizedFilePickData>) {
        if (images.isEmpty()) return
        // With 3 images and no mode, the grid is used. With 3 images and mode "sliding", or with a
        // single image in any mode, the pager is used.
        if (images.size > 1 && mode != MODE_SLIDING) {
            showGridMode(images)
        } else {
            showSlidingMode(images)
        }
    }

    private fun showGridMode(images: List<SizedFilePickData>) {
        imagesSlidingContainer.visibility = View.GONE
        rvImagesGrid.visibility = View.VISIBLE
        rvImagesGrid.layoutManager = GridLayoutManager(AppContext.getContext(), 2)
        rvImagesGrid.adapter = object :
            BaseQuickAdapter<SizedFilePickData, BaseViewHolder>(R.layout.item_image_details, images) {

            override fun convert(helper: BaseViewHolder, item: SizedFilePickData?) {
                item ?: return
                val ivImage = helper.getView<View>(R.id.iv_image)
                item.show(ivImage as ImageView)
                // The label is the 1-based position, zero-padded below 10: position 0 shows "01"
                // and position 11 shows "12".
                val index = helper.adapterPosition + 1
                helper.setText(R.id.tv_index, if (index < 10) "0$index" else index.toString())
                helper.getView<View>(R.id.vg_item_root)?.setOnClickListener {
                    if (ClickGuard.isFastClick()) {
                        return@setOnClickListener
                    }
                    // Opens the same record in sliding mode at the tapped image
                    viewModel.recordLiveData.value?.let { record ->
                        ActivityLauncher.openImageDetails(
                            record,
                            tabType,
                            MODE_SLIDING,
                            helper.adapterPosition
                        )
                    }
                }
            }
        }
    }

    private fun showSlidingMode(images: List<SizedFilePickData>) {
        imagesSlidingContainer.visibility = View.VISIBLE
        rvImagesGrid.visibility = View.GONE
        // Each list emission replaces the previous callback, so callbacks do not pile up, each
        // holding an older images list.
        pageChangeCallback?.let { vpImagesSliding.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(page: Int) {
                super.onPageSelected(page)
                // The callback captures this call's images list, so the page index is looked up in
                // the list the current adapter was built from.
                updatePageInfo(page, images.size, images[page])
            }
        }
        vpImagesSliding.registerOnPageChangeCallback(pageChangeCallback!!)
        vpImagesSliding.adapter = ImagePageAdapter(images)

        // Labels are filled for page 0 straight away. When position is, for example, 2 of 5,
        // setCurrentItem then selects that page, and the callback relabels it "3/5".
        updatePageInfo(0, images.size, images[0])
        if (position > 0) {
            vpImagesSliding.setCurrentItem(position, false)
        }
    }

    private fun updatePageInfo(index: Int, count: Int, image: SizedFilePickData) {
        // The counter is hidden for a single image. Index 0 of 4 shows "1/4".
        tvImageIndex.visibility = if (count > 1) {
            tvImageIndex.text = "${index + 1}/$count"
            View.VISIBLE
        } else {
            View.GONE
        }

        // The format is upper-cased with Locale.ROOT, so the text does not change with the device
        // language.
        val format = FileUtils.getFileFormat(image.filePath).uppercase(Locale.ROOT)
        tvImageFormat.text = getString(R.string.file_format_is, format)

        val sizePair = FileUtils.formatFileSize(image.fileSize)
        // The numeric part is truncated with toInt before the unit is appended, so a pair of 1.8
        // and "MB" shows as "1MB".
        tvImageSize.text = getString(R.string.file_size_is, "" + sizePair.first.toInt() + sizePair.second)
    }

    override fun getTabType(): String? {
        return tabType
    }

    override fun getStatisticsType(): String? {
        // Returns null while no record has been loaded.
        return viewModel.currentRecord?.statisticsType
    }

    override fun injectShareButton(view: View?, notifySelected: Boolean) {
        super.injectShareButton(view, notifySelected)
    }

    override fun sendShareClickEvent() {
        super.sendShareClickEvent()
    }

    override fun sendShareShowEvent() {
        super.sendShareShowEvent()
    }

    override fun doShare() {
        // The pager's current page is the index passed to openFileChooser.
        val currentIndex = vpImagesSliding.currentItem
        viewModel.openFileChooser(this, currentTab = currentIndex)
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped before the click is dispatched.
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.vg_root -> editableTitle.confirmEdit()
        }
    }


}
