/*
 * mapThrowable is the entry point for any failure. It first unwraps one level of cause when that
 * cause is a BaseHttpException, then sorts the error by type. HTTP-library exceptions go to
 * mapHttpException, and network, timeout and JSON failures get fixed codes with user-facing
 * messages. The when branches are checked in order, so more specific types must stay above broader
 * ones.
 */
package app.net.error

import android.util.Pair
import com.google.gson.JsonParseException
import com.lib.remote.exception.BaseHttpException
import com.lib.remote.exception.IllegalApiFormatException
import com.lib.remote.exception.InvalidJsonFormatException
import com.lib.remote.exception.LoginRequiredException
import com.lib.remote.exception.NoNetWorkException
import com.lib.remote.exception.NotJsonException
import com.lib.remote.exception.RemoteCodeException
import com.lib.remote.exception.UnExpectedHttpStatusException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Turns a request error into the (code, message) pair handed to ErrorObserver.handleError.
 * Server codes and HTTP statuses are passed through; local failures get the negative codes below.
 * The code is never null.
 */
object ErrorMapper {

    const val CODE_NO_NETWORK = -1000
    const val CODE_TIMEOUT = -1001
    const val CODE_CONNECT = -1002
    const val CODE_DATA_FORMAT = -1003
    /**
     * Positive, unlike the other local codes: it equals the HTTP 401 status.
     */
    const val CODE_LOGIN_REQUIRED = 401
    const val CODE_UNKNOWN = -1

    private const val MSG_NO_NETWORK = "网络不可用，请检查网络设置"
    private const val MSG_TIMEOUT = "网络连接超时，请稍后重试"
    private const val MSG_CONNECT = "网络连接失败，请稍后重试"
    private const val MSG_DATA_FORMAT = "数据解析异常"
    private const val MSG_LOGIN_REQUIRED = "请先登录"
    private const val MSG_SERVER = "服务器开小差了，请稍后重试"
    private const val MSG_UNKNOWN = "请求失败，请稍后重试"

    fun mapHttpException(e: BaseHttpException): Pair<Int?, String?> {
        // A server code keeps its own code and message. An unexpected HTTP status keeps only the
        // status, such as 500, with a generic server message. Any unlisted subclass keeps its own
        // message, or gets a generic one when it has none.
        return when (e) {
            is RemoteCodeException -> Pair(e.code, e.msg)
            is UnExpectedHttpStatusException -> Pair(e.httpCode, MSG_SERVER)
            is LoginRequiredException -> Pair(CODE_LOGIN_REQUIRED, MSG_LOGIN_REQUIRED)
            is NoNetWorkException -> Pair(CODE_NO_NETWORK, MSG_NO_NETWORK)
            is NotJsonException, is InvalidJsonFormatException, is IllegalApiFormatException ->
                Pair(CODE_DATA_FORMAT, MSG_DATA_FORMAT)
            else -> Pair(CODE_UNKNOWN, e.message ?: MSG_UNKNOWN)
        }
    }

    fun mapThrowable(e: Throwable): Pair<Int?, String?> {
        // An error raised inside a callback may arrive wrapped; the mapping looks at the cause.
        val cause = if (e !is BaseHttpException && e.cause is BaseHttpException) e.cause!! else e
        // IOException comes after its subclasses SocketTimeoutException, UnknownHostException,
        // ConnectException and SSLException, so any other I/O failure counts as a connect failure.
        return when (cause) {
            is BaseHttpException -> mapHttpException(cause)
            is SocketTimeoutException -> Pair(CODE_TIMEOUT, MSG_TIMEOUT)
            is UnknownHostException, is ConnectException, is SSLException -> Pair(CODE_CONNECT, MSG_CONNECT)
            is JsonParseException -> Pair(CODE_DATA_FORMAT, MSG_DATA_FORMAT)
            is IOException -> Pair(CODE_CONNECT, MSG_CONNECT)
            else -> Pair(CODE_UNKNOWN, MSG_UNKNOWN)
        }
    }
}
