/*
 * Shows a before/after comparison: one image fills the view, and a second image is drawn over it
 * only to the right of a vertical split at width times splitRatio. Two image views, not added as
 * children here, are measured and laid out to this view's size in onMeasure and onLayout, then
 * drawn straight onto this view's canvas in onDraw. They are filled from XML attributes during
 * init, from the setters, or from file paths decoded on IO coroutines. Dragging near the split, or
 * calling animateSplit, changes splitRatio and triggers a redraw, which also moves the line, the
 * labels and the handle.
 */
package com.zendalor.core.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.zendalor.R

import util.decodeBitmap
import app.util2.dip2px
import app.util2.intDip2px

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ComparisonImageView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    private var leftDrawable: Drawable? = null
    private var rightDrawable: Drawable? = null

    // 1 draws only the left image
    var compareMode: Int = 0
        set(value) {
            // Only a real change triggers a redraw, so setting the same mode again does nothing.
            if (field != value) {
                field = value
                postInvalidate()
            }
        }

    private var lineDrawable: Drawable? = null
    private var handleDrawable: Drawable? = null

    @ColorInt
    private var overlayColor = 0x66000000

    @ColorInt
    private var textColor = Color.WHITE
    private var textBackground: Drawable? = null
    private var textSize = 12f.dip2px()
    private var leftText = ""
    private var rightText = ""

    /**
     * Measures three characters of a fixed sample string. Both labels take their vertical centring
     * from this height, whatever text they actually show.
     */
    private fun getTextBounds() {
        mTextPaint.getTextBounds("测试文案", 0, 3, textBounds)
    }

    private var textBounds = Rect()
    private val textBaselineOffset = 1.intDip2px()
    private val textPadding = 6.5f.dip2px()
    private val labelHeight = 23f.dip2px()
    private val labelRect = RectF()
    private var textTop = 7f.dip2px()
    /**
     * The horizontal inset of the labels equals their top inset, 7dp by default.
     */
    private var textMargin = textTop
    /**
     * The paint is created on first use with the colour and size current at that moment. Later
     * changes to textColor or textSize do not reach it.
     */
    private val mTextPaint by lazy { TextPaint(Paint.ANTI_ALIAS_FLAG).apply { color = textColor; textSize = this@ComparisonImageView.textSize } }

    private val textHeight get() = textBounds.height()

    private var lineWidth = 1f.dip2px()
    private var handleSize = 30f.dip2px()

    private val handleBottomMargin = 32f.dip2px()


    /**
     * These public Lazy objects are the delegates behind ivRight and ivLeft, so both names refer
     * to the same ImageView instance.
     */
    val rightImageLazy = lazy {
        ImageView(context).apply { this.scaleType = ImageView.ScaleType.CENTER_CROP }
    }

    val leftImageLazy = lazy {
        ImageView(context).apply { this.scaleType = ImageView.ScaleType.CENTER_CROP }
    }

    private val ivRight: ImageView by rightImageLazy

    private val ivLeft: ImageView by leftImageLazy

    /**
     * The split's x in pixels, truncated. For example, a width of 1000 and a ratio of 0.3 give
     * 300.
     */
    private val linePosition get() = (width * splitRatio).toInt()


    private fun setAttribute(attrs: AttributeSet?) {
        // With null attrs the method returns before reading anything, so every default stays and
        // the attribute drawables stay null.
        val typedArray =
            context.obtainStyledAttributes(
                attrs ?: return,
                R.styleable.ComparisonImageView
            )

        // The numeric indices are positions within the R.styleable.ComparisonImageView array, not
        // resource ids.
        lineWidth = typedArray.getDimension(6, lineWidth)

        lineDrawable = typedArray.getDrawable(1)

        handleDrawable = typedArray.getDrawable(3)

        handleSize = typedArray.getDimension(4, handleSize)


        leftDrawable = typedArray.getDrawable(0)

        rightDrawable = typedArray.getDrawable(2)

        overlayColor = typedArray.getColor(7, overlayColor)

        textColor = typedArray.getColor(8, textColor)

        textSize = typedArray.getDimension(11, textSize)

        leftText = typedArray.getString(9) ?: leftText

        rightText = typedArray.getString(10) ?: rightText

        textBackground = typedArray.getDrawable(5)

        typedArray.recycle()
    }

    fun animateSplit(startRatio: Float, endRatio: Float, duration: Long = 1000L) {
        // Starts after 150ms. Each frame writes the animated value into splitRatio as it is, so it
        // is not clamped the way a drag is.
        this.postDelayed({
            ValueAnimator.ofFloat(startRatio, endRatio).apply {
                this.interpolator = LinearInterpolator()
                addUpdateListener { animation ->
                    splitRatio = animation.animatedValue as Float
                    postInvalidate()
                }
                this.duration = duration
            }.start()
        }, 150)
    }


    /**
     * setAttribute must run first so that applyDrawables sees the XML drawables and textSize.
     * Properties declared below this block, such as splitRatio, are initialised only after it
     * runs.
     */
    init {
        setAttribute(attrs)
        applyDrawables()
    }

    /**
     * Fills the image views from the attribute drawables and refreshes textBounds, which also
     * creates mTextPaint. It does not invalidate.
     */
    fun applyDrawables() {
        ivLeft.setImageDrawable(leftDrawable)
        ivRight.setImageDrawable(rightDrawable)
        getTextBounds()
    }

    fun setImageResources(@DrawableRes leftDrawable: Int, @DrawableRes rightDrawable: Int) {
        this.ivLeft.setImageDrawable(ContextCompat.getDrawable(context, leftDrawable))
        this.ivRight.setImageDrawable(ContextCompat.getDrawable(context, rightDrawable))
        invalidate()
    }

    fun setImageDrawables(left: Drawable?, right: Drawable?) {
        this.ivLeft.setImageDrawable(left)
        this.ivRight.setImageDrawable(right)
        invalidate()
    }

    fun setImageBitmaps(left: Bitmap?, right: Bitmap?) {
        this.ivLeft.setImageBitmap(left)
        this.ivRight.setImageBitmap(right)
        invalidate()
    }

    fun setDrawables(leftPath: String?, rightPath: String?) {
        // Each side cancels its previous decode. Because withContext checks for cancellation, a
        // superseded job does not set its bitmap over a newer one.
        leftJob?.cancel()
        leftJob = CoroutineScope(Dispatchers.IO).launch {
            val bmp = leftPath.decodeBitmap()
            withContext(Dispatchers.Main) {
                this@ComparisonImageView.ivLeft.setImageBitmap(bmp)
                invalidate()
            }
        }

        rightJob?.cancel()
        rightJob = CoroutineScope(Dispatchers.IO).launch {
            val bmp = rightPath.decodeBitmap()
            withContext(Dispatchers.Main) {
                this@ComparisonImageView.ivRight.setImageBitmap(bmp)
                invalidate()
            }
        }
    }

    private var splitRatio = 0.5f

    private var leftJob: Job? = null
    private var rightJob: Job? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Confines all drawing, including the handle and the labels, to the view's own bounds.
        canvas.clipRect(0, 0, width, height)
        // Mode 1 returns after the left image, so it skips the line, the labels and the handle.
        if (compareMode == 1) {
            ivLeft.draw(canvas)
            return
        }
        ivLeft.draw(canvas)
        canvas.save()
        // The right image shows only from the split to the right edge; the left image shows
        // through on the left.
        canvas.clipRect(linePosition, 0, width, height)
        ivRight.draw(canvas)
        canvas.restore()
        lineDrawable?.let {
            canvas.save()
            // The drawable is given full-view bounds but is clipped to a strip lineWidth wide,
            // centred on the split. With lineWidth 3 and the split at 300, the strip runs from
            // 298.5 to 301.5.
            canvas.clipRect(
                linePosition - lineWidth / 2f,
                0f,
                linePosition + lineWidth / 2f,
                height.toFloat()
            )
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
            canvas.restore()
        }


        // Both labels share this top and height; only their left and right are worked out per
        // side.
        labelRect.top = textTop
        labelRect.bottom = labelRect.top + labelHeight

        // 右侧提示
        if (!rightText.isBlank() && splitRatio != 0f) {
            // Right-aligned: the label is the text width plus two paddings, ending textMargin
            // before the right edge.
            labelRect.left =
                width - mTextPaint.measureText(rightText) - textMargin - 2f * textPadding
            labelRect.right = width - textMargin

            // The label is drawn only while it lies entirely right of the split, so it vanishes
            // once the line sweeps over it.
            if (labelRect.left > linePosition) {
                textBackground?.let {
                    canvas.save()
                    canvas.clipRect(labelRect)
                    it.setBounds(
                        labelRect.left.toInt(),
                        labelRect.top.toInt(),
                        labelRect.right.toInt(),
                        labelRect.bottom.toInt()
                    )
                    it.draw(canvas)
                    canvas.restore()
                }
                // The baseline sits half the sample text height below the label's centre, raised
                // by textBaselineOffset.
                canvas.drawText(
                    rightText,
                    labelRect.left + textPadding,
                    (labelRect.top + labelRect.bottom) / 2f + textHeight / 2 - textBaselineOffset,
                    mTextPaint
                )
            }
        }

        // 左侧提示
        if (!leftText.isBlank() && splitRatio != 1f) {
            // Left-aligned at textMargin. The label is shown only while its right edge stays left
            // of the split.
            labelRect.left = textMargin
            labelRect.right = textMargin + mTextPaint.measureText(leftText) + 2f * textPadding

            if (labelRect.right < linePosition) {
                textBackground?.let {
                    canvas.save()
                    canvas.clipRect(labelRect)
                    it.setBounds(
                        labelRect.left.toInt(),
                        labelRect.top.toInt(),
                        labelRect.right.toInt(),
                        labelRect.bottom.toInt()
                    )
                    it.draw(canvas)
                    canvas.restore()
                }
                canvas.drawText(
                    leftText,
                    labelRect.left + textPadding,
                    (labelRect.top + labelRect.bottom) / 2f + textHeight / 2 - textBaselineOffset,
                    mTextPaint
                )
            }
        }

        handleDrawable?.let {
            canvas.save()
            // Centres the handle on the split horizontally and places its bottom
            // handleBottomMargin above the view's bottom edge.
            canvas.translate(
                linePosition - handleSize / 2,
                height - handleSize - handleBottomMargin
            )
            it.setBounds(0, 0, handleSize.toInt(), handleSize.toInt())
            it.draw(canvas)
            canvas.restore()
        }
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // These are this view's coordinates within its parent. Calling draw on the image views
        // does not apply their position, so in effect only their size matters.
        ivRight.layout(left, top, right, bottom)
        ivLeft.layout(left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The image views receive the same specs, so they measure the same as this view.
        ivRight.measure(widthMeasureSpec, heightMeasureSpec)
        ivLeft.measure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The last raw x seen. Each move updates it, so every move applies only the distance covered
     * since the previous event.
     */
    var startX: Float = 0f

    /**
     * The half-width of the grab zone around the split, 114dp on each side.
     */
    private val touchRange = 114f.dip2px()

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // Lets the parent intercept touches again once the finger lifts.
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }

            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                // A press counts only within touchRange of the split. Returning false here means
                // the rest of that gesture is not delivered to this view.
                val result = event.x > linePosition - touchRange && event.x < linePosition + touchRange
                // Stops scrolling parents from taking over the drag once it has started on the
                // split.
                if (result) parent?.requestDisallowInterceptTouchEvent(true)
                return result
            }

            MotionEvent.ACTION_MOVE -> {
                val currentX = event.rawX
                // The new ratio is the line position plus the finger's movement, divided by the
                // width. With a width of 1000, the line at 500 and a move of +50, the ratio
                // becomes 0.55.
                splitRatio = ((linePosition + (currentX - startX)) / width)
                // Clamps the ratio to the range 0 to 1, so the split cannot leave the view.
                if (splitRatio < 0f) {
                    splitRatio = 0f
                } else if (splitRatio >= 1f) {
                    splitRatio = 1f
                }
                startX = currentX
                invalidate()
            }
        }
        return true
    }
}
