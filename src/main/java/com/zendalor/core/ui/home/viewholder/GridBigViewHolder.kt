/*
 * Lays out the first three features of a group as one large card on the left and two smaller cards
 * stacked on the right. bind gives feature 0 to the left card, the only one with a description,
 * feature 1 to the right top and feature 2 to the right bottom, and hides right cards that have no
 * feature. Features past index 2 are not shown. For each card, bindSlot picks bindNormal for a
 * full card or bindHidden for a picture-only card. Both draw the background with a fallback
 * drawable chosen by getCardResId from the card's position.
 */
package com.zendalor.core.ui.home.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.idphoto.data.FeatureGroupData
import com.zendalor.R
import com.zendalor.core.bean.FeaturesInfoEntity
import app.util.AppContext
import image.ImageLoader2

class GridBigViewHolder(itemView: View) : IViewHolder(itemView) {

    override fun bind(data_: Any?) {
        when (data_) {
            is FeatureGroupData -> {
                val vgLeft = itemView.findViewById<View>(R.id.vg_left)
                val vgRightTop = itemView.findViewById<View>(R.id.vg_right_top)
                val vgRightBottom = itemView.findViewById<View>(R.id.vg_right_bottom)
                val features = data_.features
                // All three cards are hidden because a recycled item may still show cards from an
                // earlier group.
                if (features.isNullOrEmpty()) {
                    vgLeft.visibility = View.GONE
                    vgRightTop.visibility = View.GONE
                    vgRightBottom.visibility = View.GONE
                    return
                }
                // Each card is set back to VISIBLE because an earlier bind may have hidden it.
                features.getOrNull(0)?.let { entity ->
                    vgLeft.visibility = View.VISIBLE
                    val ivBgLeft = vgLeft.findViewById<ImageView>(R.id.iv_bg_left)
                    val ivIconLeft = vgLeft.findViewById<ImageView>(R.id.iv_icon_left)
                    val tvTitleLeft = vgLeft.findViewById<TextView>(R.id.tv_title_left)
                    val tvDescLeft = vgLeft.findViewById<TextView>(R.id.tv_desc_left)
                    bindSlot(0, vgLeft, ivBgLeft, ivIconLeft, tvTitleLeft, tvDescLeft, entity, data_.isResourceUsed())
                }

                // With one feature both right cards are hidden; with two only the right-bottom
                // card is hidden.
                features.getOrNull(1)?.let { entity ->
                    vgRightTop.visibility = View.VISIBLE
                    val ivBgRightTop = vgRightTop.findViewById<ImageView>(R.id.iv_bg_right_top)
                    val ivIconRightTop = vgRightTop.findViewById<ImageView>(R.id.iv_icon_right_top)
                    val tvTitleRightTop = vgRightTop.findViewById<TextView>(R.id.tv_title_right_top)
                    bindSlot(1, vgRightTop, ivBgRightTop, ivIconRightTop, tvTitleRightTop, null, entity, data_.isResourceUsed())
                } ?: run { vgRightTop.visibility = View.GONE }

                features.getOrNull(2)?.let { entity ->
                    vgRightBottom.visibility = View.VISIBLE
                    val ivBgRightBottom = vgRightBottom.findViewById<ImageView>(R.id.iv_bg_right_bottom)
                    val ivIconRightBottom = vgRightBottom.findViewById<ImageView>(R.id.iv_icon_right_bottom)
                    val tvTitleRightBottom = vgRightBottom.findViewById<TextView>(R.id.tv_title_right_bottom)
                    bindSlot(2, vgRightBottom, ivBgRightBottom, ivIconRightBottom, tvTitleRightBottom, null, entity, data_.isResourceUsed())
                } ?: run { vgRightBottom.visibility = View.GONE }
            }
        }
    }

