/*
 * Moves a RectF by dx and dy, except that an edge already at or beyond its limit in the direction
 * of travel stops movement on that axis. It also truncates a RectF into an integer Rect.
 */
package app.util2

import android.graphics.Rect
import android.graphics.RectF

fun RectF.offsetWithLimits(dx: Float, dy: Float, limitLeft: Float? = null, limitTop: Float? = null, limitRight: Float? = null, limitBottom: Float? = null) {
    // The whole axis is zeroed rather than clamped. With left=5, limitLeft=0 and dx=-10 the rect
    // still moves, ending at left=-5.
    val actualDx: Float = if ((dx<=0 && limitLeft!=null && left<=limitLeft) || (dx>0 && limitRight!=null && right>=limitRight)){
        0f
    }else{
        dx
    }
    val actualDy = if ((dy<=0 && limitTop!=null && top<=limitTop) || (dy>0 && limitBottom!=null && bottom>=limitBottom)){
        0f
    }else{
        dy
    }
    this.offset(actualDx, actualDy)
}

/**
 * toInt truncates toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
 */
fun RectF.toRect() = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
