/*
 * Shows a list of image files with multi-select, keyed by adapter position. The init block
 * pre-selects one position, taps toggle entries in selectedItems and report to the listener, and
 * selectAll and clearSelection change the whole set, report, then rebind. setDataList drops every
 * choice without choosing a default or calling the listener.
 */
package com.zendalor.core.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.zendalor.R
import image.ImageLoader2 as ImageLoader
import java.io.File

class ShareImageAdapter(
    private val context: Context,
    private var dataList: List<String>?,
    private val defaultSelectPosition: Int = 0,
    private val listener: OnSelectListener? = null
) : RecyclerView.Adapter<ShareImageAdapter.ViewHolder>() {

    /**
     * Chosen images keyed by adapter position, each value being the path found in dataList at that
     * position.
     */
    private val selectedItems = HashMap<Int, String>()

    fun interface OnSelectListener {
        fun onSelectChanged(count: Int, selectedData: List<String>?)
    }

    fun setDataList(dataList: List<String>?) {
        this.dataList = dataList
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Order follows HashMap iteration over the position keys, not the order of dataList.
     */
    fun getSelectedData(): List<String> {
        return selectedItems.values.toList()
    }

    fun hasSelection(): Boolean {
        return selectedItems.isNotEmpty()
    }

    /**
     * With a null or empty list and nothing chosen this compares 0 with 0 and returns true.
     */
    fun isAllSelected(): Boolean {
        return itemCount == selectedItems.size
    }

    init {
        if (!dataList.isNullOrEmpty()) {
            // Zero or a negative value both select position 0; a larger value is used as the index
            // as given.
            if (defaultSelectPosition <= 0) {
                selectedItems[0] = dataList!![0]
            } else {
                selectedItems[defaultSelectPosition] = dataList!![defaultSelectPosition]
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imgPath = dataList?.get(position)
        imgPath?.let {
            ImageLoader.load(
                context,
                holder.imageView,
                File(it),
                R.drawable.shape_white_bg_radius_16,
                false
            )
            holder.selectBox.isChecked = selectedItems.containsKey(position)
            // Only the tapped row is toggled in place, with no rebind, because other rows keep
            // their own state in a multi-select list.
            holder.frameRoot.setOnClickListener {
                holder.selectBox.isChecked = !holder.selectBox.isChecked
                if (holder.selectBox.isChecked) {
                    selectedItems[position] = imgPath
                } else {
                    selectedItems.remove(position)
                }
                listener?.onSelectChanged(selectedItems.size, getSelectedData())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_share_img, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    class ViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {
        var frameRoot: View = rootView.findViewById(R.id.fl_root)
        var imageView: ImageView = rootView.findViewById(R.id.iv_image)
        var selectBox: RadioButton = rootView.findViewById(R.id.rb_select)
    }

    /**
     * Writes every position with its path; entries already chosen are overwritten with the same
     * values, so the count ends equal to the list size.
     */
    fun selectAll() {
        dataList?.forEachIndexed { index, s ->
            selectedItems[index] = s
        }
        listener?.onSelectChanged(selectedItems.size, getSelectedData())
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedItems.clear()
        listener?.onSelectChanged(selectedItems.size, getSelectedData())
        notifyDataSetChanged()
    }
}
