/*
 * Both methods fetch the shared key on every call and let any exception from CipherUtils reach the
 * caller.
 */
package util;

import crypto.CipherUtils;

/**
 * H5 字符串加解密 (jsx_encryptString / jsx_decryptString)：AES，密钥同 CipherUtils.getKey()
 */
public class CryptoUtils {

    public static String encrypt(String plainText) throws Exception {
        return CipherUtils.encrypt(CipherUtils.getKey(), plainText);
    }

    public static String decrypt(String encryptText) throws Exception {
        return CipherUtils.decrypt(CipherUtils.getKey(), encryptText);
    }
}
