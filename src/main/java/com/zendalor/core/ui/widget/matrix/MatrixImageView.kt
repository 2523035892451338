/*
 * Shows a drawable through an image matrix that the user can drag, rotate and resize by touch,
 * with a frame and control dots drawn while it is selected. On ACTION_DOWN, onTouchEvent picks a
 * handle through MatrixImageUtils.getTouchMode. One-finger moves then go through applyTouch, which
 * posts a translate, rotate or anchored scale onto the shared matrix and reassigns it as
 * imageMatrix. Two-finger pinches skip applyTouch and reach ScaleListener once ACTION_POINTER_DOWN
 * has set scaling. draw fits the image on its first pass and paints the handles only while
 * showBorder is set, and getBitmap renders the view without them.
 */
package com.zendalor.core.ui.widget.matrix

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.util.AppContext
import com.zendalor.R
import com.zendalor.core.ui.widget.matrix.MatrixImageUtils.TouchMode
import kotlin.math.abs
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util.ScreenUtils

class MatrixImageView : AppCompatImageView {

    /**
     * Finger position at ACTION_DOWN; the move listener only fires once the finger has left it by
     * more than 10dp.
     */
    private var downX = 0f
    private var viewWidth = 0
    private var viewHeight = 0

    private lateinit var paint: Paint
    private var lineColor: Int
    private var strokeWidth: Float
    var mScaleDotRadius: Float
    var mRotateDotRadius: Float
    private var showBorder = false
    /**
     * Handle chosen at ACTION_DOWN and kept for the whole gesture; it is null between gestures,
     * which makes applyTouch return without changing anything.
     */
    private var touchMode: TouchMode? = null
    /**
     * Set when a second pointer goes down; while it is true, single-finger moves are ignored so
     * pinch and drag transforms do not mix.
     */
    private var scaling: Boolean = false
    private var downY: Float = 0f
    /**
     * Position of the previous processed move, so each move applies only the delta since the last
     * one rather than since ACTION_DOWN.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private lateinit var rotateIcon: Bitmap
    /**
     * Last finger angle around the image center during a rotate drag; each move rotates by the
     * change from it, so the image turns by as much as the finger swept.
     */
    private var rotation = 0f
    private var onImageDownClickListener: ((imageView: View, point: PointF) -> Unit)? = null
    private var scale: Float = 0.0f
    var onImageMoveListener: ((imageView: View, point: PointF) -> Unit)? = null
    private var onImageLongPressListener: ((imageView: View, point: PointF) -> Unit)? = null
    var longPressJob: Job? = null
    var scaleDetector: ScaleGestureDetector? = null
    /**
     * True until the first draw with a drawable, which then centers and possibly shrinks the image
     * once.
     */
    private var needsFit = true
    /**
     * Accumulates every drag, rotate and scale; each change is posted here and then assigned to
     * imageMatrix.
     */
    private var matrix: Matrix = Matrix()


