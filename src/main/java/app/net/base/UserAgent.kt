/*
 * Builds User-Agent strings for HTTP requests. buildPackageUserAgent tries the WebView default
 * agent first, then the http.agent system property, then a browser-style string made from the OS
 * release, locale, model and build ID. It then appends package and version info and escapes every
 * character outside printable ASCII, so the header holds only ASCII text.
 */
package app.net.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebSettings
import java.util.Locale

/**
 * Build User-Agent for Http Request Header.
 */
class UserAgent {
    companion object {
        /**
         * For release 13, locale en_US and build ID X on a release build, the inner part reads
         * "13; en-us; <model> Build/X". A missing release becomes "1.0" and a missing language
         * becomes "en".
         */
        fun buildUserAgent(): String {
            val result = StringBuilder(64)
            val release = Build.VERSION.RELEASE
            if (!TextUtils.isEmpty(release)) {
                result.append(release)
            } else {
                result.append("1.0")
            }

            result.append("; ")

            val locale = Locale.getDefault()

            val language = locale.language
            if (!language.isNullOrEmpty()) {
                result.append(language.lowercase(locale))
                val country = locale.country
                if (!country.isNullOrEmpty()) {
                    result.append("-")
                    result.append(country.lowercase(locale))
                }
            } else {
                result.append("en")
            }

            // add the model for the release build
            if ("REL" == Build.VERSION.CODENAME) {
                val model = Build.MODEL
                if (!TextUtils.isEmpty(model)) {
                    result.append("; ")
                    result.append(model)
                }
            }
            val id = Build.ID
            if (!TextUtils.isEmpty(id)) {
                result.append(" Build/")
                result.append(id)
            }
            // The second %s puts "Mobile " before Safari, so the string ends in "Version/5.0
            // Mobile Safari/533.1".
            return String.format(
                Locale.getDefault(),
                "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/5.0 %sSafari/533.1",
                result,
                "Mobile "
            )
        }

        fun escapeUnicode(agent: String?): String? {
            if (TextUtils.isEmpty(agent)) {
                return agent
            }
            val sb = StringBuilder()
            val length = agent!!.length
            for (i in 0 until length) {
                val ch = agent[i]
                if (ch.code <= 0x1F || ch.code >= 0x7F) {
                    val escaped = String.format(Locale.getDefault(), "\\u%04x", ch.code)
                    sb.append(escaped)
                } else {
                    sb.append(ch)
                }
            }
            return sb.toString()
        }

        fun buildPackageUserAgent(
            context: Context,
            packageName: String,
            versionName: String?,
            versionCode: Int
        ): String {
            var userAgent = getWebViewUserAgent(context)

            if (TextUtils.isEmpty(userAgent)) {
                // 没有，则重新构建
                userAgent = getSystemUserAgent()
            }

            // Both earlier sources may give null or empty. buildUserAgent never returns empty, so
            // the !! below holds.
            if (userAgent == null || userAgent.isEmpty()) {
                userAgent = buildUserAgent()
            }

            val apk = StringBuilder()
            // Package info is appended only to a non-empty agent.
            if (userAgent!!.isNotEmpty()) {
                apk.append(userAgent)
                val appInfo = String.format(
                    Locale.US,
                    " package/%s versionName/%s versionCode/%d",
                    packageName,
                    versionName, versionCode
                )
                apk.append(appInfo)
            }
            return escapeUnicode(apk.toString())!!
        }

        /**
         * 获取系统的User Agent
         *
         * @return 系统的User Agent
         */
        fun getSystemUserAgent(): String? {
            var agent: String? = null
            try {
                // This is the JVM's http.agent property. " Mobile" is appended only when the
                // property is non-empty.
                agent = System.getProperty("http.agent")
                if (!TextUtils.isEmpty(agent)) {
                    agent += " Mobile"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return agent
        }

        /**
         * 获取WEB的User Agent
         *
         * @param context 上下文
         * @return WEB的User Agent
         */
        @SuppressLint("ObsoleteSdkInt")
        fun getWebViewUserAgent(context: Context): String? {
            var userAgent: String? = null
            try {
                // Any exception is logged and turns into null, so buildPackageUserAgent falls back
                // to the next source.
                userAgent = WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return userAgent
        }
    }
}
