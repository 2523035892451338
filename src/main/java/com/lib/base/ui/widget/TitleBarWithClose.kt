package com.lib.base.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lib.base.R

/**
 * 带关闭按钮的标题栏：左侧返回按钮和关闭按钮（默认隐藏，点击关闭所在的Activity），中间标题
 */
class TitleBarWithClose @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val backView: ImageView = ImageView(context)
    val closeView: ImageView = ImageView(context)
    val titleView: TextView = TextView(context)

    init {
        val density = resources.displayMetrics.density
        val size = (48 * density).toInt()
        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        backView.setImageResource(R.drawable.ic_title_back)
        backView.scaleType = ImageView.ScaleType.CENTER
        backView.setOnClickListener { (context as? Activity)?.onBackPressed() }
        buttons.addView(backView, LinearLayout.LayoutParams(size, size))
        closeView.setImageResource(R.drawable.ic_title_close)
        closeView.scaleType = ImageView.ScaleType.CENTER
        closeView.visibility = View.GONE
        closeView.setOnClickListener { (context as? Activity)?.finish() }
        buttons.addView(closeView, LinearLayout.LayoutParams(size, size))
        addView(buttons, LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.START or Gravity.CENTER_VERTICAL))

        titleView.setTextColor(Color.parseColor("#222222"))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.gravity = Gravity.CENTER
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        titleParams.leftMargin = size * 2
        titleParams.rightMargin = size * 2
        addView(titleView, titleParams)
        minimumHeight = size
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    /**
     * 点击返回按钮的处理，替代默认的返回
     */
    fun setOnTitleClickListener(listener: View.OnClickListener?) {
        backView.setOnClickListener(listener)
    }

    fun showClose() {
        closeView.visibility = View.VISIBLE
    }
}
