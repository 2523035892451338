/*
 * Shows pickable images, each with a selection mark. The selection state is held by the
 * ImagePickViewModel that the supplied lambda returns, fetched fresh at each bind and each click.
 * Tapping the image reports it with its current position, while tapping the mark toggles its
 * selection in the view model.
 */
package com.zendalor.core.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.debug.SizedFilePickData
import app.util.ClickGuard
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.ui.viewmodel.ImagePickViewModel

class ImagePickAdapter(
    private val imageClickListener: (SizedFilePickData, Int) -> Unit,
    private val viewModelInvoke: () -> ImagePickViewModel
) :
    BaseQuickAdapter<SizedFilePickData, BaseViewHolder>(R.layout.item_image_pick) {

    override fun convert(helper: BaseViewHolder, data: SizedFilePickData?) {
        data ?: return
        // 图片
        helper.getView<ImageView>(R.id.iv_image)?.apply {
            data.show(this)
            setOnClickListener {
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                // The position is read at tap time rather than at bind time.
                imageClickListener.invoke(data, helper.adapterPosition)
            }
        }

        // 选中
        helper.getView<ImageView>(R.id.iv_select)?.apply {
            // The mark reflects the view model at bind time, and toggleSelect below does not
            // redraw the row itself.
            isSelected = viewModelInvoke.invoke().isSelected(data)
            setOnClickListener {
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                viewModelInvoke.invoke().toggleSelect(data)
            }
        }

        // 格式
        helper.getView<TextView>(R.id.tv_image_format)?.apply {
            val shouldShow = false
            visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
    }
}
