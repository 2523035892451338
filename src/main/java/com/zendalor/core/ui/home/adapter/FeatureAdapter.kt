/*
 * Renders the home tab's feature list from a HomeInfoEntity in a RecyclerView. updateFeatures
 * replaces the item list with the entity's features grouped by style. getItemViewType reads each
 * item's own view type, and onCreateViewHolder maps that number to one of three layouts and
 * holders. Each holder is given the activity and the "home" tab type before it binds.
 */
package com.zendalor.core.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.idphoto.data.FeatureGroupData
import data.ViewTypeItem
import app.idphoto.data.groupByStyle
import com.zendalor.R
import com.zendalor.core.bean.HomeInfoEntity
import com.zendalor.core.ui.home.viewholder.GridBigViewHolder
import com.zendalor.core.ui.home.viewholder.IViewHolder
import com.zendalor.core.ui.home.viewholder.NormalViewHolder
import com.zendalor.core.ui.home.viewholder.TwoGridViewHolder

class FeatureAdapter(private val activity: FragmentActivity) :
    RecyclerView.Adapter<IViewHolder>() {

    /**
     * Holds mixed item kinds. Only ViewTypeItem and FeatureGroupData carry a view type; anything
     * else falls back to type 1.
     */
    private val items = ArrayList<Any>()

    /**
     * A null or invalid entity leaves the previous items in place. No change notification is sent
     * here, so the caller must refresh the view, as HomeFragment.refreshHomeInfo does.
     */
    fun updateFeatures(entity: HomeInfoEntity?) {
        if (entity?.valid() == true) {
            items.clear()
            items.addAll(entity.getFeatures().groupByStyle(entity.isUseLocal))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions and unknown item kinds both yield 1, which onCreateViewHolder
        // sends to the normal-item layout.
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
        // Type 3 gets the big grid and 7 the two-column grid. Every other value, including the
        // fallback 1, gets the normal row.
        when (viewType) {
            3 -> {
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_feature_grid_big, parent, false)
                holder = GridBigViewHolder(view)
            }
            7 -> {
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_feature_two_grid, parent, false)
                holder = TwoGridViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_normal_item, parent, false)
                holder = NormalViewHolder(view)
            }
        }
        holder.activity = activity
        holder.tabType = "home"
        return holder
    }
}
