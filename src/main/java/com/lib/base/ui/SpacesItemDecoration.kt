/*
 * Adds a fixed gap around every RecyclerView item. The constructor takes sizes in dp, and init
 * converts them to px once, so any later writes to the public fields are taken as px.
 */
package com.lib.base.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.ScreenUtils

/**
 * recyclerview间隔(默认上下左右间隔，不需要的置为0)
 *
 */
class SpacesItemDecoration(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) : RecyclerView.ItemDecoration() {
    /**以下单位均为px*/
    var leftSpace: Int = 0
    var topSpace: Int = 0
    var rightSpace: Int = 0
    var bottomSpace: Int = 0

    init {
        leftSpace = ScreenUtils.dip2px(left)
        topSpace = ScreenUtils.dip2px(top)
        rightSpace = ScreenUtils.dip2px(right)
        bottomSpace = ScreenUtils.dip2px(bottom)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = leftSpace
        outRect.right = rightSpace
        outRect.bottom = bottomSpace
        //除第一个item外都加上topSpace
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = topSpace
        }
    }
}
