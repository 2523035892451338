/*
 * Base for BaseQuickAdapter lists whose items carry a selected flag. Selection state lives on the
 * items in mData, so the counting and collecting getters scan the whole list on every call.
 * selectAll and deselectAll flip every flag, redraw the whole list and then fire the optional
 * SelectCallback. selectionEnabled is a separate mode switch that also triggers a full redraw when
 * it is set.
 */
package com.zendalor.core.ui.home.adapter

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import app.model.SelectableItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R

/**
 * 可选择的 RecyclerView Adapter 基类，提供选择状态管理。
 */
abstract class SelectableAdapter<T : SelectableItem, K : BaseViewHolder>(
    @LayoutRes layoutId: Int
) : BaseQuickAdapter<T, K>(layoutId) {

    private var selectCallback: SelectCallback? = null

    var selectionEnabled = false
        /**
         * Renames the generated JVM setter so it does not clash with the explicit
         * setSelectionEnabled function below, which would have the same JVM signature.
         */
        @JvmName("applySelectionEnabled")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun isSelectionEnabled(): Boolean = selectionEnabled

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
    }

    /**
     * Returns a new list on each access, in the adapter's data order. A null data list gives an
     * empty list.
     */
    val selectedItems: List<T>
        get() {
            val list = mData ?: return emptyList()
            val result = mutableListOf<T>()
            for (item in list) {
                if (item.selected) {
                    result.add(item)
                }
            }
            return result
        }

    val selectedCount: Int
        get() {
            var count = 0
            val list = mData
            if (list != null) {
                for (item in list) {
                    if (item.selected) {
                        count++
                    }
                }
            }
            return count
        }

    fun hasSelectedItems(): Boolean {
        val list = mData ?: return false
        for (item in list) {
            if (item.selected) {
                return true
            }
        }
        return false
    }

    fun setSelectCallback(callback: SelectCallback?) {
        selectCallback = callback
    }

    /**
     * Public so that code changing one item's flag can report it the same way the bulk methods do.
     * It does nothing when no callback is set.
     */
    fun notifySelectCallback() {
        selectCallback?.onSelectedStatusChanged()
    }

    fun selectAll() {
        val list = mData
        if (list != null) {
            for (item in list) {
                item.selected = true
            }
        }
        // The redraw and callback run even when mData is null, so the callback then fires with
        // zero selected items.
        notifyDataSetChanged()
        notifySelectCallback()
    }

    fun deselectAll() {
        val list = mData
        if (list != null) {
            for (item in list) {
                item.selected = false
            }
        }
        notifyDataSetChanged()
        notifySelectCallback()
    }

    @DrawableRes
    fun getSelectIconRes(selected: Boolean): Int {
        return if (selected) {
            R.drawable.ic_checked
        } else {
            R.drawable.ic_unchecked
        }
    }

    /**
     * 选择状态变化回调。
     */
    fun interface SelectCallback {
        fun onSelectedStatusChanged()
    }
}
