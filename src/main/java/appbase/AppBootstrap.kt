/*
 * Times startup SDK initialisation as the SystemClock.elapsedRealtime gap between prepare() and
 * finish(), which a wall-clock change in between does not affect.
 */
package appbase

import android.os.SystemClock
import log.LogUtil

/**
 * 应用启动阶段：prepare() 在 SDK 初始化前调用，finish() 在其后调用，记录启动初始化耗时
 */
object AppBootstrap {

    private const val TAG = "AppBootstrap"

    private var startTime = 0L

    /**
     * 启动初始化耗时（毫秒），finish 之前为 0
     */
    @JvmStatic
    var bootCost = 0L
        private set

    @JvmStatic
    var finished = false
        private set

    @JvmStatic
    fun prepare() {
        startTime = SystemClock.elapsedRealtime()
        finished = false
    }

    @JvmStatic
    fun finish() {
        // If prepare was never called, startTime is 0 and the cost equals the whole time since
        // boot.
        bootCost = SystemClock.elapsedRealtime() - startTime
        finished = true
        LogUtil.d(TAG, "sdk init cost: $bootCost ms")
    }
}
