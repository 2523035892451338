/*
 * Post-processes responses into the payload the app expects. It turns a cookie-expired status on a
 * sign-in API into LoginRequiredException and any other unsuccessful status into
 * UnExpectedHttpStatusException. It requires a JSON body and unwraps the envelope's data field
 * when the code equals the configured success code. If that data is not JSON, it is decrypted
 * through the config. The result replaces the original body.
 */
package app.net.interceptor

import com.lib.remote.RemoteConfig
import com.lib.remote.exception.IllegalApiFormatException
import com.lib.remote.exception.InvalidJsonFormatException
import com.lib.remote.exception.LoginRequiredException
import com.lib.remote.exception.NotJsonException
import com.lib.remote.exception.RemoteCodeException
import com.lib.remote.exception.UnExpectedHttpStatusException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * 解析服务器数据，拦截服务器数据转换为网络需要数据格式
 */
class ResponseInterceptor(private val config: RemoteConfig?) : Interceptor {

    companion object {
        private fun throwHttpStatus(code: Int) {
            throw UnExpectedHttpStatusException(code)
        }

        private fun requireValid(valid: Boolean) {
            if (!valid) {
                throw InvalidJsonFormatException()
            }
        }

        /**
         * 判断返回值是否是json格式
         *
         * @param value json字符串
         * @return 是否是json格式
         */
        private fun isJsonText(value: String?): Boolean {
            return try {
                val `object` = JSONTokener(value).nextValue()
                `object` is JSONObject || `object` is JSONArray
            } catch (e: JSONException) {
                false
            }
        }
    }

    /**
     * 提取文本
     */
    private fun extractData(body: String, successCode: Int): String {
        // Given {"code":0,"data":{...}} and successCode 0, returns the data text. A matching code
        // without data throws IllegalApiFormatException, and other codes throw RemoteCodeException
        // with the message. A missing code reads as 0. A body that is not a JSON object, such as
        // an array, is returned unchanged.
        try {
            val jsonObject = JSONObject(body)
            val code = jsonObject.optInt("code")
            if (code == successCode) {
                if (!jsonObject.has("data")) {
                    throw IllegalApiFormatException();
                } else {
                    // A JSON null data value comes back as the text "null", which intercept maps
                    // to "{}".
                    return jsonObject.optString("data");
                }
            }
            val msg = jsonObject.optString("message")
            throw RemoteCodeException(code, msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return body
    }

    private fun logRequest(request: Request?, body: String?) {
        if (request == null) {
            return
        }
        val builder = StringBuilder()
        if (request.url.toString().isNotEmpty()) {
            builder.append(request.url)
        }
        if (request.headers.toString().isNotEmpty()) {
            if (builder.isNotEmpty()) {
                builder.append("\n")
            }
            builder.append(request.headers)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        // Without a config the response passes through unchanged.
        val config = this.config ?: return response

        if (response.code == config.userCookieExpiredCode) {
            //login required
            val loginRequiredApis = config.requireSignInApis
            val path = request.url.encodedPath
            // Only paths listed in requireSignInApis raise LoginRequiredException. Other paths
            // with that code fall through to the status check.
            if (loginRequiredApis != null && loginRequiredApis.contains(path)) {
                response.close()
                throw LoginRequiredException()
            }
        }
        if (!response.isSuccessful) {
            response.close()
            throwHttpStatus(response.code)
        }

        val body = response.body ?: return response

        // string() consumes the body, so the rest of this method works on this text and builds a
        // new body from it.
        val origin = body.string()
        val requestUrl = request.url.host

        if (!isJsonText(origin)) {
            throw NotJsonException()
        }

        logRequest(request, origin)

        var data = extractData(origin, config.successResponseCode)
        if (data == "null") {
            data = "{}"
        } else if (!isJsonText(data)) {
            // A non-JSON data string, such as an encrypted payload, goes through
            // transformDecryption, whose result is checked for "null" again below.
            data = config.transformDecryption(data)
        }
        if (data == "null") {
            data = "{}"
        }

        // Keeps the original content type while swapping in the unwrapped body.
        return response.newBuilder()
            .body(data.toResponseBody(body.contentType()))
            .build()
    }

}
