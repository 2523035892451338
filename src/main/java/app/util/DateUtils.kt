/*
 * Formats epoch milliseconds with a new SimpleDateFormat built on each call in the default locale
 * and time zone. That way no formatter is shared, since SimpleDateFormat is not thread-safe. For
 * example, 0 with PATTERN_DATE_TIME gives 1970-01-01 00:00:00 in UTC.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间格式化
 */
object DateUtils {

    const val PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun format(timeMillis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMillis))

    @JvmStatic
    fun formatDate(timeMillis: Long, pattern: String): String = format(timeMillis, pattern)

    @JvmStatic
    fun formatDateTime(timeMillis: Long): String = format(timeMillis, PATTERN_DATE_TIME)
}
