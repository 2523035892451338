/*
 * Binds each picked file to a full-page image view and shows an unable-to-preview panel if loading
 * fails.
 */
package com.zendalor.core.ui.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.func.FilePickData
import com.lib.base.imageloader.ImageLoadListener

class ImagePageAdapter(list: List<FilePickData>?) :
    BaseQuickAdapter<FilePickData, BaseViewHolder>(R.layout.item_image_page, list) {

    override fun convert(helper: BaseViewHolder, data: FilePickData?) {
        data ?: return
        val unablePreviewView = helper.getView<View>(R.id.vg_unable_preview)
        val imageView = helper.getView<ImageView>(R.id.iv_image)
        // Reset on each bind because view holders are reused. Without it, a page that failed
        // earlier would keep the panel over a later image that loads fine.
        unablePreviewView.visibility = View.GONE
        data.show(imageView, object : ImageLoadListener {
            override fun onLoadFail() {
                unablePreviewView.visibility = View.VISIBLE
            }

            override fun onLoadSuccess(drawable: Drawable?) {}
        })
    }
}
