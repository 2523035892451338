package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

/**
 * Result of a suspend request: the error code and message on failure, the data on success.
 */
@NotProguard
data class RespWrapper<T>(
    var code: Int = 0,
    var msg: String? = null,
    var data: T? = null,
)
