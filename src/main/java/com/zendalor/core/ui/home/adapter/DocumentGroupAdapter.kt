/*
 * Binds document groups to rows showing an icon, the count, and the name, which falls back to "其他"
 * when null. A tap on the row root goes to GroupCallback in both modes. In selection mode, a
 * checkbox replaces the arrow and count and toggles the group's selected flag before calling
 * notifySelectCallback.
 */
package com.zendalor.core.ui.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R

import app.idphoto.data.DocumentGroup
import app.util.ClickGuard

class DocumentGroupAdapter : SelectableAdapter<DocumentGroup, BaseViewHolder>(R.layout.item_document_group) {

    private var callback: GroupCallback? = null

    override fun convert(helper: BaseViewHolder, item: DocumentGroup?) {
        if (item == null) return
        helper.setOnClickListener(R.id.vg_root, View.OnClickListener {
            if (ClickGuard.isFastClick()) return@OnClickListener
            callback?.onItemClicked(item)
        })
        helper.setImageResource(R.id.iv_icon, item.getIconResId())
        helper.setText(R.id.tv_name, item.getName() ?: "其他")
        helper.setText(R.id.tv_count, item.getCount().toString())

        val ivArrow = helper.getView<ImageView?>(R.id.iv_arrow)
        val tvCount = helper.getView<TextView?>(R.id.tv_count)
        val ivSelect = helper.getView<ImageView?>(R.id.iv_select)
        // All mode-dependent visibility is set only when the layout has iv_select; without it, the
        // arrow and count keep their layout defaults.
        if (ivSelect != null) {
            if (isSelectionEnabled()) {
                ivSelect.setVisibility(View.VISIBLE)
                ivArrow?.setVisibility(View.GONE)
                tvCount?.setVisibility(View.GONE)
                ivSelect.setSelected(item.selected)
                ivSelect.setOnClickListener {
                    if (ClickGuard.isFastClick()) return@setOnClickListener
                    // The group's own flag is flipped, so the next bind restores the checkbox
                    // state from the model.
                    item.selected = !item.selected
                    ivSelect.isSelected = item.selected
                    notifySelectCallback()
                }
            } else {
                ivSelect.setVisibility(View.GONE)
                ivArrow?.setVisibility(View.VISIBLE)
                tvCount?.setVisibility(View.VISIBLE)
            }
        }
    }

    fun setCallback(callback: GroupCallback?) {
        this.callback = callback
    }

    fun setData(list: List<DocumentGroup>?) {
        this.setNewData(list)
    }

    interface GroupCallback {
        fun onItemClicked(group: DocumentGroup)
    }
}
