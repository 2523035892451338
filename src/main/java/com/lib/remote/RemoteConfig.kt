/*
 * Supplies the base domain, shared query params and headers, status codes and a decryption hook
 * for the network layer; successResponseCode defaults to 200.
 */
package com.lib.remote

interface RemoteConfig {
    val successResponseCode: Int
        get() = 200

    fun providerDomain(): String

    fun provideCommonQueryParams(): Map<String, String>

    fun provideCommonHeaders(): Map<String, String>

    val userCookieExpiredCode: Int

    val requireSignInApis: List<String>?

    fun transformDecryption(encryption: String?): String
}
