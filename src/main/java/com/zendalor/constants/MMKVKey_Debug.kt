/*
 * Storage key names for debug, holding one response-encryption entry.
 */
package com.zendalor.constants

interface MMKVKey_Debug {

    companion object {
        //debug
        const val KEY_RESPONSE_ENCRYPT = "key_response_encrypt"
    }
}
