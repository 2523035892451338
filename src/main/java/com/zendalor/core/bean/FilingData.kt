package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

/**
 * 备案数据
 *
 */
@NotProguard
data class FilingData(
    var no: String? = null,
    var link: String? = null
)
