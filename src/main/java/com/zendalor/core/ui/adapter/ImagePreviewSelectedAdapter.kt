/*
 * Shows a strip of selected images where the one in selectedImage is highlighted by a selected
 * state on the image and a visible mask. The remove button passes the item to the caller.
 */
package com.zendalor.core.ui.adapter

import android.view.View
import android.widget.ImageView
import app.debug.SizedFilePickData
import app.util.ClickGuard
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R

class ImagePreviewSelectedAdapter(private val removeListener: (SizedFilePickData) -> Unit) :
    BaseQuickAdapter<SizedFilePickData, BaseViewHolder>(R.layout.item_image_preview_selected) {

    /**
     * Unlike the other selection setters, this one redraws on every assignment, even when the
     * value is unchanged. Null highlights no row.
     */
    var selectedImage: SizedFilePickData? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: SizedFilePickData?) {
        item ?: return
        helper.getView<ImageView>(R.id.iv_image)?.apply {
            item.show(this)
            isSelected = item == selectedImage
        }
        helper.getView<ImageView>(R.id.iv_select_mask)?.apply {
            visibility = if (item == selectedImage) View.VISIBLE else View.GONE
        }

        // 删除图片
        helper.getView<ImageView>(R.id.iv_remove)?.apply {
            setOnClickListener {
                if (ClickGuard.isFastClick()) return@setOnClickListener
                // All rows are rebound once the listener returns.
                removeListener.invoke(item)
                notifyDataSetChanged()
            }
        }
    }
}
