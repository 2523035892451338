/*
 * Turns RxJava errors into a code and message for subclasses. onError maps HTTP exceptions and
 * other throwables through ErrorMapper, then calls handleError. onSubscribe keeps the Disposable
 * so that dispose() can cancel the subscription later.
 */
package app.net.base

import android.util.Pair
import app.net.error.ErrorMapper
import com.lib.remote.exception.BaseHttpException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ErrorObserver<T> : Observer<T> {

    var disposable: Disposable? = null

    override fun onError(e: Throwable) {
        val errorPair: Pair<Int?, String?> =
            if (e is BaseHttpException) ErrorMapper.mapHttpException(e) else ErrorMapper.mapThrowable(
                e
            )
        // Throws a NullPointerException if the mapper returns a null code.
        val code: Int = errorPair.first!!
        val message: String? = errorPair.second
        handleError(code, message)
    }

    abstract fun handleError(code: Int, message: String?)

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    @Deprecated("")
    override fun onComplete() {
    }

    fun dispose() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable?.dispose()
        }
    }
}
