/*
 * An OkHttp interceptor that throws NoNetWorkException when no active network is available.
 * Otherwise it rewrites each request: it replaces User-Agent with the package-aware agent and adds
 * a JSON Content-Type. It also copies the config's common headers that the original request lacks
 * and appends the config's common query parameters to the URL. The rewritten request then goes
 * down the chain.
 */
package app.net.interceptor

import android.content.Context
import android.net.ConnectivityManager
import app.net.base.UserAgent
import app.util.AppInfo
import com.lib.remote.RemoteConfig
import com.lib.remote.exception.NoNetWorkException
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * 检查网络并添加公共请求信息
 * 1、添加网络请求头信息
 * 2、添加网络请求公共参数
 */
class NetworkInterceptor(private val context: Context, private val config: RemoteConfig) : Interceptor {
    companion object {
        const val CONTENT_TYPE_JSON = "application/json"

        /**
         * 检查是否有网络
         *
         * @throws NoNetWorkException
         */
        @Throws(NoNetWorkException::class)
        private fun throwIfOffline(context: Context) {
            if (!isNetworkAvailable(context)) {
                throw NoNetWorkException()
            }
        }

        /**
         * 判断头部是否已经存在某个Key
         * @param originalHeaders 原有头部，可空
         * @param key 要检查的键
         * @return true 已经存在
         */
        private fun hasHeader(originalHeaders: Headers?, key: String): Boolean {
            // OkHttp header lookup ignores case. A null header set counts as not containing the
            // key.
            return originalHeaders != null && originalHeaders[key] != null
        }

        /**
         * 网络是否可用
         */
        fun isNetworkAvailable(context: Context): Boolean {
            val cm =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            var available = false
            // With no active network the result is false. An exception while reading isAvailable
            // is also treated as offline.
            if (cm.activeNetworkInfo != null) {
                try {
                    available = cm.activeNetworkInfo!!.isAvailable
                } catch (e: Exception) {
                    e.printStackTrace()
                    available = false
                }
            }
            return available
        }

    }

    /**
     * 添加通用Header
     * @param builder 请求实例
     * @param config 提供公共请求头的配置
     * @param headers 原有头部
     */
    private fun addCommonHeaders(builder: Request.Builder?, config: RemoteConfig?, headers: Headers?) {
        if (builder == null || config == null) {
            //空值检测
            return
        }
        val commonHeaders = config.provideCommonHeaders()
        // An empty map leaves the builder untouched.
        if (commonHeaders.isEmpty()) return

        val entrySet = commonHeaders.entries
        for ((key, value) in entrySet) {
            // Only keys missing from the original request are added, so values set by the request
            // win over common ones.
            if (!hasHeader(headers, key)) {
                builder.addHeader(key, value)
            }
        }
    }

    /**
     * 添加通用请求参数
     * @param primitiveUrl 接口原始URL
     * @param config 提供公共请求参数的配置
     * @return 添加过公共参数以后的URL
     */
    private fun addCommonQueryParams(
        primitiveUrl: HttpUrl,
        config: RemoteConfig?
    ): HttpUrl {
        if (config == null) {
            return primitiveUrl
        }
        val params = config.provideCommonQueryParams()
        if (params.isEmpty()) {
            return primitiveUrl
        }
        val builder = primitiveUrl.newBuilder()
        // addQueryParameter appends. A key already in the URL ends up with both values instead of
        // being replaced.
        for ((key, value) in params) {
            builder.addQueryParameter(key, value)
        }
        return builder.build()
    }

    @Throws(IOException::class, NoNetWorkException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Runs before any request work, so an offline device never reaches the network.
        throwIfOffline(context)
        val request = chain.request()
        val newRequest = request.newBuilder()
        // 添加User-Agent自定义
        val packageName = AppInfo.getPackageName(context)
        val userAgent = UserAgent.buildPackageUserAgent(
            context, packageName,
            AppInfo.getVersionName(context), AppInfo.getVersionCode(context)
        )
        // Removing the header first makes the built agent replace any caller-supplied User-Agent
        // instead of sitting beside it.
        newRequest.removeHeader("User-Agent").addHeader("User-Agent", userAgent)
        //默认的Body类型
        newRequest.addHeader("Content-Type", CONTENT_TYPE_JSON)
        //添加公共请求头
        addCommonHeaders(newRequest, config, request.headers)
        newRequest.url(addCommonQueryParams(request.url, config))

        return chain.proceed(newRequest.build())
    }
}
