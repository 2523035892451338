package interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Former request hook, kept for RemoteServiceFactory.createLegacyInterceptor (deprecated, never
 * added to a client). It passes the request on unchanged.
 */
class LegacyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
