/*
 * Keeps two launch figures in the "launch" LocalCache store: the time of the first recorded launch
 * and a running launch count. recordFirstLaunch writes the time only once, and
 * incrementLaunchCount reads the count and writes it back plus one.
 * ActivityLauncher.openStatisticsPage reads both.
 */
package ad

import app.util.LocalCache

/**
 * 启动统计管理器
 * 用于管理启动时间和启动次数的统计
 */
object LaunchStats {
    
    private const val PREF_NAME = "launch"
    
    /**
     * 首次启动时间
     */
    private const val KEY_FIRST_LAUNCH_TIME = "key_first_launch_time"
    
    /**
     * 启动次数
     */
    private const val KEY_LAUNCH_COUNT = "key_launch_count"
    
    /**
     * 获取首次启动时间
     */
    @JvmStatic
    fun getFirstLaunchTime(): Long {
        // Returns 0 until recordFirstLaunch has stored a value.
        return LocalCache.getLong(PREF_NAME, KEY_FIRST_LAUNCH_TIME, 0L)
    }
    
    /**
     * 记录首次启动时间（已记录过则不覆盖）
     */
    @JvmStatic
    fun recordFirstLaunch() {
        // The check is on whether the key exists, not on its value, so later calls keep the
        // earliest stored time.
        if (!LocalCache.contains(PREF_NAME, KEY_FIRST_LAUNCH_TIME)) {
            val currentTime = System.currentTimeMillis()
            LocalCache.putLong(PREF_NAME, KEY_FIRST_LAUNCH_TIME, currentTime)
        }
    }
    
    /**
     * 增加启动次数
     */
    fun incrementLaunchCount() {
        val currentCount = getLaunchCount()
        // Starting from the default 0, the first call stores 1; a count of 4 becomes 5.
        LocalCache.putInt(PREF_NAME, KEY_LAUNCH_COUNT, currentCount + 1)
    }
    
    /**
     * 获取启动次数
     */
    @JvmStatic
    fun getLaunchCount(): Int {
        return LocalCache.getInt(PREF_NAME, KEY_LAUNCH_COUNT, 0)
    }
}
