package com.lib.base.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.lib.base.R

/**
 * 引导页指示器：一排圆点，选中点随 ViewPager 的滑动平移
 * 圆点个数由布局属性 si_dotCount 给出
 */
class SlidingIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dotSize: Int
    private val dotSpacing: Int
    private val dotContainer = LinearLayout(context)
    private val slidingView = View(context)

    init {
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.SlidingIndicator)
        val count = a.getInt(R.styleable.SlidingIndicator_si_dotCount, 0)
        dotSize = (6 * density).toInt()
        dotSpacing = (8 * density).toInt()
        a.recycle()

        dotContainer.orientation = LinearLayout.HORIZONTAL
        for (i in 0 until count) {
            val lp = LinearLayout.LayoutParams(dotSize, dotSize)
            if (i > 0) lp.leftMargin = dotSpacing
            dotContainer.addView(View(context), lp)
        }
        addView(dotContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(slidingView, LayoutParams(dotSize, dotSize, Gravity.START or Gravity.CENTER_VERTICAL))
    }

    fun setDotBg(@DrawableRes resId: Int) {
        for (i in 0 until dotContainer.childCount) {
            dotContainer.getChildAt(i).setBackgroundResource(resId)
        }
    }

    fun setIvSlidingBg(@DrawableRes resId: Int) {
        slidingView.setBackgroundResource(resId)
    }

    /**
     * Moves the selected dot to position + positionOffset, as reported by the pager.
     */
    fun onPageScrolled(position: Int, positionOffset: Float) {
        slidingView.translationX = (position + positionOffset) * (dotSize + dotSpacing)
    }
}
