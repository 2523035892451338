package com.lib.remote.exception

import java.io.IOException

/**
 * Base of the errors raised by the interceptors. It is an IOException, so OkHttp passes it to the
 * caller of the call.
 */
open class BaseHttpException(message: String? = null) : IOException(message)
