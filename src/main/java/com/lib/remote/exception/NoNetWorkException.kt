package com.lib.remote.exception

/**
 * No network is available; nothing was sent.
 */
class NoNetWorkException : BaseHttpException("no network")
