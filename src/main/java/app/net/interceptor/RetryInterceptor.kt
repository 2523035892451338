/*
 * Retries a request that throws IOException or returns an unsuccessful status, making up to
 * retryTimes + 1 attempts. For example, retryTimes 2 allows tries 1, 2 and 3. Each failed response
 * is closed before the next try. After the last try, an unsuccessful response is returned as is,
 * and only an exception there becomes IOException.
 */
package app.net.interceptor

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * 重试拦截器
 */
class RetryInterceptor(var retryTimes: Int) : Interceptor {

    fun proceedSafely(chain: Interceptor.Chain, request: Request): Response? {
        return try {
            chain.proceed(request)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = proceedSafely(chain, request)
        var tryCount = 1
        while ((response == null || !response.isSuccessful) && tryCount <= retryTimes) {
            response?.close()
            tryCount++
            response = proceedSafely(chain, request)
        }
        if (response == null) {
            throw IOException()
        }
        return response
    }

}
