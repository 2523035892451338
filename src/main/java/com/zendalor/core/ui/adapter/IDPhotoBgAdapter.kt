/*
 * Shows the ID-photo background choices, each drawn from a resource id, and marks one as selected.
 * The selection lives in selectedItem. A row click updates it, which redraws all rows, and then
 * reports the item to the caller.
 */
package com.zendalor.core.ui.adapter

import android.view.View
import android.widget.ImageView
import app.idphoto.data.IdPhotoBgData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R

class IDPhotoBgAdapter(list: List<IdPhotoBgData>, private val itemClick: (IdPhotoBgData) -> Unit) :
    BaseQuickAdapter<IdPhotoBgData, BaseViewHolder>(R.layout.item_id_photo_bg, list) {

    /**
     * Starts on the first entry, or null when the list is empty, in which case no row is marked.
     */
    var selectedItem = list.getOrNull(0)
        set(value) {
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun convert(helper: BaseViewHolder, item: IdPhotoBgData?) {
        item ?: return
        helper.getView<ImageView>(R.id.iv_id_photo_bg)?.setImageResource(item.resId)
        helper.getView<ImageView>(R.id.iv_id_photo_bg_select)?.visibility =
            if (item == selectedItem) View.VISIBLE else View.GONE

        helper.getView<View>(R.id.vg_item_root)?.setOnClickListener {
            // Set before the callback so the caller already sees the new selection.
            selectedItem = item
            itemClick.invoke(item)
        }
    }
}
