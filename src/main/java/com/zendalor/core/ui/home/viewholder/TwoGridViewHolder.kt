/*
 * Shows a feature group under a category heading as a two-column grid of tiles, each with a title,
 * description, icon and optional corner badge. bind clears the heading and adapter when the list
 * is null or empty. Otherwise it takes the heading from the first feature and installs a new
 * two-span GridLayoutManager and a BaseQuickAdapter on item_feature_two_grid. The adapter hands
 * each non-null tile to bindItem with the group's isResourceUsed flag.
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

class TwoGridViewHolder(itemView: View) : IViewHolder(itemView) {

    override fun bind(data: Any?) {
        when (data) {
            is FeatureGroupData -> {
                // Clearing both the heading and the adapter keeps a recycled item from showing an
                // earlier group's heading or tiles.
                if (data.features.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_category).text = ""
                    itemView.findViewById<RecyclerView>(R.id.rv_items).adapter = null
                    return
                }
                val tv_category = itemView.findViewById<TextView>(R.id.tv_category)
                tv_category.text = data.features[0].category ?: ""

                val rv = itemView.findViewById<RecyclerView>(R.id.rv_items)
                // Two spans, so five features lay out as rows of 2, 2 and 1.
                rv.layoutManager = GridLayoutManager(activity, 2)
                rv.adapter =
                    object : BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>(R.layout.item_feature_two_grid, data.features) {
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
        // A null description shows as blank text; the view is never hidden.
        helper.setText(R.id.tv_desc, entity.desc ?: "")
        val iconView = helper.getView<ImageView>(R.id.iv_icon)
        // Resource mode uses resId. Otherwise any non-null icon string goes to ImageLoader2 with
        // the default tool drawable as both fallbacks, and a null icon shows that drawable.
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

        val ivCorner = helper.getView<ImageView>(R.id.iv_corner)
        // getCornerResource turns the entity's corner value into a drawable id, and 0 is read as
        // no badge. Visibility is set on both branches so a recycled tile never keeps an old
        // badge.
        val cornerResId = getCornerResource(entity.corner)
        if (cornerResId == 0) {
            ivCorner.visibility = View.GONE
        } else {
            ivCorner.setImageResource(cornerResId)
            ivCorner.visibility = View.VISIBLE
        }

        val vgItemRoot = helper.getView<View>(R.id.vg_item_root)
        // Each bind replaces the listener, so a recycled tile clicks through with its current
        // entity.
        vgItemRoot.setOnClickListener {
            clickItem(entity, resourceUsed)
        }
    }

}
