package util

/**
 * Turns a response "data" that is not JSON back into JSON text (RemoteConfig.transformDecryption).
 * The server's encryption is not part of this code base, so the text is handed on as it is; a
 * server that is asked not to encrypt (header "Not: 1") sends plain JSON and never gets here.
 */
object Decryptor {

    @JvmStatic
    fun decrypt(encryption: String?): String {
        return encryption ?: ""
    }
}
