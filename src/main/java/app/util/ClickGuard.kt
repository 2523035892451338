/*
 * One gate shared by every caller and all four method names. Clicks at 1000, 1300 and 1600 ms
 * pass, block and pass, because a blocked click does not move the stored time.
 */
package app.util

import android.os.SystemClock

/**
 * 防重复点击: 距上次放行不足 MIN_INTERVAL 毫秒的点击被拦截
 */
object ClickGuard {

    private const val MIN_INTERVAL = 500L

    private var lastClickTime = 0L

    @JvmStatic
    @Synchronized
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A stored time of 0 means no click has passed yet, so the first click always passes.
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }

    @JvmStatic
    fun shouldIntercept(): Boolean = isFastClick()

    @JvmStatic
    fun isRepeatedClick(): Boolean = isFastClick()

    @JvmStatic
    fun isBlocked(): Boolean = isFastClick()
}
