package util

/**
 * Turns a response "data" that is not JSON back into JSON text (RemoteConfig.transformDecryption).
 * While the response-encryption switch is on (no "Not: 1" header) the server sends "data" as AES
 * text in the scheme of CryptoUtils; text that does not decrypt is handed on as it is.
 */
object Decryptor {

    @JvmStatic
    fun decrypt(encryption: String?): String {
        return try {
            CryptoUtils.decrypt(encryption) ?: ""
        } catch (e: Exception) {
            encryption ?: ""
        }
    }
}
