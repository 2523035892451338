package com.zendalor.core.ui.widget.matrix

import android.graphics.Matrix
import android.graphics.RectF
import android.widget.ImageView
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Geometry helpers for the matrix image views: the drawn rect of the image and which handle a
 * touch hits.
 */
object MatrixImageUtils {

    enum class TouchMode {
        /** Outside the image and its handles. */
        TOUCH_OUTSIDE,

        /** Inside the image: drag it. */
        TOUCH_IMAGE,

        /** Inside a cover box: move it. */
        TOUCH_MOVE,

        /** On a cover box's delete icon. */
        TOUCH_REMOVE,

        /** On the rotate dot above the top edge. */
        TOUCH_ROTATE,

        /** Top-left corner. */
        TOUCH_CONTROL_1,

        /** Top-right corner. */
        TOUCH_CONTROL_2,

        /** Bottom-left corner. */
        TOUCH_CONTROL_3,

        /** Bottom-right corner. */
        TOUCH_CONTROL_4,

        /** Left edge. */
        TOUCH_CONTROL_5,

        /** Right edge. */
        TOUCH_CONTROL_6,

        /** Bottom edge. */
        TOUCH_CONTROL_7,

        /** Top edge. */
        TOUCH_CONTROL_8
    }

    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }

    /**
     * Angle in degrees of the point (x, y) seen from the centre (centerX, centerY), clockwise from
     * the x axis in view coordinates.
     */
    fun angle(centerX: Float, centerY: Float, x: Float, y: Float): Float {
        return Math.toDegrees(atan2((y - centerY).toDouble(), (x - centerX).toDouble())).toFloat()
    }

    /**
     * The drawable's bounds mapped by the view's image matrix, in view coordinates; empty without a
     * drawable.
     */
    fun getMatrixRect(view: ImageView): RectF = getMatrixRect(view, view.imageMatrix)

    fun getMatrixRect(view: ImageView, matrix: Matrix): RectF {
        val rect = RectF()
        val drawable = view.drawable ?: return rect
        rect.set(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat())
        matrix.mapRect(rect)
        return rect
    }

    /**
     * Which handle of a MatrixImageView the point hits, in the order the view draws them: the rotate
     * dot, the corner dots, the side dots, the bottom dot, then the image itself. A dot is hit
     * within twice its radius.
     */
    fun getTouchMode(view: MatrixImageView, x: Float, y: Float): TouchMode {
        val rect = getMatrixRect(view)
        if (rect.isEmpty) return TouchMode.TOUCH_OUTSIDE
        val dotRange = view.mScaleDotRadius * 2
        val centerX = (rect.left + rect.right) / 2f
        val middleY = (rect.top + rect.bottom) / 2f
        val rotateY = rect.top - view.mRotateDotRadius / 3 - view.mRotateDotRadius
        return when {
            distance(centerX, rotateY, x, y) <= view.mRotateDotRadius -> TouchMode.TOUCH_ROTATE
            distance(rect.left, rect.top, x, y) <= dotRange -> TouchMode.TOUCH_CONTROL_1
            distance(rect.right, rect.top, x, y) <= dotRange -> TouchMode.TOUCH_CONTROL_2
            distance(rect.left, rect.bottom, x, y) <= dotRange -> TouchMode.TOUCH_CONTROL_3
            distance(rect.right, rect.bottom, x, y) <= dotRange -> TouchMode.TOUCH_CONTROL_4
            distance(rect.left, middleY, x, y) <= dotRange -> TouchMode.TOUCH_CONTROL_5
            distance(rect.right, middleY, x, y) <= dotRange -> TouchMode.TOUCH_CONTROL_6
            distance(centerX, rect.bottom, x, y) <= dotRange -> TouchMode.TOUCH_CONTROL_7
            rect.contains(x, y) -> TouchMode.TOUCH_IMAGE
            else -> TouchMode.TOUCH_OUTSIDE
        }
    }
}
