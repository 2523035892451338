/*
 * Builds and caches Retrofit service proxies, one per interface class, each on its own
 * OkHttpClient cached under that class. createService goes through a lazy singleton into the
 * synchronized getOrCreateService, so both caches change only under that lock. Lookups key only on
 * the class, so later calls get the first service built for it whatever Context or RemoteConfig
 * they pass.
 */
package com.lib.remote

import adapter.ServiceCallAdapterFactory
import android.content.Context
import converter.JsonConverterFactory
import interceptor.LegacyInterceptor
import app.net.interceptor.NetworkInterceptor
import app.net.interceptor.ResponseInterceptor
import app.net.interceptor.RetryInterceptor
import com.galdetix.env.network.MultiBaseUrlInterceptor
import com.zendalor.core.api.ScanHostConfig
import java.util.concurrent.TimeUnit
import json.JsonCodec
import kotlin.jvm.JvmStatic
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * 网络服务工厂类
 */
class RemoteServiceFactory private constructor() {

    // 缓存已创建的服务实例
    private val serviceCache = HashMap<Class<*>, Any>()
    /**
     * Keyed by the same service class as serviceCache, and read or written only from
     * getOrCreateService's synchronized path.
     */
    private val clientCache = HashMap<Class<*>, OkHttpClient>()

    companion object {
        const val retryCount = 2
        const val connectTimeoutSeconds = 120L
        // The SYNCHRONIZED lazy makes concurrent first calls share one factory, and with it one
        // pair of caches.
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RemoteServiceFactory() }

        fun getInstance(): RemoteServiceFactory = lazyInstance.value

        /**
         * 创建网络服务实例
         *
         * @param clz Retrofit 服务接口类
         * @return 网络服务实例
         */
        @JvmStatic
        fun <T> createService(context: Context, clz: Class<out T>, config: RemoteConfig): T {
            return getInstance().getOrCreateService(context, config, clz)
        }
    }

    /**
     * 获取或创建服务实例
     */
    @Synchronized
    fun <T> getOrCreateService(context: Context, config: RemoteConfig, clz: Class<out T>): T {
        // 尝试从缓存中获取
        if (serviceCache.containsKey(clz)) {
            @Suppress("UNCHECKED_CAST")
            return serviceCache[clz] as T
        }

        // 创建新实例
        val client = getOrCreateClient(context, config, clz)
        // A fresh JsonCodec per service feeds the converter, and the base URL comes from
        // providerDomain; Retrofit.Builder rejects a base URL that does not end in "/".
        val service = JsonCodec().let { converter ->
            Retrofit.Builder()
                .baseUrl(config.providerDomain())
                .client(client)
                .addConverterFactory(JsonConverterFactory.create(converter))
                .addCallAdapterFactory(ServiceCallAdapterFactory.create())
                .build()
                .create(clz)
        }

        // 缓存实例
        serviceCache[clz] = service

        return service
    }

    /**
     * 获取或创建 OkHttpClient 实例
     */
    private fun getOrCreateClient(context: Context, config: RemoteConfig, clz: Class<*>): OkHttpClient {
        // 尝试从缓存中获取
        if (clientCache.containsKey(clz)) {
            // The non-null assertion holds because the key was just checked and only built clients
            // are stored.
            return clientCache[clz]!!
        }

        // 创建新实例
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)

        // 添加拦截器
        clientBuilder
            .addInterceptor(MultiBaseUrlInterceptor(ScanHostConfig.hostResolver, ScanHostConfig.PROJECT_SCAN))
            .addInterceptor(createAuthInterceptor(context, config))
            .addInterceptor(createConfigInterceptor(config))

        // 配置 SSL
        try {
            // Called with no certificate streams, so no custom trust store is built and the
            // platform default trust manager ends up in sslParams.
            val sslParams = SslUtils.Builder.createWithCertificates()
            // If either part is null, the builder keeps OkHttp's default SSL settings rather than
            // failing.
            sslParams.socketFactory?.let { socketFactory ->
                sslParams.trustManager?.let { trustManager ->
                    clientBuilder.sslSocketFactory(socketFactory, trustManager)
                }
            }
        } catch (e: Exception) {
            // A failure here is only printed, and the client is still built without custom SSL.
            e.printStackTrace()
        }

        val client = clientBuilder.build()
        clientCache[clz] = client

        return client
    }

    /**
     * 创建拦截器
     */
    private fun createInterceptor(): Interceptor = RetryInterceptor(retryCount)

    private fun createAuthInterceptor(context: Context, config: RemoteConfig): Interceptor = NetworkInterceptor(context, config)

    @Deprecated("")
    private fun createLegacyInterceptor(): Interceptor = LegacyInterceptor()

    private fun createConfigInterceptor(config: RemoteConfig): Interceptor = ResponseInterceptor(config)

}
