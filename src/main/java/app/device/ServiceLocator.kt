/*
 * Resolves service interfaces by route path through RouterCenter and casts the result to the
 * requested type. Every getter, function alias and property repeats that lookup on each access, so
 * the object holds no state of its own.
 */
package app.device

import router.RouterCenter
import com.lib.service.exception.MServiceException
import com.lib.service.services.IAccountService
import com.lib.service.services.IDownloadService
import com.lib.service.services.IH5Service
import com.lib.service.services.IStatisticsService

/**
 * 服务定位器
 */
object ServiceLocator {
    @JvmStatic
    fun <T> navigate(path: String): T {
        try {
            // The cast to T is unchecked, so a wrong type fails where the caller uses it; any
            // exception during the lookup is printed and rethrown as MServiceException naming the
            // path.
            return RouterCenter.getInstance().build(path).navigation() as T
        } catch (e: Exception) {
            e.printStackTrace()
            throw MServiceException("service not register: $path")
        }
    }

    @JvmStatic
    fun getAccountService() = navigate<IAccountService>("/account/service")

    @JvmStatic
    fun getH5Service() = navigate<IH5Service>("/web/service")

    @JvmStatic
    fun getDownloadService() = navigate<IDownloadService>("/download/service")

    @JvmStatic
    fun getStatisticsService() = navigate<IStatisticsService>("/statistics/service")

    @JvmStatic
    fun getInstance() = getStatisticsService()

    @JvmStatic
    fun statisticsService() = getStatisticsService()

    /**
     * The custom JvmName values keep these property getters from clashing on the JVM with the
     * getStatisticsService, getAccountService and getH5Service functions above.
     */
    val statisticsService: IStatisticsService
        @JvmName("statisticsServiceValue") get() = getStatisticsService()

    val accountService: IAccountService
        @JvmName("accountServiceValue") get() = getAccountService()

    val h5Service: IH5Service
        @JvmName("h5ServiceValue") get() = getH5Service()
}
