/*
 * Builds the tool tab list: an optional VIP entry row followed by feature groups grouped by
 * category from a ToolInfoEntity. Every update rebuilds the list from scratch. getItemViewType
 * reads each item's own type, so the VIP entry (type 6) gets its own holder and every other type
 * gets the four-grid-with-title layout. Each holder is tagged with the "tool" tab type.
 */
package com.zendalor.core.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ad.BannerHelper
import app.idphoto.data.FeatureGroupData
import data.ViewTypeItem
import data.VipEntryItem
import app.idphoto.data.groupByCategory
import com.zendalor.R
import com.zendalor.core.bean.HomeInfoEntity
import com.zendalor.core.bean.ToolInfoEntity
import com.zendalor.core.ui.home.viewholder.FourGridWithTitleViewHolder
import com.zendalor.core.ui.home.viewholder.IViewHolder
import com.zendalor.core.ui.home.viewholder.VipEntryViewHolder

class ToolAdapter(private val activity: FragmentActivity) :
    RecyclerView.Adapter<IViewHolder>() {

    private val items = ArrayList<Any>()
    /**
     * Index of the VIP entry in items. It is only written when that entry is added, so it keeps
     * its last value when the user is VIP.
     */
    var toolPosition = -1
        private set

    /**
     * The VIP entry goes first. For example, a non-VIP user with three category groups gets four
     * rows, and toolPosition is 0. Local grouping is used only when homeInfo is non-null and its
     * isUseLocal is true. As in the home adapter, no change notification is sent.
     */
    fun updateTools(homeInfo: HomeInfoEntity?, entity: ToolInfoEntity?) {
        items.clear()
        addVipEntry()
        if (entity?.valid() == true) {
            val features = entity.getFeatures()
            val groups = features?.groupByCategory(homeInfo?.isUseLocal == true)
            if (!groups.isNullOrEmpty()) {
                items.addAll(groups)
            }
        }
    }

    /**
     * VIP users get no entry. Calling this again after the groups are added appends another entry
     * at the end and moves toolPosition there.
     */
    fun addVipEntry() {
        if (BannerHelper.isVipUser()) {
            return
        }
        val vipClasp = VipEntryItem().apply {
            viewType = 6
        }
        items.add(vipClasp)
        toolPosition = items.size - 1
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position in 0 until items.size) {
            val item = items[position]
            when (item) {
                is ViewTypeItem -> item.viewType
                is FeatureGroupData -> item.itemType
                else -> 1
            }
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        if (position in 0 until items.size) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        val holder: IViewHolder
        // Only type 6 has its own layout. Every other view type, including the fallback 1, is
        // shown as a four-grid group with a title.
        if (viewType == 6) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.layout_vip_entry, parent, false)
            holder = VipEntryViewHolder(view)
        } else {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.layout_feature_four_grid_with_title, parent, false)
            holder = FourGridWithTitleViewHolder(view)
        }
        holder.activity = activity
        holder.tabType = "tool"
        return holder
    }
}