    fun bindSlot(
        idx: Int,
        parent: View,
        bg: ImageView,
        icon: ImageView,
        title: TextView,
        desc: TextView?,
        entity: FeaturesInfoEntity,
        resourceUsed: Boolean
    ) {
        // A card whose icon is null or empty but whose bgImage is set becomes picture-only. A card
        // with neither goes to bindNormal and shows the default icon over the fallback card. The
        // test reads the URL fields even when resourceUsed is true.
        if (TextUtils.isEmpty(entity.icon) && !TextUtils.isEmpty(entity.bgImage)) {
            bindHidden(idx, bg, icon, title, desc, entity, resourceUsed)
        } else {
            bindNormal(idx, bg, icon, title, desc, entity, resourceUsed)
        }
        // The whole card takes the click, and each bind replaces the listener left by the previous
        // entity.
        parent.setOnClickListener { clickItem(entity, resourceUsed) }
    }

    /**
     * Picks the fallback background by position: positions divisible by three get ic_card_1 and
     * others get ic_card_2. Slots 0, 1 and 2 therefore give the left card ic_card_1 and both right
     * cards ic_card_2.
     */
    @DrawableRes
    fun getCardResId(pos: Int): Int = if (pos % 3 == 0) R.drawable.ic_card_1 else R.drawable.ic_card_2

    /**
     * Draws a full card: background, title, optional description and icon.
     */
    fun bindNormal(
        idx: Int,
        bg: ImageView,
        icon: ImageView,
        title: TextView,
        desc: TextView?,
        entity: FeaturesInfoEntity,
        resourceUsed: Boolean
    ) {
        // Resource mode uses the bundled bgImageResId. Otherwise a non-null bgImage is loaded with
        // the position's card drawable in both drawable arguments, and a null one shows that card
        // drawable directly.
        if (resourceUsed) {
            bg.setImageResource(entity.bgImageResId)
        } else {
            val cardResId = getCardResId(idx)
            if (entity.bgImage != null) {
                ImageLoader2.loadImage(
                    AppContext.getContext(),
                    bg,
                    entity.bgImage,
                    cardResId,
                    cardResId,
                    false
                )
            } else {
                bg.setImageResource(cardResId)
            }
        }

        // These views are made visible again because bindHidden may have hidden them when the same
        // card was bound before.
        title.visibility = View.VISIBLE
        title.text = entity.title ?: ""
        desc?.let {
            it.visibility = View.VISIBLE
            it.text = entity.desc ?: ""
        }

        icon.visibility = View.VISIBLE
        if (resourceUsed) {
            icon.setImageResource(entity.resId)
        } else {
            // Unlike the background, an empty icon string is treated like null: the default tool
            // drawable is shown and the loader is not called.
            if (entity.icon.isNullOrEmpty()) {
                icon.setImageResource(R.drawable.home_tools_default)
            } else {
                ImageLoader2.loadImage(
                    AppContext.getContext(),
                    icon,
                    entity.icon,
                    R.drawable.home_tools_default,
                    R.drawable.home_tools_default,
                    false
                )
            }
        }
    }

    /**
     * Draws a picture-only card. The background is chosen exactly as in bindNormal, and the title,
     * description and icon are hidden so the picture alone fills the card.
     */
    fun bindHidden(
        idx: Int,
        bg: ImageView,
        icon: ImageView,
        title: TextView,
        desc: TextView?,
        entity: FeaturesInfoEntity,
        resourceUsed: Boolean
    ) {
        if (resourceUsed) {
            bg.setImageResource(entity.bgImageResId)
        } else {
            val cardResId = getCardResId(idx)
            if (entity.bgImage != null) {
                ImageLoader2.loadImage(
                    AppContext.getContext(),
                    bg,
                    entity.bgImage,
                    cardResId,
                    cardResId,
                    false
                )
            } else {
                bg.setImageResource(cardResId)
            }
        }

        title.visibility = View.GONE
        // desc is null for the two right cards, which have no description view.
        desc?.visibility = View.GONE
        icon.visibility = View.GONE
    }

}
