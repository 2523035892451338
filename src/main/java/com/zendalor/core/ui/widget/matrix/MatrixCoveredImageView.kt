/*
 * Overlays an ImageView with two kinds of user marks and turns them into a mask. In COVER mode, a
 * touch on the displayed image adds up to maxCoverCount rectangles. Each one is kept in
 * coverRects, with parallel lists of delete, scale and corner-handle hit rectangles at the same
 * index, so adding, moving and removing must keep the lists in step. In BRUSH mode, touches extend
 * one shared Path that is drawn with a wide round stroke. onTouchEvent refreshes imageBounds on
 * each ACTION_DOWN, and every placement, drag and stroke is limited to that rectangle;
 * createMaskBitmap later renders the current mode's marks as white on black over imageBounds and
 * scales the result to a requested size.
 */
package com.zendalor.core.ui.widget.matrix

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.zendalor.R
import app.util.ScreenUtils
import app.util2.getOrNull
import app.util2.removeAtSafe
import app.util2.toRect
import app.util2.offsetWithLimits
import app.util.AppContext
import kotlin.math.max
import kotlin.math.min

class MatrixCoveredImageView : AppCompatImageView {

    enum class MODE {

        COVER,

        BRUSH
    }

    var mode: MODE = MODE.BRUSH
    /**
     * Once this count is reached, addCover reports it through coverFullListener instead of adding
     * a cover.
     */
    private var maxCoverCount: Int = 4

    private var coverColor: Int = 0x66000000
    private var borderWidth: Float = ScreenUtils.dip2px(1.5f).toFloat()

    /**
     * Outer boxes in view coordinates, each including a touch margin of handleTouchSize on every
     * side around the visible cover; index i here matches index i in the handle lists below.
     */
    private var coverRects = mutableListOf<RectF>()

    private var cropBoxSize = ScreenUtils.dip2px(175)

    private var cropBaseSize = ScreenUtils.dip2px(151)

    /**
     * Width of the grab strip along each edge, (175 − 151) / 2 = 12 dp converted to pixels; the
     * visible cover is the outer box inset by this amount.
     */
    private var handleTouchSize = (cropBoxSize - cropBaseSize) / 2f

    /**
     * Scratch rectangle that copyInsetRect reuses for the inset of whichever cover is being drawn
     * or positioned.
     */
    private var cropRect = RectF()

