/*
 * Smooth-scrolls a RecyclerView so that the target item ends flush with the start edge, both
 * vertically and horizontally.
 */
package com.lib.base.ui

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    /**
     * A fixed 0.01 ms per pixel, whatever the screen density: 1000 px take 10 ms.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        return 0.01f
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
