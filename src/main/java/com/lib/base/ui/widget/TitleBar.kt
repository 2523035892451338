package com.lib.base.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lib.base.R

/**
 * 标题栏：左侧返回按钮（关闭所在的Activity），中间标题
 */
open class TitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val backView: ImageView = ImageView(context)
    val titleView: TextView = TextView(context)

    init {
        val density = resources.displayMetrics.density
        val size = (48 * density).toInt()
        backView.setImageResource(R.drawable.ic_title_back)
        backView.scaleType = ImageView.ScaleType.CENTER
        backView.setOnClickListener { (context as? Activity)?.finish() }
        addView(backView, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))

        titleView.setTextColor(Color.parseColor("#222222"))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.gravity = Gravity.CENTER
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        titleView.text = a.getString(R.styleable.TitleBar_tb_title)
        a.recycle()
        minimumHeight = size
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setOnTitleClickListener(listener: View.OnClickListener?) {
        titleView.setOnClickListener(listener)
    }
}
