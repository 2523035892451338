/*
 * Draws a vertical column of short labels (by default "#" then A to Z), centered horizontally, and
 * reports which label the user touches or drags over. Styling attributes are read once during
 * construction, then the paints and the minimum size are computed from them. onMeasure sizes the
 * view to at least minWidth by minHeight. Each drawItems pass lays the labels out top to bottom
 * and records each label's vertical extent in itemRects, which indexAt then hit-tests. A touch
 * that lands on a new label sets selectedIndex, whose setter redraws and notifies
 * selectedChangedListener.
 */
package com.lib.base.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import app.util2.sizeOrZero
import com.lib.base.R
import app.util2.dip2px

/**
 * Side bar.
 */
class SideNavBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0)
    : View(context, attrs, defStyleAttr, defStyleRes) {

    var data: List<String> = listOf("#", "A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z")
        set(value) {
            field = value

            // drawItems indexes itemRects by label position, so it must be rebuilt whenever the
            // list changes length.
            itemRects = Array(sizeOrZero(value)) { Rect() }

            // minHeight is recomputed before requestLayout so the next onMeasure sees the height
            // for the new labels.
            updateMinHeight()
            requestLayout()
            invalidate()
        }

    /**
     * One Rect per label. drawItems writes its top and bottom in view coordinates, and indexAt
     * reads them. Left and right stay 0, so hit-testing uses only y.
     */
    var itemRects: Array<Rect> = Array(sizeOrZero(data)) { Rect() }

    val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)

    val selectedBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var textSize: Float = dip2px(12).toFloat()

    @ColorInt var textColor: Int = Color.BLUE

    @ColorInt var selectedTextColor: Int = Color.RED

    /**
     * Vertical gap in pixels between consecutive labels.
     */
    var textSpace = dip2px(10)

    var selectedTextBgWidth = dip2px(20)

    var selectedTextBgHeight = dip2px(20)

    var selectedTextBgRadius = dip2px(10)

    @ColorInt var selectedTextBgColor = 0xFFAAFFCC.toInt()

    /**
     * Evaluated during property initialization, before the init block runs readAttributes, so it
     * is half of the default textSpace and ignores any textSpace attribute. It widens each label's
     * hit range by this amount above and below.
     */
    @Suppress("PrivatePropertyName")
    private val touchTolerance = textSpace / 2

    private val textBounds: Rect = Rect()

    /**
     * -1 means nothing is selected. The setter redraws and notifies on every assignment, even if
     * the value is unchanged, so onTouchEvent compares the values first.
     */
    private var selectedIndex: Int = -1
        set(value) {
            field = value
            invalidate()

            // Any value outside the list, including -1, is reported as (-1, null).
            if (value in 0 until data.size) {
                selectedChangedListener?.invoke(value, data[value])
            } else {
                selectedChangedListener?.invoke(-1, null)
            }
        }

    /**
     * Receives the label's position and text, or -1 and null when nothing is selected.
     */
    var selectedChangedListener: ((position: Int, value: String?) -> Unit)? = null

    var minWidth: Int = 0

    var minHeight: Int = 0

    // Size resolved in onMeasure, used as the drawing area
    private var viewWidth: Int = 0

    private var viewHeight: Int = 0

    //<editor-fold desc="Init">

    init {
        // Paint setup and minWidth/minHeight run only here. A view built in code without attrs
        // keeps default paint settings and zero minimums until updateMinWidth/updateMinHeight are
        // called; setting data also updates minHeight.
        if (attrs != null) {
            // Attributes are read before initPaints because the paints and minimum sizes copy the
            // values read here.
            readAttributes(context, attrs)
            initPaints()
        }
    }

    //</editor-fold>

    //<editor-fold desc="Paints">

    private fun initPaints() {
        textPaint.color = textColor
        textPaint.textSize = textSize

        selectedBgPaint.color = selectedTextBgColor
        selectedBgPaint.style = Paint.Style.FILL

        // Both minimum sizes depend on the text size applied to textPaint above.
        updateMinWidth()
        updateMinHeight()
    }

    //</editor-fold>

    //<editor-fold desc="Metrics">

    private fun resolveSizeAndState(
            measureSpec: Int,
            defaultSize: Int): Int {
        // Unlike View.resolveSizeAndState, this returns a plain size with no state bits. For
        // example, defaultSize 500 with AT_MOST 400 gives 400, EXACTLY 300 gives 300, and
        // UNSPECIFIED gives 500.
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)

        val result = when (specMode) {
            View.MeasureSpec.AT_MOST -> {
                Math.min(defaultSize, specSize)
            }
            View.MeasureSpec.EXACTLY -> {
                specSize
            }
            else -> {
                defaultSize
            }
        }

        return result
    }

    /**
     * Also leaves textBounds filled with this label's ink bounds, and drawItems reads those bounds
     * right after this call for centering.
     */
    private fun measureTextHeight(text: String): Int {
        textBounds.setEmpty()
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        val textHeight = textBounds.height()
        return textHeight
    }

    fun updateMinWidth() {
        textPaint.textSize = textSize
        // Estimates the label width as textSize, which fits one roughly square character. For
        // example, a 36px text size with 8px padding on each side gives 52.
        minWidth = paddingStart + textSize.toInt() + paddingEnd
    }

    fun updateMinHeight() {
        val count = data.count()
        if (count <= 0) {
            minHeight = 0
            return
        }

        textPaint.textSize = textSize
        val totalTextHeight = data.sumBy { text ->
            measureTextHeight(text)
        }

        // For example, 27 labels that each measure 26px, with textSpace 30 and no padding, give
        // 27*26 + 26*30 = 1482.
        minHeight = (paddingTop + totalTextHeight + textSpace * (count - 1) + paddingBottom)
    }

    //</editor-fold>

    //<editor-fold desc="Events">

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only DOWN and MOVE events select a label. Returning true for DOWN keeps the later MOVE
        // events coming to this view.
        val action = event?.action
        if (event == null
                || !(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            return false
        }

        val x = event.x
        val y = event.y
        val index = indexAt(x, y)
        // A position outside every label keeps the current selection, so dragging past either end
        // leaves the last label selected.
        if (index >= 0) {

            if (this.selectedIndex != index) {
                this.selectedIndex = index
            }
        }

        return true
    }

    /**
     * Scans the labels in order, so where the extended ranges of neighbouring labels overlap, the
     * lower index wins.
     */
    private fun indexAt(x: Float, y: Float): Int {
        itemRects.forEachIndexed { index, rect ->
            val touchTop = rect.top - touchTolerance.toFloat()
            val touchBottom = rect.bottom + touchTolerance.toFloat()
            val result = y >= touchTop && y <= touchBottom
            if (result) {
                return index
            }
        }

        return -1
    }

    //</editor-fold>

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (canvas == null) {
            return
        }

        drawItems(canvas)
    }

    private fun drawItems(canvas: Canvas) {
        // viewWidth is set in onMeasure, so labels center on the measured width.
        val centerX = viewWidth / 2f
        var top = paddingTop

        data.forEachIndexed { index, text ->
            val textHeight = measureTextHeight(text)
            itemRects[index].apply {
                setEmpty()

                // A label's top is set before the gap is added, so each label after the first owns
                // the gap above it. With 20px labels and a 10px gap, the ranges are [0,20],
                // [20,50] and [50,80], which matches the updateMinHeight total of 80.
                this.top = top

                if (data.count() > 1 && index > 0) {
                    top += textSpace
                }

                top += textHeight

                this.bottom = top

                // Vertical middle of the label's ink, used to center the selection background.
                val centerY = itemRects[index].bottom - textBounds.height() / 2f

                if (selectedIndex == index) {
                    canvas.drawRoundRect(
                            /*left: */centerX - selectedTextBgWidth / 2f,
                            /*top: */centerY - selectedTextBgHeight / 2f,
                            /*right: */centerX + selectedTextBgWidth / 2f,
                            /*bottom: */centerY + selectedTextBgHeight / 2f,
                            selectedTextBgRadius.toFloat(),
                            selectedTextBgRadius.toFloat(),
                            selectedBgPaint)

                    // textPaint is shared by all labels, so its color is set again for every
                    // label.
                    textPaint.color = selectedTextColor
                } else {
                    textPaint.color = textColor
                }

                // The baseline goes at the label's bottom, and the text is centered horizontally
                // on its measured ink width.
                canvas.drawText(
                        /*text: */text,
                        /*x: */centerX - textBounds.width() / 2f - 0.8f,
                        /*y: */top.toFloat(),
                        /*paint: */textPaint)
            }
        }
    }

    //<editor-fold desc="Overrides">

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size set by super is replaced by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSize = resolveSizeAndState(widthMeasureSpec, minWidth)
        val heightSize = resolveSizeAndState(heightMeasureSpec, minHeight)

        // The max lets the view grow past an EXACTLY or AT_MOST limit. For example, with minHeight
        // 1482 and a parent limit of 1000, the measured height is 1482.
        viewWidth = Math.max(widthSize, minWidth)
        viewHeight = Math.max(heightSize, minHeight)

        setMeasuredDimension(viewWidth, viewHeight)
    }

    //</editor-fold>

    //<editor-fold desc="Attributes">

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SideNavBar)

        // The selectedChangedListener property is declared above the init block and is still null
        // here, so this assignment only triggers a redraw.
        selectedIndex = a.getInteger(
                R.styleable.SideNavBar_snb_selectedIndex,
                selectedIndex)

        textSize = a.getDimensionPixelSize(
                R.styleable.SideNavBar_snb_textSize,
                textSize.toInt()).toFloat()

        textColor = a.getColor(R.styleable.SideNavBar_snb_textColor, textColor)

        selectedTextColor = a.getColor(R.styleable.SideNavBar_snb_selectedTextColor,
                selectedTextColor)

        textSpace = a.getDimensionPixelSize(R.styleable.SideNavBar_snb_textSpace,
                textSpace)

        selectedTextBgWidth = a.getDimensionPixelSize(
                R.styleable.SideNavBar_snb_selectedTextBgWidth,
                selectedTextBgWidth)

        selectedTextBgHeight = a.getDimensionPixelSize(
                R.styleable.SideNavBar_snb_selectedTextBgHeight,
                selectedTextBgHeight)

        selectedTextBgRadius = a.getDimensionPixelSize(
                R.styleable.SideNavBar_snb_selectedTextBgRadius,
                selectedTextBgRadius)

        selectedTextBgColor = a.getColor(
                R.styleable.SideNavBar_snb_selectedTextBgColor,
                selectedTextBgColor)

        // Returns the TypedArray to the system once all the values are copied out.
        a.recycle()
    }

    //</editor-fold>
}
