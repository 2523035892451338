package com.lib.remote.exception

/**
 * The envelope's code is not the success code; code and message are the server's.
 */
class RemoteCodeException(val code: Int, val msg: String?) : BaseHttpException(msg)
