/*
 * Stores the analytics settings when init is called. initialized becomes true only for a non-empty
 * key, and because the setters are private, init is the only way to change them from outside.
 */
package utils

import log.LogUtil

/**
 * 统计初始化：保存统计 key 与日志开关，key 为空时不启用
 */
object AnalyticsHelper {

    private const val TAG = "AnalyticsHelper"

    @JvmStatic
    var logEnabled = false
        private set

    @JvmStatic
    var appKey: String = ""
        private set

    @JvmStatic
    var initialized = false
        private set

    @JvmStatic
    fun init(logEnabled: Boolean, appKey: String) {
        this.logEnabled = logEnabled
        this.appKey = appKey
        initialized = appKey.isNotEmpty()
        if (logEnabled) {
            LogUtil.d(TAG, "init: initialized=$initialized")
        }
    }
}
