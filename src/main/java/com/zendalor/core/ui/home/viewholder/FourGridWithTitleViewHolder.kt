/*
 * Shows a feature group as a category heading above a four-column grid of icon-and-title tiles.
 * bind accepts only FeatureGroupData and takes the heading from the group's first feature. It then
 * installs a new GridLayoutManager and a BaseQuickAdapter over the whole feature list. The adapter
 * hands each non-null tile to bindItem together with the group's isResourceUsed flag, which picks
 * bundled resource icons over URL loading.
 */
package com.zendalor.core.ui.home.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.idphoto.data.FeatureGroupData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.bean.FeaturesInfoEntity
import app.util.AppContext
import image.ImageLoader2

class FourGridWithTitleViewHolder(itemView: View) : IViewHolder(itemView) {

    override fun bind(data: Any?) {
        when (data) {
            is FeatureGroupData -> {
                // Both the heading and the adapter are cleared, so a recycled item shows no
                // leftover category or tiles from an earlier group.
                if (data.features.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_category).text = ""
                    itemView.findViewById<RecyclerView>(R.id.rv_items).adapter = null
                    return
                }
                val tv_category = itemView.findViewById<TextView>(R.id.tv_category)
                // Only the first feature's category is read; later features' categories are
                // ignored, and a null category gives a blank heading.
                tv_category.text = data.features[0].category ?: ""

                val rv = itemView.findViewById<RecyclerView>(R.id.rv_items)
                // Four columns; for example, nine features give rows of 4, 4 and 1.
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
        // Icons follow the same rule as the grid without a heading: resId in resource mode, else
        // ImageLoader2 for any non-null icon string, else the default tool drawable.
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
        // The listener is replaced on every bind, so a recycled tile always clicks through with
        // its current entity.
        vg_item_root.setOnClickListener {
            clickItem(entity, resourceUsed)
        }
    }

}
