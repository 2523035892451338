/*
 * Exception carrying a plain message, with a shared constant for unregistered services.
 */
package com.lib.service.exception

class MServiceException(msg: String) : Exception(msg) {

    companion object {
        const val SERVICE_NOT_REGISTER = "service not register"
    }
}
