/*
 * Describes one cutout background by category, icon, front and back strings, each defaulting to
 * null.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class CutoutBgInfo(
    var category: String? = null,
    var icon: String? = null,
    var front: String? = null,
    var back: String? = null
)
