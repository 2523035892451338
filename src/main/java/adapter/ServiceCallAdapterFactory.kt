/*
 * Lets Retrofit build service methods that return ApiCall<T>: get answers only for ApiCall return
 * types and gives null for any other type, so Retrofit asks its other factories. The type argument
 * of ApiCall becomes the body type that Retrofit converts, and adapt wraps the Retrofit Call in an
 * ApiCall.
 */
package adapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import reactive.ApiCall
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Lets service methods return ApiCall<T>; T is the converted body type.
 */
class ServiceCallAdapterFactory private constructor() : CallAdapter.Factory() {

    companion object {
        @JvmStatic
        fun create(): ServiceCallAdapterFactory = ServiceCallAdapterFactory()
    }

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != ApiCall::class.java) {
            return null
        }
        if (returnType !is ParameterizedType) {
            throw IllegalStateException("ApiCall return type must be parameterized as ApiCall<Foo>")
        }
        // For ApiCall<out Foo> the upper bound Foo is taken, so a wildcard still gives a concrete
        // body type.
        val responseType = getParameterUpperBound(0, returnType)
        return ApiCallAdapter<Any>(responseType)
    }

    private class ApiCallAdapter<R>(private val responseType: Type) : CallAdapter<R, ApiCall<R>> {
        override fun responseType(): Type = responseType

        override fun adapt(call: Call<R>): ApiCall<R> = ApiCall(call)
    }
}
