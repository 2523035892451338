/*
 * Shows a feature group as a four-column grid of icon-and-title tiles nested inside one home list
 * item. bind accepts only FeatureGroupData. It installs a new GridLayoutManager and an anonymous
 * BaseQuickAdapter over the group's feature list. The adapter passes each tile to bindItem along
 * with the group's isResourceUsed flag, which decides whether icons come from bundled resource ids
 * or are loaded from URLs.
 */
package com.zendalor.core.ui.home.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.idphoto.data.FeatureGroupData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.bean.FeaturesInfoEntity
import app.util.AppContext
import image.ImageLoader2

class FourGridViewHolder(itemView: View) : IViewHolder(itemView) {

    override fun bind(data: Any?) {
        when (data) {
            is FeatureGroupData -> {
                // A null or empty feature list clears the grid's adapter and returns.
                if (data.features.isNullOrEmpty()) {
                    itemView.findViewById<RecyclerView>(R.id.rv_items).adapter = null
                    return
                }
                val rv = itemView.findViewById<RecyclerView>(R.id.rv_items)
                // Four spans per row, so six features lay out as a full row of four and a second
                // row of two. A new manager and adapter replace the old ones on every bind.
                rv.layoutManager = GridLayoutManager(activity, 4)
                rv.adapter =
                    object : BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>(
                        R.layout.item_feature_top_icon_bottom_text,
                        data.features
                    ) {
                        override fun convert(helper: BaseViewHolder, entity: FeaturesInfoEntity?) {
                            entity ?: return
                            bindItem(helper, entity, data.isResourceUsed())
                        }
                    }
            }
        }
    }

    fun bindItem(helper: BaseViewHolder, entity: FeaturesInfoEntity, resourceUsed: Boolean) {
        helper.setText(R.id.tv_title, entity.title ?: "")
        val iconView = helper.getView<ImageView>(R.id.iv_icon)
        // Resource mode shows entity.resId directly. Otherwise any non-null icon string, empty
        // included, goes to ImageLoader2 with the default tool drawable in both drawable
        // arguments, and a null icon shows that drawable directly.
        if (resourceUsed) {
            iconView.setImageResource(entity.resId)
        } else {
            if (entity.icon != null) {
                ImageLoader2.loadImage(
                    AppContext.getContext(),
                    iconView,
                    entity.icon,
                    R.drawable.home_tools_default,
                    R.drawable.home_tools_default,
                    false
                )
            } else {
                iconView.setImageResource(R.drawable.home_tools_default)
            }
        }
        val vg_item_root = helper.getView<View>(R.id.vg_item_root)
        // Setting the listener on each bind replaces the one left by the tile's previous entity,
        // so a recycled tile reports the entity it now shows.
        vg_item_root.setOnClickListener {
            clickItem(entity, resourceUsed)
        }
    }

}
