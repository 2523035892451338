package app.util

/**
 * 时长格式化
 */
object TimeFormatter {

    /**
     * Formats a duration in milliseconds as days, hours, minutes and seconds, leaving out the
     * zero parts: 90,000 ms gives "1分钟30秒". A negative duration gets a leading "-".
     */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        if (millis < 0) return "-" + formatDuration(-millis)
        val totalSeconds = millis / 1000
        val days = totalSeconds / 86400
        val hours = totalSeconds % 86400 / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        val sb = StringBuilder()
        if (days > 0) sb.append(days).append("天")
        if (hours > 0) sb.append(hours).append("小时")
        if (minutes > 0) sb.append(minutes).append("分钟")
        if (seconds > 0 || sb.isEmpty()) sb.append(seconds).append("秒")
        return sb.toString()
    }
}
