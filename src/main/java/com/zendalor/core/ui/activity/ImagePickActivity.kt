/*
 * Implements the image picker screen. The router fills needResult, key_max and images, and the
 * screen turns key_max into maxCount. It sets up a three-column paged grid and passes all
 * selection state to ImagePickViewModel. onCreate builds the views first, then registers the
 * LiveData observers, and only then starts the view model. The selection updates the import
 * button. A boolean stream opens or closes a preview fragment in fl_frag_container, and Back
 * closes an open preview before it leaves the screen.
 */
package com.zendalor.core.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.zendalor.R
import com.zendalor.core.ui.adapter.ImagePickAdapter
import com.zendalor.core.ui.dialog.ImageFolderDialog
import com.zendalor.core.ui.fragment.ImagePreviewFragment
import com.zendalor.core.ui.viewmodel.ImagePickViewModel
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.lazyActivityViewModel

import app.idphoto.data.FolderData
import app.util.ClickGuard
import app.util.DeviceExtraProvider
import app.util2.sizeOrZero
import app.util2.toIntOrDefault

import app.util.AppContext

@Route(path = "/ar/activity/imagepick", name = "图片选择页面")
class ImagePickActivity : FeatureEntryActivity(), View.OnClickListener {

    //是否需要回传结果
    @Autowired(name = "needResult")
    @JvmField
    var needResult: Boolean = false

    @Autowired(name = "key_max")
    @JvmField
    var keyMax: String? = null//最大数量

    @Autowired(name = "images")
    @JvmField
    var images: String? = null

    private val vgTitle by lazyActivityView<ViewGroup>(R.id.vg_title)

    private val ivBack by lazyActivityView<ImageView>(R.id.iv_back)

    private val vgFolder by lazyActivityView<View>(R.id.vg_folder)

    private val tvFolder by lazyActivityView<TextView>(R.id.tv_folder)

    private val ivDownArrow by lazyActivityView<ImageView>(R.id.iv_down_arrow)

    private val tvPickHint by lazyActivityView<TextView>(R.id.tv_pick_hint)

    private val tvImport by lazyActivityView<TextView>(R.id.tv_import)

    private val rvImages by lazyActivityView<RecyclerView>(R.id.rv_images)

    private val flFragContainer by lazyActivityView<FrameLayout>(R.id.fl_frag_container)

    private val viewModel by lazyActivityViewModel(ImagePickViewModel::class.java)

    /**
     * The 9 is replaced in onCreate from keyMax before any text or button reads it.
     */
    private var maxCount = 9

    private var folderDialog: ImageFolderDialog? = null

    /**
     * The first lambda opens the preview at the tapped cell. The second passes the view model as a
     * lambda instead of reading the lazy property while this field is being set up.
     */
    private val adapter = ImagePickAdapter({ _, position ->
        showPreviewFragment(position)
    }, { viewModel })

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.setStatusBarMode(this, false)
        setContentView(R.layout.activity_image_pick)
        // vgTitle is first read here, after setContentView has inflated the layout that holds it.
        DeviceExtraProvider.fitStatusBar(vgTitle)

        //get max count
        this.maxCount = keyMax.toIntOrDefault(1)
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        ivBack.setOnClickListener(this)
        vgFolder.setOnClickListener(this)
        tvImport.setOnClickListener(this)

        // With maxCount 1 the hint asks for exactly 1 image. With maxCount 9 it asks for between 1
        // and 9.
        tvPickHint.text = if (maxCount == 1) getString(R.string.please_select_fix_num_images, maxCount)
        else getString(R.string.please_select_several_images, 1, maxCount)
        // The button starts as "0 of maxCount" and stays disabled until the selection observer
        // reports a count.
        updateImportButton(0)
        //images recyclerview
        rvImages.layoutManager = GridLayoutManager(AppContext.get(), 3)
        rvImages.adapter = adapter
        adapter.setEnableLoadMore(true)
        // An empty or null page ends paging for good. Otherwise the page is appended and marked
        // complete, so the next scroll to the end can ask for another page.
        adapter.setOnLoadMoreListener({
            viewModel.loadNextPage(this) { data ->
                if (data.isNullOrEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    adapter.addData(data)
                    adapter.loadMoreComplete()
                }
            }
        }, rvImages)
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this) { loading ->
            toggleLoadingOnUiThread(loading)
        }
        //初始化界面数据
        viewModel.getPickedImagesLiveData().observe(this) { pickedImages ->
            adapter.setNewData(pickedImages)
        }
        //初始化文件夹列表
        viewModel.getFoldersLiveData().observe(this) { folders ->
            folderDialog?.folders = folders
        }
        //为true时显示预览页面,否则关闭预览
        viewModel.getLoadingLiveData().observe(this) { id ->
            if (id) {
                // A true value opens the preview at position 0, and false removes it.
                showPreviewFragment(0)
            } else {
                closeImagePreview()
            }
        }

        //导入按钮
        viewModel.getSelectedImagesLiveData().observe(this) { data ->

            updateImportButton(data.sizeOrZero())
            // The whole grid is redrawn so every cell shows the new selection.
            adapter.notifyDataSetChanged()
        }
        // Runs after every observer is registered, so no value the view model posts here or in
        // loadImages is missed.
        viewModel.init(featureEntryData, maxCount, images, needResult)
        viewModel.loadImages(this)
    }

    private fun updateImportButton(size: Int) {
        // For example, 3 picked with maxCount 9 fills the string with 3 and 9. The button is
        // enabled only when at least one image is picked.
        tvImport.text = getString(R.string.import_several, size, maxCount)
        tvImport.isEnabled = size > 0
    }

    private fun showFolderDialog() {
        // The dialog is kept so later folder-list updates reach it. Choosing a folder reloads
        // images through selectFolder and shows that folder's name.
        folderDialog = ImageFolderDialog.show(this, viewModel.getFolders(), listener = {
            viewModel.selectFolder(this, it)
            tvFolder.text = FolderData.extractFileName(it.getFolder())
        }, dismissListener = {
            ivDownArrow.rotation = 0f
        })
        // The arrow points up while the dialog is open and is reset to 0 by dismissListener.
        ivDownArrow.rotation = 180f
    }

    private fun showPreviewFragment(position: Int) {
        // The "ImagePreview" tag must match the one closeImagePreview removes.
        addFragmentWithTag(
            R.id.fl_frag_container, ImagePreviewFragment.newInstance(position),
            "ImagePreview"
        )
    }

    private fun closeImagePreview() {
        removeFragmentByTag("ImagePreview")
        // Puts the status bar mode back to the setting used in onCreate.
        DeviceExtraProvider.setStatusBarMode(this, false)
    }

    override fun onBackPressed() {
        //当预览UI,则先关闭预览UI
        if (flFragContainer.childCount > 0) {
            closeImagePreview()
            return
        }

        // The canceled result is set before super.onBackPressed finishes the activity.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // Quick repeated taps on any of the three buttons are dropped.
        if (ClickGuard.isFastClick()) return
        when (v?.id) {
            R.id.iv_back -> finishSafely()
            R.id.vg_folder -> showFolderDialog()
            R.id.tv_import -> {
                viewModel.importImages(this)
            }
            else -> {}
        }
    }
}
