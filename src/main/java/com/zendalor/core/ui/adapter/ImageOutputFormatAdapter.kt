/*
 * Lists output format names and ticks the one equal to selectedFormat. A tap selects that format,
 * redraws the list and passes the name to the caller.
 */
package com.zendalor.core.ui.adapter

import android.view.View
import android.widget.ImageView
import app.util.ClickGuard
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R

class ImageOutputFormatAdapter(private val itemClickListener: (String) -> Unit) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_output_format) {
    /**
     * Null until set, so no row is ticked at first. Assigning the same value again skips the
     * redraw.
     */
    var selectedFormat: String? = null
        set(value) {
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun convert(helper: BaseViewHolder, item: String?) {
        item ?: return

        helper.setText(R.id.tv_name, item)
        helper.getView<ImageView>(R.id.iv_select_tag)?.visibility =
            if (item == selectedFormat) View.VISIBLE else View.GONE

        helper.getView<View>(R.id.vg_item_root)?.setOnClickListener {
            if (ClickGuard.isFastClick()) {
                return@setOnClickListener
            }
            // The selection changes before the listener runs, so the caller sees it already
            // applied.
            selectedFormat = item
            itemClickListener.invoke(item)
        }
    }
}
