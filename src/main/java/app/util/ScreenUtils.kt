/*
 * Converts between dp and px using the display density of a given context, or of AppContext when
 * none is passed. It reads the screen size in pixels from the same display metrics.
 */
package app.util

import android.content.Context

/**
 * 屏幕尺寸与 dp/px 换算
 */
object ScreenUtils {

    private fun density(context: Context = AppContext.getContext()): Float =
        context.resources.displayMetrics.density

    /**
     * Adding 0.5 before the Int cut rounds non-negative results to the nearest value: 3 dp at
     * density 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8.
     */
    @JvmStatic
    fun dip2px(dp: Int): Int = (dp * density() + 0.5f).toInt()

    /**
     * The Float overload keeps the fraction and does no rounding.
     */
    @JvmStatic
    fun dip2px(dp: Float): Float = dp * density()

    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * density(context) + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Int = dip2px(dp)

    @JvmStatic
    fun px2dip(context: Context, px: Int): Int = (px / density(context) + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(): Int = AppContext.getContext().resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = AppContext.getContext().resources.displayMetrics.heightPixels
}
