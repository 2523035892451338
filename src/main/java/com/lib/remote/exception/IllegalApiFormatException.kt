package com.lib.remote.exception

/**
 * The response envelope has no "data".
 */
class IllegalApiFormatException : BaseHttpException("illegal api format")
