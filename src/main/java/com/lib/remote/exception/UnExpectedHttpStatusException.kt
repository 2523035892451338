package com.lib.remote.exception

/**
 * The server answered with a non-2xx HTTP status.
 */
class UnExpectedHttpStatusException(val httpCode: Int) : BaseHttpException("unexpected http status: $httpCode")
