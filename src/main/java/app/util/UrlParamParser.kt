package app.util

import java.net.URLDecoder
import java.net.URLEncoder

/**
 * 链接参数的解析与拼接，参数值按 UTF-8 编解码
 */
object UrlParamParser {

    /**
     * Query parameters of the link; a link without a query gives an empty map.
     */
    @JvmStatic
    fun parseParams(url: String?): HashMap<String, String> {
        val params = HashMap<String, String>()
        if (url.isNullOrEmpty()) return params
        val start = url.indexOf('?')
        if (start < 0) return params
        var query = url.substring(start + 1)
        val fragment = query.indexOf('#')
        if (fragment >= 0) {
            query = query.substring(0, fragment)
        }
        for (pair in query.split("&")) {
            if (pair.isEmpty()) continue
            val eq = pair.indexOf('=')
            val key = decode(if (eq < 0) pair else pair.substring(0, eq))
            val value = if (eq < 0) "" else decode(pair.substring(eq + 1))
            if (key.isNotEmpty()) {
                params[key] = value
            }
        }
        return params
    }

    /**
     * The link without its query.
     */
    @JvmStatic
    fun getPureUrl(url: String): String {
        val start = url.indexOf('?')
        return if (start < 0) url else url.substring(0, start)
    }

    @JvmStatic
    fun parse(url: String?): HashMap<String, String> = parseParams(url)

    @JvmStatic
    fun stripQuery(url: String): String = getPureUrl(url)

    /**
     * Sets each parameter in the link's query: a key already in the link takes the new value,
     * other keys are appended.
     */
    @JvmStatic
    fun appendParams(url: String, params: Map<String, String>?): String {
        if (params.isNullOrEmpty()) return url
        val hash = url.indexOf('#')
        val base = if (hash < 0) url else url.substring(0, hash)
        val fragment = if (hash < 0) "" else url.substring(hash)
        val merged = LinkedHashMap<String, String>(parseParams(base))
        merged.putAll(params)
        val query = merged.entries.joinToString("&") { "${encode(it.key)}=${encode(it.value)}" }
        return "${getPureUrl(base)}?$query$fragment"
    }

    @JvmStatic
    fun getParam(url: String?, key: String): String? = parseParams(url)[key]

    /**
     * True for the values "1" and "true".
     */
    @JvmStatic
    fun getBooleanParam(url: String?, key: String): Boolean {
        val value = getParam(url, key)
        return value == "1" || value.equals("true", ignoreCase = true)
    }

    @JvmStatic
    fun isValidUrl(url: String?): Boolean =
        !url.isNullOrEmpty() && (url.startsWith("http://") || url.startsWith("https://"))

    /**
     * A route path of the account module, e.g. "/account/activity/debug".
     */
    @JvmStatic
    fun isAccountUrl(url: String?): Boolean = !url.isNullOrEmpty() && url.startsWith("/account/")

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    private fun decode(value: String): String = try {
        URLDecoder.decode(value, "UTF-8")
    } catch (e: IllegalArgumentException) {
        value
    }
}