    private var deleteIcon: Drawable? = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.ic_close_white_circle)

    private var deleteIconSize: Float = ScreenUtils.dip2px(24).toFloat()

    private var scaleIcon: Drawable? = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.ic_scale)

    private var scaleIconSize: Float = ScreenUtils.dip2px(24).toFloat()

    private var pointIcon: Drawable? = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.shape_point)

    private var pointIconSize: Float = ScreenUtils.dip2px(13).toFloat()

    /**
     * The part of the view that the image actually occupies; it is recomputed on ACTION_DOWN and
     * in addCover, and stays empty until the first touch.
     */
    private val imageBounds = RectF()

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val brushPath = Path()

    private val borderPath = Path()

    private var brushStrokeStarted = false

    private var borderColor: Int = 0xb3ffffff.toInt()

    private var deleteRects = mutableListOf<RectF>()

    private var topRightHandleRects = mutableListOf<RectF>()

    private var bottomLeftHandleRects = mutableListOf<RectF>()

    private var scaleRects = mutableListOf<RectF>()

    /**
     * Smallest outer size a resize allows: both margins plus 20 px, so the visible cover stays at
     * least 20 px wide and tall.
     */
    private val minCoverSize = handleTouchSize * 2 + 20

    /**
     * Index into coverRects chosen on ACTION_DOWN, or -1 when the touch hit no cover.
     */
    private var selectedIndex = -1

    private var touchMode = MatrixImageUtils.TouchMode.TOUCH_OUTSIDE

    private val brushPaint = Paint(Paint.ANTI_ALIAS_FLAG)


    private var brushColor = 0x99FF8A30.toInt()

    /**
     * Square of side 2 × brushRadius centred on the last in-bounds brush point; drawBrushArea
     * draws nothing while it is empty.
     */
    private var brushRect = RectF()

    /**
     * Shows the brush point indicator while a finger is down; it is cleared on ACTION_UP.
     */
    private var isDrawing = true

    private var brushPointIcon: Drawable? = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.shape_brush_point)

    private var brushRadius = ScreenUtils.dip2px(20) / 2f

    private val dashOn = ScreenUtils.dip2px(5).toFloat()

    private val dashOff = ScreenUtils.dip2px(2).toFloat()

    private var downX = 0f

    private var downY = 0f

    private var lastTouchX = 0f

    private var lastTouchY = 0f

    private var viewWidth = 0

    private var viewHeight = 0

    /**
     * Changing the size rescales brushRadius, and drawBrushArea copies the new width into
     * brushPaint on the next draw; for example, 20 dp gives a 10 dp radius and a 20 dp stroke.
     */
    var brushSizeDp: Int = 20
        set(value) {
            field = value
            brushRadius = ScreenUtils.dip2px(value) / 2f
            invalidate() // 更新视图
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints()
    }

    var coverFullListener: ((maxCount: Int) -> Unit)? = null

    var touchUpListener: (() -> Unit)? = null

    fun getCoverNum(): Int = coverRects.size

    /**
     * Clears only the marks of the current mode, whereas clearAll empties both the covers and the
     * brush path.
     */
    fun clearCover() {
        val targetMode = mode
        if (targetMode == MODE.COVER) {
            clearAll()
        } else if (targetMode == MODE.BRUSH) {
            clearBrushPath()
        }
    }

    private fun clearBrushPath() {
        brushPath.reset()
        invalidate()
    }

    /**
     * Returns null for a non-positive target size, for an empty imageBounds (no touch yet) or when
     * bitmap creation throws. Marked pixels are white, the rest are black, and the caller owns the
     * returned bitmap.
     */
    fun createMaskBitmap(expWidth: Int, expHeight: Int): Bitmap? {
        if (expWidth <= 0 || expHeight <= 0) {
            return null // 目标尺寸无效
        }

        try {
            // Sizes are truncated to whole pixels, so a bounds width of 1080.7 gives a 1080-pixel
            // bitmap.
            val boundsWidth = imageBounds.width().toInt()
            val boundsHeight = imageBounds.height().toInt()
            val left = imageBounds.left
            val top = imageBounds.top

            // 检查imageBounds是否有效
            if (boundsWidth <= 0 || boundsHeight <= 0) {
                return null
            }

            // 1. 创建与imageBounds大小一致的临时Bitmap
            val tempBitmap = Bitmap.createBitmap(boundsWidth, boundsHeight, Bitmap.Config.ARGB_8888)
            // The translate below shifts by the image's top-left corner, so the view-coordinate
            // rectangles and path can be drawn unchanged with that corner landing at (0, 0).
            val tempCanvas = Canvas(tempBitmap)

            // 2. 填充黑色背景
            tempCanvas.drawColor(Color.BLACK)

            // 3. 设置画布偏移，使用绝对坐标
            tempCanvas.translate(-left, -top)

            // 4. 绘制封面区域（白色）
            if (mode == MODE.BRUSH) {
                // 先清空画布为黑色背景
                tempCanvas.drawColor(Color.BLACK)
                // 绘制白色画笔路径
                brushPaint.color = Color.WHITE
                // Uses the brush's current stroke width, and leaves brushPaint white until the
                // next drawBrushArea sets brushColor again.
                tempCanvas.drawPath(brushPath, brushPaint)
            } else {
                // 绘制封面区域（白色）
                for (rect in coverRects) {
                    // 保存当前画布状态
                    tempCanvas.save()

                    // 只绘制实际显示的区域（去除边框和按钮）
                    val visibleRect = RectF(
                        rect.left + handleTouchSize,
                        rect.top + handleTouchSize,
                        rect.right - handleTouchSize,
                        rect.bottom - handleTouchSize
                    )
                    // Only the inset part of each box is marked, matching the tinted area
                    // drawCoverArea shows rather than the grab margins.
                    tempCanvas.clipRect(visibleRect)
                    tempCanvas.drawColor(Color.WHITE)

                    // 恢复画布状态
                    tempCanvas.restore()
                }
            }
            tempCanvas.save() // 保存当前矩阵状态

            tempCanvas.restore() // 恢复矩阵状态

            // 如果输出尺寸与 imageBounds 相同，直接返回
            if (expWidth == tempBitmap.width && expHeight == tempBitmap.height) {
                // When the sizes match, the temporary bitmap itself is returned and is not
                // recycled.
                return tempBitmap
            }

            // 否则缩放
            val resultBitmap = Bitmap.createScaledBitmap(tempBitmap, expWidth, expHeight, true)
            // Recycled only here, after the scaled copy exists, because createScaledBitmap reads
            // from it.
            tempBitmap.recycle() // 释放临时 Bitmap
            return resultBitmap
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Resets every cover list together with the scratch rect and the brush path, whatever the
     * mode.
     */
    fun clearAll() {
        coverRects.clear()
        deleteRects.clear()
        topRightHandleRects.clear()
        bottomLeftHandleRects.clear()
        scaleRects.clear()
        cropRect.setEmpty()
        brushPath.reset()
        invalidate()
    }

    /**
     * super.draw paints the image first, so the marks of the current mode appear on top; nothing
     * is overlaid without a drawable.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (canvas == null || drawable == null) return
        when (mode) {
            MODE.COVER -> drawCoverArea(canvas)
            MODE.BRUSH -> drawBrushArea(canvas)
        }
    }

    /**
     * 绘制抠图区域
     */
    private fun drawCoverArea(canvas: Canvas) {
        // Covers are drawn in list order, so later ones overlap earlier ones; selectTouchMode
        // searches the same list in reverse.
        coverRects.forEachIndexed { i, rect ->
            copyInsetRect(rect, cropRect)
            canvas.save()
            // Clipping confines the tint and border to the inset cover; the icons are drawn after
            // restore so they can stick out past it.
            canvas.clipRect(cropRect)
            canvas.drawColor(coverColor)
            if (borderWidth > 0) {
                // borderPath is a separate scratch path, so the brush stroke is kept while
                // covers are drawn.
                borderPath.reset()
                // The border is inset by borderWidth so the stroke, which is centred on the path,
                // stays inside the clip.
                borderPath.addRect(
                    cropRect.left + borderWidth, cropRect.top + borderWidth,
                    cropRect.right - borderWidth, cropRect.bottom - borderWidth,
                    Path.Direction.CW
                )
                canvas.drawPath(borderPath, borderPaint)
            }
            canvas.restore()
            // getOrNull skips an icon whenever its list has no entry for this index, as when that
            // icon was null at addCover time.
            deleteIcon?.let { d ->
                deleteRects.getOrNull(i)?.let { d.bounds = it.toRect(); d.draw(canvas) }
            }
            // 绘制缩放按钮
            scaleIcon?.let { d ->
                scaleRects.getOrNull(i)?.let { d.bounds = it.toRect(); d.draw(canvas) }
            }
            // 绘制调整宽高的圆点
            pointIcon?.let { d ->
                topRightHandleRects.getOrNull(i)?.let { d.bounds = it.toRect(); d.draw(canvas) }
                bottomLeftHandleRects.getOrNull(i)?.let { d.bounds = it.toRect(); d.draw(canvas) }
            }
        }
    }

    private fun drawBrushArea(canvas: Canvas) {
        // Nothing is drawn until a stroke has set brushRect, and a zero radius disables the brush
        // entirely.
        if (brushRadius <= 0 || brushRect.width() <= 0 || brushRect.height() <= 0) return

        brushPaint.strokeWidth = brushRadius * 2
        brushPaint.color = brushColor

        if (!brushPath.isEmpty)
            canvas.drawPath(brushPath, brushPaint)

        if (isDrawing)
            brushPointIcon?.let { d ->
                d.bounds = brushRect.toRect()
                d.draw(canvas)
            }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Without a drawable there are no image bounds to work in, so the event goes to the base
        // class.
        if (event == null || drawable == null) return super.onTouchEvent(event)

        // Down, move and up are consumed so the view keeps receiving the gesture; cancel and
        // pointer events fall through to the base class.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                lastTouchX = event.x
                lastTouchY = event.y
                // Bounds are refreshed before any hit test or placement, so the whole gesture is
                // clamped against the image as currently displayed.
                updateImageBounds()
                resetSelection()
                handleCoverTouchDown(event)
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                handleCoverTouchMove(event)
                // Updated after the drag so that TOUCH_MOVE offsets by the distance since the
                // previous event, not since ACTION_DOWN.
                lastTouchX = event.x // 更新 lastTouchX
                lastTouchY = event.y // 更新 lastTouchY
                return true
            }

            MotionEvent.ACTION_UP -> {
                handleTouchUp(event)
                return true
            }
        }
        return super.onTouchEvent(event)
    }


    private fun handleCoverTouchDown(event: MotionEvent) {
        when (mode) {
            MODE.COVER -> {
                selectTouchMode(event.x, event.y)
                // A touch on a cover acts at once only when it hits the delete icon; other hits
                // wait for ACTION_MOVE to drag or resize, and a touch on empty image adds a cover.
                if (selectedIndex >= 0) {
                    if (touchMode == MatrixImageUtils.TouchMode.TOUCH_REMOVE) {
                        removeCoverAt(selectedIndex)
                        invalidate()
                    }
                } else {
                    addCover(event.x, event.y)
                }
            }

            MODE.BRUSH -> startBrushStroke(event.x, event.y)
        }
    }

    private fun handleCoverTouchMove(event: MotionEvent) {
        when (mode) {
            // Drags the selected box, then moves its handle rectangles to the new inset corners
            // before redrawing.
            MODE.COVER -> if (selectedIndex >= 0) {
                coverRects.getOrNull(selectedIndex)?.let {
                    applyTouchDrag(event.x, event.y, it, touchMode)
                    updateCoverHandles(selectedIndex)
                    invalidate()
                }
            }

            MODE.BRUSH -> continueBrushStroke(event.x, event.y)
        }
    }

    private fun handleTouchUp(event: MotionEvent) {
        if (mode == MODE.BRUSH) {
            isDrawing = false
            // The final point is added only if a stroke is in progress and the lift-off point is
            // still on the image.
            if (brushStrokeStarted && brushRadius > 0 && imageBounds.contains(event.x, event.y)) {
                brushPath.lineTo(event.x, event.y)
            }
            invalidate()
        }
        // Called after every ACTION_UP in either mode, including when nothing changed.
        touchUpListener?.invoke()
    }

    private fun applyTouchDrag(x: Float, y: Float, coverRect: RectF, touchMode: MatrixImageUtils.TouchMode): Boolean {
        when (touchMode) {
            MatrixImageUtils.TouchMode.TOUCH_MOVE -> {
                // Moves the box by the finger delta since the last event, passing the imageBounds
                // edges as the limits.
                coverRect.offsetWithLimits(
                    x - lastTouchX, y - lastTouchY,
                    imageBounds.left, imageBounds.top,
                    imageBounds.right, imageBounds.bottom
                )
            }

            MatrixImageUtils.TouchMode.TOUCH_CONTROL_4 -> { // 右下角
                // Each resized edge is clamped twice: it may not come closer than minCoverSize to
                // the opposite edge, nor pass imageBounds. For example, left = 100, minCoverSize =
                // 44 and x = 120 give right = max(120, 144) = 144, then the min with
                // imageBounds.right.
                coverRect.right = min(max(x, coverRect.left + minCoverSize), imageBounds.right)
                coverRect.bottom = min(max(y, coverRect.top + minCoverSize), imageBounds.bottom)
            }

            MatrixImageUtils.TouchMode.TOUCH_CONTROL_2 -> { // 右上角
                coverRect.right = min(max(x, coverRect.left + minCoverSize), imageBounds.right)
                coverRect.top = max(min(y, coverRect.bottom - minCoverSize), imageBounds.top)
            }

            MatrixImageUtils.TouchMode.TOUCH_CONTROL_3 -> { // 左下角
                coverRect.left = max(min(x, coverRect.right - minCoverSize), imageBounds.left)
                coverRect.bottom = min(max(y, coverRect.top + minCoverSize), imageBounds.bottom)
            }

            MatrixImageUtils.TouchMode.TOUCH_CONTROL_5 -> { // 左边
                coverRect.left = max(min(x, coverRect.right - minCoverSize), imageBounds.left)
            }

            MatrixImageUtils.TouchMode.TOUCH_CONTROL_8 -> { // 上边
                coverRect.top = max(min(y, coverRect.bottom - minCoverSize), imageBounds.top)
            }

            MatrixImageUtils.TouchMode.TOUCH_CONTROL_6 -> { // 右边
                coverRect.right = min(max(x, coverRect.left + minCoverSize), imageBounds.right)
            }

            MatrixImageUtils.TouchMode.TOUCH_CONTROL_7 -> { // 下边
                coverRect.bottom = min(max(y, coverRect.top + minCoverSize), imageBounds.bottom)
            }

            else -> return false
        }
        return true
    }

    private fun addCover(x: Float, y: Float) {
        // At the limit the listener is told and nothing is added, even for a touch outside the
        // image.
        if (coverRects.size >= maxCoverCount) {
            coverFullListener?.invoke(maxCoverCount)
            return
        }
        val currentDrawable = drawable ?: return

        val drawableBounds = currentDrawable.bounds
        val matrixValues = FloatArray(9)
        // Uses the same centred-image bounds as updateImageBounds, reading only the scale terms of
        // imageMatrix.
        imageMatrix.getValues(matrixValues)
        val scaleX = matrixValues[Matrix.MSCALE_X]
        val scaleY = matrixValues[Matrix.MSCALE_Y]
        val scaledWidth = drawableBounds.width() * scaleX
        val scaledHeight = drawableBounds.height() * scaleY

        val offsetX = (viewWidth - scaledWidth) / 2f
        val offsetY = (viewHeight - scaledHeight) / 2f
        val displayedLeft = max(offsetX, 0f)
        val displayedTop = max(offsetY, 0f)
        val displayedRight = min(displayedLeft + scaledWidth, viewWidth.toFloat())
        val displayedBottom = min(displayedTop + scaledHeight, viewHeight.toFloat())
        imageBounds.set(displayedLeft, displayedTop, displayedRight, displayedBottom)

        // Touches off the displayed image add nothing, but imageBounds has already been refreshed
        // by then.
        if (x < displayedLeft || x > displayedRight || y < displayedTop || y > displayedBottom) return

        val cropHalf = cropBoxSize / 2f
        val coverRect = RectF()
        val halfViewWidth = viewWidth / 2
        val halfViewHeight = viewHeight / 2
        // 按触点所在的视图象限放置新矩形
        when {
            // The box of cropBoxSize is centred on the touch, then pushed inward from the image
            // edge on the touch's side. With bounds 0..1000 and a 175 box, x = 950 gives right =
            // min(1037.5, 1000) = 1000 and left = 825, keeping the full width; x = 30 gives left =
            // 0 and right = 175. A touch exactly on a centre line counts as left or top.
            x <= halfViewWidth && y <= halfViewHeight -> { // 左上
                coverRect.left = max(x - cropHalf, displayedLeft)
                coverRect.right = min(coverRect.left + cropBoxSize, displayedRight)
                coverRect.top = max(y - cropHalf, displayedTop)
                coverRect.bottom = min(coverRect.top + cropBoxSize, displayedBottom)
            }

            x > halfViewWidth && y <= halfViewHeight -> { // 右上
                coverRect.right = min(x + cropHalf, displayedRight)
                coverRect.left = max(coverRect.right - cropBoxSize, displayedLeft)
                coverRect.top = max(y - cropHalf, displayedTop)
                coverRect.bottom = min(coverRect.top + cropBoxSize, displayedBottom)
            }

            x <= halfViewWidth && y > halfViewHeight -> { // 左下
                coverRect.left = max(x - cropHalf, displayedLeft)
                coverRect.right = min(coverRect.left + cropBoxSize, displayedRight)
                coverRect.bottom = min(y + cropHalf, displayedBottom)
                coverRect.top = max(coverRect.bottom - cropBoxSize, displayedTop)
            }

            x > halfViewWidth && y > halfViewHeight -> { // 右下
                coverRect.right = min(x + cropHalf, displayedRight)
                coverRect.left = max(coverRect.right - cropBoxSize, displayedLeft)
                coverRect.bottom = min(y + cropHalf, displayedBottom)
                coverRect.top = max(coverRect.bottom - cropBoxSize, displayedTop)
            }
        }

        // The new box is appended, so it is drawn last and found first by selectTouchMode.
        coverRects.add(coverRect)
        copyInsetRect(coverRect, cropRect)
        // The delete icon is centred on the inset top-left corner; with a 24 dp icon and a 12 dp
        // margin, its outer corner meets the box's outer corner.
        val deleteRadius = deleteIconSize / 2f
        deleteIcon?.let {
            if (deleteIconSize > 0) {
                deleteRects.add(
                    RectF(
                        cropRect.left - deleteRadius, cropRect.top - deleteRadius,
                        cropRect.left + deleteRadius, cropRect.top + deleteRadius
                    )
                )
            }
        }
        scaleIcon?.let {
            if (scaleIconSize > 0) {
                val scaleRadius = scaleIconSize / 2f
                scaleRects.add(
                    RectF(
                        cropRect.right - scaleRadius, cropRect.bottom - scaleRadius,
                        cropRect.right + scaleRadius, cropRect.bottom + scaleRadius
                    )
                )
            }
        }
        // Only the top-right and bottom-left corners get dot handles, because the bottom-right
        // carries the scale icon and the top-left carries the delete icon.
        pointIcon?.let {
            if (pointIconSize > 0) {
                val pointRadius = pointIconSize / 2f
                topRightHandleRects.add(
                    RectF(
                        cropRect.right - pointRadius, cropRect.top - pointRadius,
                        cropRect.right + pointRadius, cropRect.top + pointRadius
                    )
                )
                bottomLeftHandleRects.add(
                    RectF(
                        cropRect.left - pointRadius, cropRect.bottom - pointRadius,
                        cropRect.left + pointRadius, cropRect.bottom + pointRadius
                    )
                )
            }
        }
        invalidate()
    }

    private fun selectTouchMode(x: Float, y: Float) {
        resetSelection()
        var selectedRect: RectF? = null
        if (coverRects.isNotEmpty()) {
            // Searches from the newest box down, so the topmost drawn cover wins where boxes
            // overlap.
            for (i in coverRects.size - 1 downTo 0) {
                if (coverRects[i].contains(x, y)) {
                    selectedIndex = i
                    selectedRect = coverRects[i]
                    break
                }
            }
        }
        if (selectedIndex < 0 || selectedRect == null) return
        // Icons are tested before the edge strips, and the strips in the order left, top, right,
        // bottom, so a corner where two strips overlap resolves to the earlier one; an interior
        // hit moves the box. Icons count only where they lie inside the box, because the box must
        // contain the point first.
        when {
            scaleRects.getOrNull(selectedIndex)?.contains(x, y) == true -> touchMode = MatrixImageUtils.TouchMode.TOUCH_CONTROL_4
            topRightHandleRects.getOrNull(selectedIndex)?.contains(x, y) == true -> touchMode = MatrixImageUtils.TouchMode.TOUCH_CONTROL_2
            bottomLeftHandleRects.getOrNull(selectedIndex)?.contains(x, y) == true -> touchMode = MatrixImageUtils.TouchMode.TOUCH_CONTROL_3
            deleteRects.getOrNull(selectedIndex)?.contains(x, y) == true -> touchMode = MatrixImageUtils.TouchMode.TOUCH_REMOVE
            isPointInRect(x, y, selectedRect.left, selectedRect.top, selectedRect.left + handleTouchSize, selectedRect.bottom) ->
                touchMode = MatrixImageUtils.TouchMode.TOUCH_CONTROL_5

            isPointInRect(x, y, selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.top + handleTouchSize) ->
                touchMode = MatrixImageUtils.TouchMode.TOUCH_CONTROL_8

            isPointInRect(x, y, selectedRect.right - handleTouchSize, selectedRect.top, selectedRect.right, selectedRect.bottom) ->
                touchMode = MatrixImageUtils.TouchMode.TOUCH_CONTROL_6

            isPointInRect(x, y, selectedRect.left, selectedRect.bottom - handleTouchSize, selectedRect.right, selectedRect.bottom) ->
                touchMode = MatrixImageUtils.TouchMode.TOUCH_CONTROL_7

            else -> touchMode = MatrixImageUtils.TouchMode.TOUCH_MOVE
        }
    }

    private fun resetSelection() {
        selectedIndex = -1
        touchMode = MatrixImageUtils.TouchMode.TOUCH_OUTSIDE
    }

    /**
     * Removes the index from every parallel list so that the remaining entries stay aligned.
     */
    private fun removeCoverAt(index: Int) {
        coverRects.removeAtSafe(index)
        deleteRects.removeAtSafe(index)
        topRightHandleRects.removeAtSafe(index)
        bottomLeftHandleRects.removeAtSafe(index)
        scaleRects.removeAtSafe(index)
    }

    private fun initPaints() {
        borderPaint.strokeWidth = borderWidth
        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        // The dashes alternate dashOn drawn and dashOff skipped.
        borderPaint.pathEffect = DashPathEffect(floatArrayOf(dashOn, dashOff), 0f)

        brushPaint.strokeWidth = brushRadius * 2
        brushPaint.color = brushColor
        // Round caps and joins make a single-point stroke appear as a dot of diameter 2 ×
        // brushRadius.
        brushPaint.style = Paint.Style.FILL_AND_STROKE
        brushPaint.strokeCap = Paint.Cap.ROUND
        brushPaint.strokeJoin = Paint.Join.ROUND
        if (brushRadius > 0) brushPaint.pathEffect = CornerPathEffect(brushRadius)
    }

    private fun startBrushStroke(x: Float, y: Float) {
        brushStrokeStarted = false
        // A press off the image, or with a zero radius, leaves brushStrokeStarted false, so
        // ACTION_UP adds no point.
        if (brushRadius <= 0 || !imageBounds.contains(x, y)) return
        brushStrokeStarted = true
        isDrawing = true // 设置 isDrawing = true
        updateBrushRect(x, y)
        // moveTo then lineTo to the same point records a zero-length segment, which the round cap
        // turns into a dot for a plain tap.
        brushPath.moveTo(x, y)
        brushPath.lineTo(x, y)
        invalidate()
    }

    private fun continueBrushStroke(x: Float, y: Float) {
        isDrawing = true // 保持 true 直到 touchUp
        // Points outside imageBounds are dropped; once the finger is back on the image, the stroke
        // resumes from the last point the path moved to.
        if (brushRadius <= 0 || !imageBounds.contains(x, y)) return
        // A stroke that began off the image starts its first subpath here.
        if (!brushStrokeStarted) {
            brushStrokeStarted = true
            brushPath.moveTo(x, y)
        }
        brushPath.lineTo(x, y)
        // Moving to the point just reached makes every move its own short segment, and the round
        // caps join them visually.
        brushPath.moveTo(x, y)
        updateBrushRect(x, y)
        invalidate()
    }

    private fun updateBrushRect(x: Float, y: Float) {
        brushRect.left = x - brushRadius
        brushRect.top = y - brushRadius
        brushRect.right = x + brushRadius
        brushRect.bottom = y + brushRadius
    }

    private fun copyInsetRect(src: RectF, dst: RectF) {
        dst.set(
            src.left + handleTouchSize,
            src.top + handleTouchSize,
            src.right - handleTouchSize,
            src.bottom - handleTouchSize
        )
    }

    private fun isPointInRect(x: Float, y: Float, left: Float, top: Float, right: Float, bottom: Float): Boolean {
        // Half-open test: the left and top edges count but the right and bottom do not, and an
        // empty or inverted rectangle never matches.
        return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom
    }

    /**
     * Assumes the image is centred in the view: the drawable size is scaled by the matrix's scale
     * terms, centred, and clipped to the view. A 1000 × 1000 drawable at scale 1.08 in a 1080 ×
     * 1920 view gives offsetY = 420 and bounds (0, 420, 1080, 1500).
     */
    private fun updateImageBounds() {
        val drawable = drawable ?: return
        val drawableBounds = drawable.bounds
        val imageMatrix = imageMatrix
        val matrixValues = FloatArray(9)
        imageMatrix.getValues(matrixValues)
        val scaleX = matrixValues[android.graphics.Matrix.MSCALE_X]
        val scaleY = matrixValues[android.graphics.Matrix.MSCALE_Y]
        val scaledWidth = drawableBounds.width() * scaleX
        val scaledHeight = drawableBounds.height() * scaleY
        val offsetX = (viewWidth - scaledWidth) / 2f
        val offsetY = (viewHeight - scaledHeight) / 2f
        val displayedLeft = offsetX.coerceAtLeast(0f)
        val displayedTop = offsetY.coerceAtLeast(0f)
        val displayedRight = (displayedLeft + scaledWidth).coerceAtMost(viewWidth.toFloat())
        val displayedBottom = (displayedTop + scaledHeight).coerceAtMost(viewHeight.toFloat())
        imageBounds.set(displayedLeft, displayedTop, displayedRight, displayedBottom)
    }

    private fun updateCoverHandles(index: Int) {
        coverRects.getOrNull(index)?.let { coverRect ->
            copyInsetRect(coverRect, cropRect)
            positionHandles(index, cropRect)
        }
    }

    /**
     * Moves the existing handle rectangles in place, to the same spots addCover first gave them,
     * around the inset cover in cropRect.
     */
    private fun positionHandles(index: Int, cropRect: RectF) {
        val deleteR = deleteIconSize / 2f
        deleteRects.getOrNull(index)?.let { 
            it.left = cropRect.left - deleteR
            it.top = cropRect.top - deleteR
            it.right = cropRect.left + deleteR
            it.bottom = cropRect.top + deleteR
        }
        val scaleR = scaleIconSize / 2f
        scaleRects.getOrNull(index)?.let { 
            it.left = cropRect.right - scaleR
            it.top = cropRect.bottom - scaleR
            it.right = cropRect.right + scaleR
            it.bottom = cropRect.bottom + scaleR
        }
        val pointR = pointIconSize / 2f
        topRightHandleRects.getOrNull(index)?.let { 
            it.left = cropRect.right - pointR
            it.top = cropRect.top - pointR
            it.right = cropRect.right + pointR
            it.bottom = cropRect.top + pointR
        }
        bottomLeftHandleRects.getOrNull(index)?.let { 
            it.left = cropRect.left - pointR
            it.top = cropRect.bottom - pointR
            it.right = cropRect.left + pointR
            it.bottom = cropRect.bottom + pointR
        }
    }
}
