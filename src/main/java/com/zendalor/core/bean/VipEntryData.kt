package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

/**
 * VIP entry card of the home page.
 */
@NotProguard
data class VipEntryData(
    var text: String? = null,
)
