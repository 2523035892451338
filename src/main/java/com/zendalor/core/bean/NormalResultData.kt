/*
 * A data holder wrapping one nullable result string, compared by value.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class NormalResultData(
        var result: String?
)
