package com.lib.remote.exception

/**
 * The response body is not JSON.
 */
class NotJsonException : BaseHttpException("response is not json")
