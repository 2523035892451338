/*
 * Wraps a mutable list of comic styles, which defaults to null.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class ComicConfigRespData(
    var styles: MutableList<ComicStyle>? = null,
)
