/*
 * Describes one comic style by id, name and icon; id defaults to -1.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class ComicStyle(
    var id: Long = -1,
    var name: String? = null,
    var icon: String? = null,
)
