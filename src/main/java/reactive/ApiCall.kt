package reactive

import com.lib.remote.exception.UnExpectedHttpStatusException
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.Call

/**
 * The return type of the Retrofit service methods: an Observable that runs the call once per
 * subscription, on the subscribing thread, and emits the converted body then completes.
 * A non-2xx response or a missing body ends in onError.
 */
class ApiCall<T>(private val originalCall: Call<T>) : Observable<T>() {

    override fun subscribeActual(observer: Observer<in T>) {
        // Each subscriber gets its own call, so one ApiCall can be subscribed again.
        val call = originalCall.clone()
        val disposable = CallDisposable(call)
        observer.onSubscribe(disposable)
        if (disposable.isDisposed) {
            return
        }
        var terminated = false
        try {
            val response = call.execute()
            val body = response.body()
            if (disposable.isDisposed) {
                return
            }
            if (!response.isSuccessful || body == null) {
                terminated = true
                observer.onError(UnExpectedHttpStatusException(response.code()))
                return
            }
            observer.onNext(body)
            if (!disposable.isDisposed) {
                terminated = true
                observer.onComplete()
            }
        } catch (t: Throwable) {
            Exceptions.throwIfFatal(t)
            if (terminated) {
                RxJavaPlugins.onError(t)
            } else if (!disposable.isDisposed) {
                try {
                    observer.onError(t)
                } catch (inner: Throwable) {
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(inner)
                }
            }
        }
    }

    private class CallDisposable(private val call: Call<*>) : Disposable {
        @Volatile
        private var disposed = false

        override fun dispose() {
            disposed = true
            call.cancel()
        }

        override fun isDisposed(): Boolean = disposed
    }
}
