/*
 * Decides which scan host requests go to. An environment name set through setBaseEnv wins unless
 * it is empty or "normal"; otherwise EnvSwitcher's project environment for scan is used. An online
 * environment maps to the production host, and any other maps to a staging host containing the
 * environment name. convertHost applies the same mapping to the production host for a given env.
 */
package com.zendalor.core.api

import android.text.TextUtils
import com.galdetix.env.EnvSwitcher
import com.galdetix.env.network.IHostTransform

/**
 * Host 配置。
 */
internal object ScanHostConfig {

    const val HTTPS_PREFIX = "https://"
    const val HTTP_PREFIX = "http://"

    const val PROJECT_SCAN = "scan"

    /**
     * Null until setBaseEnv or setEnv is called; resolveEnv reads it every time a URL is built.
     */
    private var baseEnv: String? = null

    /**
     * 获取扫描环境名称
     */
    fun getBaseEnv(): String? {
        return baseEnv
    }

    /**
     * 设置扫描环境名称
     */
    fun setBaseEnv(baseEnv: String?) {
        this.baseEnv = baseEnv
    }

    // 默认 host 解析器
    val hostResolver: HostResolver = HostResolver()

    class HostResolver : IHostTransform {

        // MultiBaseUrlInterceptor 每次请求调用：线上域名换成所选环境的域名
        override fun convertHost(originalHost: String, env: String): String {
            // Only the exact production host is rewritten. For example, env "dev" turns it into
            // scan.dev.staging.example; other hosts and online environments pass through
            // unchanged.
            return if (originalHost == "$PROJECT_SCAN.service.example" && !EnvSwitcher.isOnline(env)) "$PROJECT_SCAN.$env.staging.example" else originalHost
        }

        fun getDefaultBaseUrl(): String {
            return getBaseUrl(true)
        }

        fun getBaseUrl(useHttps: Boolean): String {
            val env = resolveEnv()
            val host = if (EnvSwitcher.isOnline(env)) {
                "$PROJECT_SCAN.service.example"
            } else {
                "$PROJECT_SCAN.$env.staging.example"
            }
            return if (useHttps) {
                HTTPS_PREFIX + host
            } else {
                HTTP_PREFIX + host
            }
        }

        fun resolveEnv(): String? {
            // A base env of "normal" counts as unset and falls back to EnvSwitcher, just like null
            // or empty.
            return if (!getBaseEnv().isNullOrEmpty() && !TextUtils.equals(
                    getBaseEnv(),
                    "normal"
                )
            ) {
                return getBaseEnv()
            } else {
                return EnvSwitcher.getProjectEnv(PROJECT_SCAN)
            }
        }

        fun setEnv(env: String?) {
            setBaseEnv(env)
        }
    }
}
