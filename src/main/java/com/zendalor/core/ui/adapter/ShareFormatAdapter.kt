/*
 * Shows a single-choice list of share formats built from a set of format keys. buildKeys turns the
 * set into an ordered key list and resets the choice; the constructor and setDataList both run it.
 * Each row is drawn from getFormatInfo, and a tap moves selectPosition and rebinds every row.
 * getSelectedKey reads the choice back.
 */
package com.zendalor.core.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendalor.R

class ShareFormatAdapter(
    private val context: Context, private var dataList: Set<String>?
) : RecyclerView.Adapter<ShareFormatAdapter.ViewHolder>() {
    /**
     * Ordered keys shown in the list, one row per entry, so adapter positions index straight into
     * this list.
     */
    private val keys = ArrayList<String>()
    /**
     * Position in keys of the chosen row, or -1 when nothing is chosen.
     */
    private var selectPosition = -1

    init {
        buildKeys()
    }

    /**
     * Only key_img gets a label; every other key falls to the empty label and the generic icon.
     */
    fun getFormatInfo(key: String): Pair<String, Int> {
        return when (key) {
            "key_img" -> Pair("图片", R.drawable.file_im_image)
            else -> Pair("", R.drawable.file_im_unknown)
        }
    }


    /**
     * Returns an empty string when the choice is -1, for example after the chosen row is tapped
     * again.
     */
    fun getSelectedKey(): String {
        return if (selectPosition >= 0) {
            keys[selectPosition]
        } else {
            ""
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val key = keys[position]
        val pair = getFormatInfo(key)
        // Rows whose label is empty, which is every key except key_img, are hidden with GONE but
        // still count in getItemCount.
        if (pair.first.isNotEmpty()) {
            holder.rootLayout.visibility = View.VISIBLE
            holder.titleView.text = String.format("以%s格式分享", pair.first)
            holder.imageView.setImageResource(pair.second)
        } else {
            holder.rootLayout.visibility = View.GONE
        }
        holder.selectBox.isChecked = selectPosition == position

        // Tapping the checked row clears the choice to -1; tapping another row moves the choice
        // there, and the full rebind unchecks the row chosen before.
        holder.rootLayout.setOnClickListener {
            holder.selectBox.isChecked = !holder.selectBox.isChecked
            if (holder.selectBox.isChecked) {
                selectPosition = position
            } else {
                selectPosition = -1
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_share_format, parent, false)
        return ViewHolder(view)
    }

    fun setDataList(dataList: Set<String>?) {
        this.dataList = dataList
        buildKeys()
        notifyDataSetChanged()
    }

    /**
     * Keys are added in this fixed order whatever the set's iteration order, and strings outside
     * these seven are ignored; for example {key_txt, key_img} gives [key_img, key_txt] with
     * position 0, key_img, chosen.
     */
    fun buildKeys() {
        keys.clear()
        // Cleared first so an empty or null set leaves the choice at -1.
        selectPosition = -1
        if (dataList.isNullOrEmpty()) {
            return
        }
        val list = dataList!!
        if (list.contains("key_img")) {
            keys.add("key_img")
        }
        if (list.contains("key_audio")) {
            keys.add("key_audio")
        }
        if (list.contains("key_pdf")) {
            keys.add("key_pdf")
        }
        if (list.contains("key_word")) {
            keys.add("key_word")
        }
        if (list.contains("key_excel")) {
            keys.add("key_excel")
        }
        if (list.contains("key_ppt")) {
            keys.add("key_ppt")
        }
        if (list.contains("key_txt")) {
            keys.add("key_txt")
        }
        selectPosition = if (keys.isEmpty()) -1 else 0
    }

    override fun getItemCount(): Int {
        return keys.size
    }

    class ViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {
        var rootLayout: View = rootView.findViewById(R.id.rl_root)
        var titleView: TextView = rootView.findViewById(R.id.tv_title)
        var imageView: ImageView = rootView.findViewById(R.id.iv_img)
        var selectBox: RadioButton = rootView.findViewById(R.id.rb_select)
    }
}
