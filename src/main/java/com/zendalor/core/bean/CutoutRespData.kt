/*
 * Wraps a mutable list of cutout backgrounds, which defaults to null.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class CutoutRespData(
    var backgrounds: MutableList<CutoutBgInfo>? = null,
)