    private val scaleListener: ScaleListener = ScaleListener()

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // These are defaults that matching XML attributes can replace below; the sizes are
        // converted from dp.
        lineColor = Color.parseColor("#FF3E7F")
        strokeWidth = ScreenUtils.dip2px(1f)
        mScaleDotRadius = ScreenUtils.dip2px(5f)
        mRotateDotRadius = ScreenUtils.dip2px(12f)
        setAttribute(attrs)
        initialize()
    }

    private fun setAttribute(set: AttributeSet?) {
        if (set == null) return
        val array: TypedArray = context.obtainStyledAttributes(set, R.styleable.MatrixImageView)
        val indexCount = array.indexCount
        // Only the attributes that are present are visited; indexes 0 to 3 map to line color,
        // stroke width, rotate dot radius and scale dot radius, and any other index is skipped.
        for (i in 0 until indexCount) {
            val index = array.getIndex(i)
            when (index) {
                0 -> lineColor = array.getColor(index, lineColor)
                1 -> strokeWidth = array.getDimension(index, strokeWidth)
                2 -> mRotateDotRadius = array.getDimension(index, mRotateDotRadius)
                3 -> mScaleDotRadius = array.getDimension(index, mScaleDotRadius)
            }
        }
        array.recycle()
    }

    /**
     * Has to run after setAttribute, because the paint and the rotate icon size read the color,
     * stroke width and radius it may have replaced.
     */
    fun initialize() {
        paint = Paint()
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        paint.color = lineColor
        paint.style = Paint.Style.FILL
        // The MATRIX scale type is needed for imageMatrix to take effect; other scale types lay
        // the image out themselves.
        scaleType = ImageView.ScaleType.MATRIX
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_image_rotate)
        // The icon side is 1.6 times the rotate dot radius, so it fits inside that dot's circle;
        // for example, a 12dp radius gives an icon of about 19dp inside a circle 24dp across.
        val rotateWidth = (mRotateDotRadius * 1.6f).toInt()
        rotateIcon = Bitmap.createScaledBitmap(bitmap, rotateWidth, rotateWidth, true)
        scaleDetector = ScaleGestureDetector(AppContext.get(), scaleListener)
    }

    fun hideBorder() {
        showBorder = false
        invalidate()
    }

    /**
     * Applies one move step for the handle in touchMode, where rect holds the image bounds before
     * this step. Dragging the body translates the image, the rotate handle turns it, and the scale
     * handles resize it around a fixed edge or corner.
     */
    fun applyTouch(x: Float, y: Float, rect: RectF) {
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom
        val width = MatrixImageUtils.distance(left, top, right, bottom)
        val height = MatrixImageUtils.distance(left, top, right, top)
        val diagonal = MatrixImageUtils.distance(left, top, left, bottom)
        // Straight-line distance moved since the last step; the direction comes from the sign of
        // the x or y delta, so diff only sets the amount.
        val diff = MatrixImageUtils.distance(lastTouchX, lastTouchY, x, y)
        var pivotX: Float
        var pivotY: Float
        var scaleX = 1f
        var scaleY = 1f
        when (touchMode) {
            TouchMode.TOUCH_IMAGE -> {
                matrix.postTranslate(x - lastTouchX, y - lastTouchY)
                imageMatrix = matrix
                return
            }
            // Turns the image around the center of its current bounds by the change in finger
            // angle since the previous step.
            TouchMode.TOUCH_ROTATE -> {
                val centerX = (rect.right - rect.left) / 2f + rect.left
                val centerY = (rect.bottom - rect.top) / 2f + rect.top
                val angle = MatrixImageUtils.angle(centerX, centerY, x, y)
                val diffRotation = angle - rotation
                rotation = angle
                matrix.postRotate(diffRotation, centerX, centerY)
                imageMatrix = matrix
                return
            }
            TouchMode.TOUCH_CONTROL_1 -> {
                // Corner handles scale both axes by the same factor. For example, with width 200
                // and a 10 pixel step, moving right gives 190/200 = 0.95 and moving left gives
                // 210/200 = 1.05, pivoted on the opposite corner.
                scaleX = if (x - lastTouchX > 0) (width - diff) / width else (diff + width) / width
                pivotX = rect.right
                pivotY = rect.bottom
                scaleY = scaleX
            }
            TouchMode.TOUCH_CONTROL_2 -> {
                scaleX = if (x - lastTouchX < 0) (width - diff) / width else (diff + width) / width
                pivotX = rect.left
                pivotY = rect.bottom
                scaleY = scaleX
            }
            TouchMode.TOUCH_CONTROL_3 -> {
                scaleX = if (x - lastTouchX > 0) (width - diff) / width else (diff + width) / width
                pivotX = rect.right
                pivotY = rect.top
                scaleY = scaleX
            }
            TouchMode.TOUCH_CONTROL_4 -> {
                scaleX = if (x - lastTouchX < 0) (width - diff) / width else (diff + width) / width
                pivotX = rect.left
                pivotY = rect.top
                scaleY = scaleX
            }
            // Side handles change only scaleX, so the image stretches horizontally against the
            // fixed side.
            TouchMode.TOUCH_CONTROL_5 -> {
                scaleX = if (x - lastTouchX > 0) (height - diff) / height else (diff + height) / height
                pivotX = rect.right
                pivotY = rect.top
            }
            TouchMode.TOUCH_CONTROL_6 -> {
                scaleX = if (x - lastTouchX < 0) (height - diff) / height else (diff + height) / height
                pivotX = rect.left
                pivotY = rect.top
            }
            // This handle changes only scaleY, keyed on vertical movement, with the pivot on the
            // top edge.
            TouchMode.TOUCH_CONTROL_7 -> {
                scaleY = if (y - lastTouchY < 0) (diagonal - diff) / diagonal else (diff + diagonal) / diagonal
                pivotX = rect.left
                pivotY = rect.top
            }
            else -> return
        }

        // The scale is tried on a copy first. If the result would be narrower or shorter than six
        // scale dot radii (30dp with the default 5dp radius), the step is dropped and the matrix
        // stays unchanged.
        val temp = Matrix(matrix)
        temp.postScale(scaleX, scaleY, pivotX, pivotY)
        val tempRect = MatrixImageUtils.getMatrixRect(this, temp)
        // 判断宽高是否小于移动的范围
        if (tempRect.right - tempRect.left < mScaleDotRadius * 6 || tempRect.bottom - tempRect.top < mScaleDotRadius * 6) return

        matrix.postScale(scaleX, scaleY, pivotX, pivotY)
        imageMatrix = matrix
    }

    /**
     * Draws the image through super first so the frame and handles land on top of it.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (canvas == null || drawable == null) {
            return
        }

        val rect = MatrixImageUtils.getMatrixRect(this)
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom

        // On the first fit, the center of the image moves onto the view center. The image is then
        // halved if it is larger than the view in either direction, or scaled to 0.6 if a side,
        // truncated to int, exactly equals the view.
        if (needsFit) {
            needsFit = false
            val centerX = (viewWidth / 2).toFloat()
            val centerY = (viewHeight / 2).toFloat()
            matrix.postTranslate(centerX - (right - left) / 2f, centerY - (bottom - top) / 2f)
            when {
                // Here width and height are the view's own size, compared with the image bounds
                // measured before the translate above.
                right - left > width || bottom - top > height -> matrix.postScale(0.5f, 0.5f, centerX, centerY)
                (right - left).toInt() == width || (bottom - top).toInt() == height -> matrix.postScale(0.6f, 0.6f, centerX, centerY)
            }
            imageMatrix = matrix
        }

        // With the border hidden, only the image is drawn; touching outside the image or calling
        // getBitmap clears this flag.
        if (!showBorder) return

        // 画出边框
        canvas.drawLine(left, top, right, top, paint)
        canvas.drawLine(left, bottom, right, bottom, paint)
        canvas.drawLine(left, top, left, bottom, paint)
        canvas.drawLine(right, top, right, bottom, paint)

        // 画出四个角和左右两侧中间的缩放圆点
        canvas.drawCircle(left, top, mScaleDotRadius, paint)
        canvas.drawCircle(right, top, mScaleDotRadius, paint)
        // Seven scale dots in all: the four corners, the middle of each side, and the middle of
        // the bottom edge drawn below.
        val middleY = top + (bottom - top) / 2f
        canvas.drawCircle(left, middleY, mScaleDotRadius, paint)
        canvas.drawCircle(right, middleY, mScaleDotRadius, paint)
        canvas.drawCircle(left, bottom, mScaleDotRadius, paint)
        canvas.drawCircle(right, bottom, mScaleDotRadius, paint)

        // 画出底部中间的缩放圆点和顶部上方的旋转圆点
        val centerX = left + (right - left) / 2f
        // The rotate handle sits above the top edge: a stem one third of the radius long, then a
        // dot whose center is one more radius higher, with the icon centered inside it.
        val centerTop = top - mRotateDotRadius / 3
        canvas.drawCircle(centerX, bottom, mScaleDotRadius, paint)
        canvas.drawLine(centerX, centerTop, centerX, top, paint)
        canvas.drawCircle(centerX, centerTop - mRotateDotRadius, mRotateDotRadius, paint)
        canvas.drawBitmap(
            rotateIcon,
            centerX - rotateIcon.width / 2,
            centerTop - mRotateDotRadius - rotateIcon.width / 2,
            paint
        )
    }

    /**
     * Returns null before the first layout, because the size comes from onSizeChanged, and also
     * when creating or drawing the bitmap throws.
     */
    fun getBitmap(): Bitmap? {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return null
        }
        return try {
            // Cleared before drawing so the capture holds only the image; it is not set back
            // afterwards.
            showBorder = false
            // 截图前隐藏控制点
            val imageBitmap = Bitmap.createBitmap((viewWidth * scaleX).toInt(), (viewHeight * scaleY).toInt(), Bitmap.Config.ARGB_8888)
            val imageCanvas = Canvas(imageBitmap)
            // The white fill makes transparent parts of the image come out white in the ARGB_8888
            // result.
            imageCanvas.drawColor(Color.WHITE)
            draw(imageCanvas)
            imageCanvas.save()
            imageCanvas.restore()
            imageBitmap
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    fun setOnImageDownClickListener(listener: (imageView: View, point: PointF) -> Unit) {
        onImageDownClickListener = listener
    }

    /**
     * Stores the size that draw uses for centering. If the view width is no more than the image
     * bounds width plus 100 pixels, the matrix is halved around the origin.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.viewWidth = w
        this.viewHeight = h
        drawable?.let {
            if (w <= MatrixImageUtils.getMatrixRect(this).width() + 100) {
                matrix.postScale(0.5f, 0.5f)
                imageMatrix = matrix
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Without a drawable there are no bounds to hit test, so the event goes to the default
        // handling.
        if (event == null || drawable == null) return super.onTouchEvent(event)
        val x = event.x
        val y = event.y
        val rect = MatrixImageUtils.getMatrixRect(this)
        val centerX = (rect.right + rect.left) / 2f
        val centerY = (rect.bottom + rect.top) / 2f
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                scaleDetector?.onTouchEvent(event)
                // 记录点击的是哪个操作点
                onImageDownClickListener?.invoke(this, PointF(x, y))
                // The hit test on the down position fixes the handle for the whole gesture; a miss
                // hides the frame and passes the event on without claiming the gesture.
                touchMode = MatrixImageUtils.getTouchMode(this, x, y)
                if (touchMode == TouchMode.TOUCH_OUTSIDE) {
                    showBorder = false
                    invalidate()
                    return super.onTouchEvent(event)
                }
                downX = x
                downY = y
                lastTouchX = x
                lastTouchY = y

                // Seeds the angle so the first move in rotate mode turns by the finger's change
                // only, not by its absolute angle.
                if (touchMode == TouchMode.TOUCH_ROTATE) {
                    rotation = MatrixImageUtils.angle(centerX, centerY, x, y)
                }
                showBorder = true
                invalidate()
                // 忽略协程中的异常
                longPressJob = CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, _ -> }) {
                    delay(500)
                    // After 500ms the down point is compared with the latest move position. The
                    // long press listener fires only if the finger stayed within 10dp on both
                    // axes; ACTION_UP, ACTION_CANCEL or a second finger cancel the job sooner.
                    val moveX = abs(x - lastTouchX)
                    val moveY = abs(y - lastTouchY)
                    val threadHold = ScreenUtils.dip2px(context, 10f)
                    if (moveX <= threadHold && moveY <= threadHold) {
                        onImageLongPressListener?.invoke(this@MatrixImageView, PointF(x, y))
                    }
                }
                // Returning true claims the gesture, so its later events arrive here.
                return true
            }
            // Resets the gesture state so the next ACTION_DOWN starts fresh; the event still goes
            // on to the default handling below.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scaleDetector?.onTouchEvent(event)
                longPressJob?.cancel()
                touchMode = null
                scaling = false
                rotation = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                // 双指时交给缩放手势处理
                if (event.pointerCount == 2) {
                    // Two-finger moves reach the scale detector only after ACTION_POINTER_DOWN has
                    // set scaling.
                    if (!scaling) return true
                    scaleDetector?.onTouchEvent(event)
                    return true
                }
                // While a pinch is active, single-finger moves are swallowed so drag and pinch
                // transforms do not mix.
                if (scaling) {
                    return true
                }
                // lastTouch is updated only after applyTouch, because applyTouch needs the
                // previous position to work out the step.
                applyTouch(x, y, rect)
                lastTouchX = x
                lastTouchY = y
                invalidate()
                val moveX = abs(x - downX)
                val moveY = abs(y - downY)
                val threadHold = ScreenUtils.dip2px(context, 10f)
                // Once the finger is more than 10dp from the down point on either axis, the move
                // listener fires on every move.
                if (moveX > threadHold || moveY > threadHold) {
                    onImageMoveListener?.invoke(this@MatrixImageView, PointF(x, y))
                }
                return true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                scaleDetector?.onTouchEvent(event)
                longPressJob?.cancel()
                // A second finger starts a pinch, so the pending long press is cancelled and
                // one-finger handling pauses.
                scaling = true
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Pinch scaling around the center of the current image bounds, independent of touchMode and
     * applyTouch.
     */
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale = detector.scaleFactor
            // 给缩放因子加上少量偏移
            scale = if (scale > 1f) {
                // The offset pushes each scaling frame a little further; for example, a factor of
                // 1.05 becomes 1.06 and 0.95 becomes 0.94, while exactly 1 is left as it is.
                scale + 0.01f
            } else if (scale < 1f) {
                scale - 0.01f
            } else {
                scale
            }
            val rect = MatrixImageUtils.getMatrixRect(this@MatrixImageView)
            matrix.postScale(scale, scale, (rect.left + rect.right) / 2f, (rect.top + rect.bottom) / 2f)
            imageMatrix = matrix
            return true
        }

        /**
         * Lets single-finger moves drive applyTouch again.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            scaling = false
        }
    }


}
