/*
 * Lists image folders with a cover thumbnail, the folder's name and its image count, and forwards
 * taps to the caller together with the row's position.
 */
package com.zendalor.core.ui.adapter

import android.view.View
import android.widget.ImageView
import app.idphoto.data.FolderData
import app.util.ClickGuard
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import app.util.AppContext
import image.ImageLoader2

class ImageFolderAdapter(val itemClickListener: (FolderData, Int) -> Unit) :
    BaseQuickAdapter<FolderData, BaseViewHolder>(R.layout.item_image_folder) {

    override fun convert(helper: BaseViewHolder, item: FolderData?) {
        item ?: return

        helper.getView<ImageView>(R.id.iv_cover)?.let {
            // Shows the shape drawable as the placeholder while the cover loads.
            ImageLoader2.loadImage(AppContext.get(), it, item.getCover(), R.drawable.shape_fdfdfe_bg, false)
        }

        helper.setText(R.id.tv_folder_name, FolderData.extractFileName(item.getFolder()))
        helper.setText(R.id.tv_num_in_folder, item.getCount().toString())
        // folder 点击
        helper.getView<View>(R.id.vg_item_root)?.setOnClickListener {
            if (ClickGuard.isFastClick()) return@setOnClickListener
            // The position is read when the row is tapped, not when it is bound. Taps that
            // ClickGuard marks as too fast are dropped.
            itemClickListener.invoke(item, helper.adapterPosition)
        }
    }
}
