/*
 * Shows the picked images as swipeable pages, with a strip of the selected images and an import
 * button. All state lives in the ImagePickViewModel obtained through activityViewModel, so
 * selection changes made here are shared with anything else using that view model. newInstance
 * stores the starting page in the arguments; onCreate reads it and initView opens the pager on it.
 * Page changes refresh the top select mark and the highlighted image in the strip. The observer on
 * the selected-images LiveData drives the strip's visibility, its contents and the import count.
 */
package com.zendalor.core.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.debug.SizedFilePickData
import app.util.ClickGuard
import app.util.DeviceExtraProvider
import app.util2.getOrNull
import app.util2.sizeOrZero
import com.zendalor.R
import com.zendalor.core.ui.adapter.ImagePageAdapter
import com.zendalor.core.ui.adapter.ImagePreviewSelectedAdapter
import com.zendalor.core.ui.viewmodel.ImagePickViewModel
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ktx.activityViewModel
import com.lib.base.util.ktx.lazyRootView
import app.util.AppContext

class ImagePreviewFragment : BaseFragment(), View.OnClickListener {

    companion object {

        /**
         * The "position" key must match the one read in onCreate.
         */
        fun newInstance(curPosition: Int): ImagePreviewFragment {
            return ImagePreviewFragment().also {
                val bundle = Bundle().apply {
                    putInt("position", curPosition)
                }
                it.arguments = bundle
            }
        }

    }

    private var position = 0

    /**
     * Every view is nullable and used through ?., so a missing view is skipped rather than
     * failing.
     */
    private val vgPreviewTitle: ViewGroup? by lazyRootView(R.id.vg_preview_title)
    private val ivBack: ImageView? by lazyRootView(R.id.iv_back)
    private val tvImport: TextView? by lazyRootView(R.id.tv_import)
    private val ivTopSelect: ImageView? by lazyRootView(R.id.iv_top_select)
    private val tvTopSelect: TextView? by lazyRootView(R.id.tv_top_select)

    private val vpImages: ViewPager2? by lazyRootView(R.id.vp_images)
    private val rvSelectedImages: RecyclerView? by lazyRootView(R.id.rv_selected_images)

    private val viewModel: ImagePickViewModel by activityViewModel(ImagePickViewModel::class.java)
    /**
     * Removing an item only updates the view model; the strip refreshes through the
     * selected-images observer in initView.
     */
    private val adapter = ImagePreviewSelectedAdapter {
        viewModel.removeSelected(it)
    }

    override fun getLayoutId(): Int = R.layout.fragment_image_preview

    override fun initView() {
        // 状态栏适配、Notch屏适配
        DeviceExtraProvider.setStatusBarLight(activity, true)
        DeviceExtraProvider.fitNotch(vgPreviewTitle)

        ivBack?.setOnClickListener(this)
        tvImport?.setOnClickListener(this)
        ivTopSelect?.setOnClickListener(this)
        tvTopSelect?.setOnClickListener(this)
        tvImport?.isSelected = true
        // Sets the label right away, before the first observer callback arrives.
        updateImportCount(viewModel.getSelectedCount())

        rvSelectedImages?.layoutManager = LinearLayoutManager(AppContext.get(), LinearLayoutManager.HORIZONTAL, false)
        rvSelectedImages?.adapter = adapter

        // The pager gets the list value at this moment; this fragment does not observe that
        // LiveData afterwards.
        vpImages?.adapter = ImagePageAdapter(viewModel.getPickedImagesLiveData().value)
        vpImages?.registerOnPageChangeCallback(imagePageChangeCallback)
        // Page 0 is already the pager's start, so only a later page needs a jump, done without
        // smooth scrolling.
        if (position > 0) {
            vpImages?.setCurrentItem(position, false)
        }

        viewModel.getSelectedImagesLiveData().observe(viewLifecycleOwner) { list ->
            rvSelectedImages?.visibility = if (list.sizeOrZero() > 0) View.VISIBLE else View.GONE
            adapter.setNewData(list)
            updateImportCount(list.sizeOrZero())
        }
    }

    private fun updateImportCount(count: Int) {
        // Formats import_several with the selected count and the maximum, e.g. 3 and 9; with 0
        // selected the button is also disabled.
        tvImport?.text = getString(R.string.import_several, count, viewModel.getMaxCount())
        tvImport?.isEnabled = count > 0
    }

    fun setTopSelected(isSelected: Boolean) {
        ivTopSelect?.isSelected = isSelected
    }

    private fun updateTopSelect(itemData: SizedFilePickData) {
        setTopSelected(viewModel.isSelected(itemData))
    }

    override fun onClick(v: View?) {
        if (ClickGuard.isFastClick()) {
            return
        }
        // The back icon only calls setLoading(false) here.
        when(v?.id) {
            R.id.iv_back -> {
                viewModel.setLoading(false)
            }
            R.id.tv_import -> {
                viewModel.importImages(activity)
            }
            // The icon and its label toggle the image on the current page, and toggleSelect's
            // result becomes the new mark state; an index outside the list does nothing.
            R.id.iv_top_select, R.id.tv_top_select -> {
                val images = viewModel.getPickedImagesLiveData().value
                vpImages?.also { pager ->
                    images.getOrNull(pager.currentItem)?.also {
                        setTopSelected(viewModel.toggleSelect(it))
                    }
                }
            }
        }
    }

    private val imagePageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            viewModel.getPickedImagesLiveData().value.getOrNull(position)?.also {
                updateTopSelect(it)
                // Tells the strip which image the pager is showing.
                adapter.selectedImage = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to page 0 when there are no arguments or no key.
        position = arguments?.getInt("position", 0) ?: 0
    }


    override fun onDestroyView() {
        // The callback is a field that outlives the view, so it is unregistered before the view is
        // torn down.
        vpImages?.unregisterOnPageChangeCallback(imagePageChangeCallback)
        super.onDestroyView()
    }

}
