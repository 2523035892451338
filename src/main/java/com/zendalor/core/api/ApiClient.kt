/*
 * Supplies the single RemoteConfig that every service here is built with. It takes the base URL
 * from the scan host resolver, hands response decryption to Decryptor, treats 401 as the
 * expired-cookie code, and adds common headers and query parameters. Each call to
 * provideCommonHeaders or provideCommonQueryParams builds a fresh map, so the ticket, settings,
 * trial state, uid and timestamp are read at that moment. ApiProvider passes this same config,
 * with the application context, to RemoteServiceFactory for the config, core and report APIs.
 */
package com.zendalor.core.api

import android.os.Build
import app.util.AppContext as ContextProvider
import com.lib.remote.RemoteConfig
import com.lib.remote.RemoteServiceFactory
import app.device.ServiceLocator
import app.debug.AppSettings
import app.debug.TrialManager
import app.util.AppContext
import util.Decryptor

/**
 * 底层 HTTP 客户端：RemoteConfig 配置。
 */
object ApiClient {

    /**
     * One instance, created with the object and shared by every service that ApiProvider builds.
     */
    private val remoteConfig: RemoteConfig = object : RemoteConfig {
        override val userCookieExpiredCode: Int = 401

        // This is evaluated on each call rather than stored, so it follows the environment that
        // the resolver picks at that moment.
        override fun providerDomain(): String = ScanHostConfig.hostResolver.getDefaultBaseUrl()

        override fun transformDecryption(encryption: String?): String {
            return Decryptor.decrypt(encryption)
        }

        // This defers to the interface's default value and changes nothing.
        override val successResponseCode: Int get() {
            return super.successResponseCode
        }

        // Each read returns a new empty list, so no API is listed as requiring sign-in.
        override val requireSignInApis: List<String> get() {
            return mutableListOf()
        }

        override fun provideCommonHeaders(): Map<String, String> {
            val headerParams = mutableMapOf<String, String>()

            val authService = ServiceLocator.getAccountService()
            val ticket = authService.getTicket()
            // The ticket header is sent only when a ticket exists; both null and empty skip it.
            if (!ticket.isNullOrEmpty()) {
                headerParams["Scan-Ticket"] = ticket
            }

            // 开关关闭时附带 Not 头
            if (!AppSettings.isResponseEncrypt()) {
                headerParams["Not"] = "1"
            }
            // The trial header is added only while TrialManager reports a trial as available.
            if (TrialManager.isTrialAvailable()) {
                headerParams["Trialmode"] = "true"
            }
            return headerParams
        }

        override fun provideCommonQueryParams(): Map<String, String> {
            val queryParams = mutableMapOf<String, String>()
            queryParams["os"] = "1"
            queryParams["osVerCode"] = Build.VERSION.SDK_INT.toString()
            queryParams["osVerName"] = Build.VERSION.RELEASE
            queryParams["appVerCode"] = AppContext.getVersionCode().toString()
            queryParams["appVerName"] = AppContext.getVersionName()
            queryParams["channel"] = AppContext.getChannel()
            queryParams["packageName"] = AppContext.getPackageName()

            // 优先使用 50 位 uid，为空时使用设备 uid
            val service = ServiceLocator.getStatisticsService()
            val uid = service.get50Uid()
            // Only emptiness is checked: if get50Uid returns "", the device uid from the account
            // service is sent instead.
            queryParams["uid"] = if (uid.isEmpty()) ServiceLocator.getAccountService().getDeviceUid() else uid
            queryParams["nouid"] = service.getFirstGetUidIsEmpty().toString()
            // Epoch milliseconds taken when this map is built.
            queryParams["timestamp"] = System.currentTimeMillis().toString()
            return queryParams
        }
    }

    /**
     * A single provider, so all callers share the same remoteConfig.
     */
    val apiProvider: ApiProvider = ApiProvider()

    class ApiProvider {
        fun getRemoteConfig(): RemoteConfig {
            return remoteConfig
        }

        // Each getter calls the factory anew and passes the same remoteConfig.
        fun getConfigApi(): ConfigApi {
            return RemoteServiceFactory.createService(
                ContextProvider.ctx(),
                ConfigApi::class.java,
                getRemoteConfig()
            )
        }

        fun getCoreApi(): CoreApi {
            return RemoteServiceFactory.createService(
                ContextProvider.ctx(),
                CoreApi::class.java,
                getRemoteConfig()
            )
        }

        fun getReportApi(): ReportApi {
            return RemoteServiceFactory.createService(
                ContextProvider.ctx(),
                ReportApi::class.java,
                getRemoteConfig()
            )
        }
    }
}
