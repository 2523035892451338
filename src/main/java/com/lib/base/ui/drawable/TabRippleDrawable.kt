package com.lib.base.ui.drawable

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * 底部tab按下时的水波纹背景：按下后从中心向外扩散的半透明圆，松开后淡出
 */
class TabRippleDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x1F000000 }
    private var progress = 0f
    private var pressed = false
    private var animator: ValueAnimator? = null

    override fun isStateful(): Boolean = true

    override fun onStateChange(state: IntArray): Boolean {
        val nowPressed = state.contains(android.R.attr.state_pressed)
        if (nowPressed == pressed) return false
        pressed = nowPressed
        animateTo(if (pressed) 1f else 0f)
        return true
    }

    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 200
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidateSelf()
            }
            start()
        }
    }

    override fun draw(canvas: Canvas) {
        if (progress <= 0f) return
        val b = bounds
        val maxRadius = Math.hypot(b.width() / 2.0, b.height() / 2.0).toFloat()
        // The circle grows while pressed and fades out as it shrinks back.
        paint.alpha = (0x1F * progress).toInt()
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), maxRadius * progress, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
