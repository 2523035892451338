/*
 * Lists the images queued for conversion with their original file size, their original pixel size
 * and the pixel size they would have at the current quality. The display flags and the quality are
 * shared by the whole adapter, and changing either redraws every row. The remove button hands the
 * item to the caller's listener.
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
import com.zendalor.core.ui.viewmodel.ImageConvertViewModel
import com.lib.base.util.FileUtils
import app.util.AppContext

class ImageConvertAdapter(private val removeListener: (SizedFilePickData) -> Unit) :
    BaseQuickAdapter<SizedFilePickData, BaseViewHolder>(R.layout.item_image_convert) {

    /**
     * These flags decide which of the three size lines convert shows, and setShowFlags sets them
     * together.
     */
    private var showOriginLength = true
    private var showOriginSize = true
    private var showModifiedSize = true

    var quality: Int = 100
        set(value) {
            // Clamps into 1..100, so 0 or -5 become 1, 150 becomes 100 and 60 stays 60. Every
            // assignment redraws, even when the value is unchanged.
            field = when {
                value <= 0 -> 1
                value > 100 -> 100
                else -> value
            }
            notifyDataSetChanged()
        }

    fun setShowFlags(
        showOriginLength: Boolean = true,
        showOriginSize: Boolean = true,
        showModifiedSize: Boolean = true
    ) {
        this.showOriginLength = showOriginLength
        this.showOriginSize = showOriginSize
        this.showModifiedSize = showModifiedSize
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: SizedFilePickData?) {
        item ?: return
        val ctx = AppContext.get()
        helper.getView<ImageView>(R.id.iv_image)?.apply {
            item.show(this)
        }
        helper.getView<TextView>(R.id.tv_origin_length)?.apply {
            visibility = if (showOriginLength) {
                FileUtils.formatFileSize(item.fileSize).run {
                    // Uses the number and unit pair from formatFileSize and drops any fraction, so
                    // 1.8 with unit MB reads 1MB.
                    text = ctx.getString(R.string.origin_length, "${first.toInt()}$second")
                }
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        helper.getView<TextView>(R.id.tv_origin_wh)?.apply {
            visibility = if (showOriginSize) {
                text = ctx.getString(R.string.origin_size, item.width, item.height)
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        helper.getView<TextView>(R.id.tv_after_wh)?.apply {
            visibility = if (showModifiedSize) {
                // Both target dimensions come from ImageConvertViewModel.scaleSize with the
                // current quality, which is why setting quality redraws the list.
                text = ctx.getString(
                    R.string.modified_size,
                    ImageConvertViewModel.scaleSize(item.width, quality),
                    ImageConvertViewModel.scaleSize(item.height, quality)
                )
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        helper.getView<ImageView>(R.id.iv_remove)?.apply {
            setOnClickListener {
                // Rapid repeat taps that ClickGuard flags are ignored, and after the listener runs
                // every row is rebound.
                if (ClickGuard.isFastClick()) return@setOnClickListener
                removeListener.invoke(item)
                notifyDataSetChanged()
            }
        }
    }
}
