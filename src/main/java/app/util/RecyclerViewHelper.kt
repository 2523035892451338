package app.util

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * RecyclerView 相关的小工具
 */
object RecyclerViewHelper {

    /**
     * The view laid out at that adapter position, or null when it is not laid out.
     */
    @JvmStatic
    fun findViewByPosition(layoutManager: LinearLayoutManager?, position: Int): View? =
        layoutManager?.findViewByPosition(position)

    /**
     * Makes the view visible; a null view is ignored.
     */
    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }
}
