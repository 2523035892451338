/*
 * Forwards to android.util.Log at each level only while DebugConfig.isDebug is true, reading the
 * flag on every call so a change takes effect at once; a null message is logged as an empty
 * string, and info and log are aliases of i and d.
 */
package log

import android.util.Log
import config.DebugConfig

/**
 * 日志工具, 仅在调试时输出
 */
object LogUtil {

    @JvmStatic
    val isDebug: Boolean
        get() = DebugConfig.isDebug

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (isDebug) Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        if (isDebug) Log.i(tag, msg ?: "")
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        if (isDebug) Log.w(tag, msg ?: "")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        if (isDebug) Log.e(tag, msg ?: "")
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) = i(tag, msg)

    @JvmStatic
    fun log(tag: String?, msg: String?) = d(tag, msg)
}
