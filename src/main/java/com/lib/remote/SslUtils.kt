/*
 * Builds SslParams, a TLS socket factory paired with the X509TrustManager it was initialised with,
 * for OkHttpClient.Builder.sslSocketFactory. Every public create method funnels into
 * createSslParams. It loads optional client keys from a BKS keystore and optional trusted X.509
 * certificates, then picks the trust manager in this order: an explicit one, the first X509
 * manager from the certificates, then the platform default. Load errors are printed and treated as
 * absent, while NoSuchAlgorithmException and KeyManagementException are rethrown as
 * AssertionError.
 */
package com.lib.remote

import java.io.IOException
import java.io.InputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SslUtils {

    companion object Builder {
        /**
         * Computed once when the companion initialises; if the platform has no X509TrustManager,
         * the exception makes the first access to Builder fail.
         */
        var defaultTrustManager: X509TrustManager = platformTrustManager()

        var defaultHostnameVerifier: HostnameVerifier = HostnameVerifier { s, session -> verify(s, session) }

        /*** 系统默认的信任管理器 */
        private fun platformTrustManager(): X509TrustManager {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            return findX509TrustManager(trustManagerFactory.trustManagers)
                ?: throw IllegalStateException("No X509TrustManager")
        }

        private fun createSslParams(trustManager: X509TrustManager?, bksFile: InputStream?, password: String?, vararg certificates: InputStream): SslParams {
            val sslParams = SslParams()

            try {
                val keyManagers = loadKeyManagers(bksFile, password)
                // 证书管理器
                val myTrustManagers = loadTrustManagers(*certificates)

                // 获取信任管理器
                val finalTrustManager = trustManager ?: if (myTrustManagers != null) {
                    // This may return null if the certificate managers hold no X509 one;
                    // sslParams.trustManager then stays null and RemoteServiceFactory skips custom
                    // SSL.
                    findX509TrustManager(myTrustManagers)
                } else {
                    // Reached when no explicit manager was given and loadTrustManagers returned
                    // null, which happens for zero certificate streams or a load error.
                    defaultTrustManager
                }

                // 获取SSLContext实例
                val sslContext = SSLContext.getInstance("TLS").apply {
                    // 初始化SSLContext
                    val trustManagers = arrayOf<TrustManager?>(finalTrustManager)
                    // Null keyManagers (no BKS given, or loading failed) and a null SecureRandom
                    // are passed to SSLContext.init as they are, leaving those choices to the
                    // provider's defaults.
                    init(keyManagers, trustManagers, null)
                }

                // 设置SocketFactory和TrustManager到SslParams
                sslParams.socketFactory = sslContext.socketFactory
                sslParams.trustManager = finalTrustManager
            } catch (e: NoSuchAlgorithmException) {
                // 如果指定的加密算法不可用，抛出AssertionError
                throw AssertionError(e)
            } catch (e: KeyManagementException) {
                // 如果密钥管理器的初始化失败，抛出AssertionError
                throw AssertionError(e)
            }

            return sslParams
        }

        /**
         * Returns the first X509TrustManager in array order, or null if there is none, including
         * for an empty array.
         */
        private fun findX509TrustManager(trustManagers: Array<TrustManager>): X509TrustManager? {
            for (trustManager in trustManagers) {
                if (trustManager is X509TrustManager) {
                    return trustManager
                }
            }

            return null
        }

        /*** 初始化Key管理器 */
        private fun loadKeyManagers(bksFile: InputStream?, password: String?): Array<KeyManager>? {
            var keyManagers: Array<KeyManager>? = null

            try {
                // 加载密钥库
                val keyStore: KeyStore? =
                    if (bksFile != null && password != null) {
                        // A keystore is opened only when both stream and password are given; if
                        // the "BKS" type is unavailable, the exception is caught below and null is
                        // returned.
                        KeyStore.getInstance("BKS").apply {
                            val charPassword = password.toCharArray()
                            load(bksFile, charPassword)
                        }
                    } else {
                        null
                    }

                keyStore?.also {
                    val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                    val password = password?.toCharArray()

                    keyManagerFactory.init(keyStore, password)
                    // keyManagers stays null unless the keystore loaded and the factory
                    // initialised, using one password for both the store and its keys.
                    keyManagers = keyManagerFactory.keyManagers
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return keyManagers
        }

        private fun verify(s: String?, sslSession: SSLSession?): Boolean {
            // A null host or session is rejected outright; otherwise the result is whatever the
            // default HttpsURLConnection HostnameVerifier decides.
            if (s == null || sslSession == null) return false
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
        }

        /*** 初始化证书管理器 */
        private fun loadTrustManagers(vararg certificates: InputStream): Array<TrustManager>? {
            var trustManagers: Array<TrustManager>? = null

            try {
                // 实例化证书工厂
                if (certificates.isNotEmpty()) {
                    // Entered only with at least one stream, so zero certificates yields null and
                    // the caller falls back to the default trust manager.
                    val certificateFactory = CertificateFactory.getInstance("X.509")

                    // 获取密钥库类型
                    val keyStore: KeyStore? = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                        // load(null) creates an empty keystore, so the resulting managers trust
                        // only the supplied certificates.
                        load(null)
                    }

                    // 生成证书并添加到密钥库
                    certificates.forEachIndexed { index, inputStream ->
                        val certificate = certificateFactory.generateCertificate(inputStream)
                        // Aliases are the stream indexes, so two streams become entries "0" and
                        // "1"; each stream is closed right after parsing, and a close failure is
                        // only printed.
                        keyStore?.setCertificateEntry(index.toString(), certificate)
                        try {
                            inputStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }

                    val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    trustManagerFactory.init(keyStore)
                    trustManagers = trustManagerFactory.trustManagers
                }

            } catch (e: Exception) {
                // Any parse or init exception leaves trustManagers null, which createSslParams
                // treats like having no certificates.
                e.printStackTrace()
            }

            return trustManagers
        }

        fun create(): SslParams {
            return createSslParams(null, null, null)
        }

        fun createWithKeyStoreAndCertificates(bksFile: InputStream?, password: String?, vararg certificates: InputStream): SslParams {
            return createSslParams(null, bksFile, password, *certificates)
        }

        fun createWithCertificates(vararg certificates: InputStream): SslParams {
            return createSslParams(null, null, null, *certificates)
        }

        fun createWithTrustManager(trustManager: X509TrustManager?): SslParams {
            return createSslParams(trustManager, null, null)
        }

        fun createWithKeyStore(bksFile: InputStream?, password: String?, trustManager: X509TrustManager?): SslParams {
            return createSslParams(trustManager, bksFile, password)
        }

        class SslParams {
            var socketFactory: SSLSocketFactory? = null
            var trustManager: X509TrustManager? = null
        }
    }
}
