/*
 * Holds one bottom tab's type, name, and unselected and selected icon strings.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class BottomTabData(
    var tabType: String?,
    var tabName: String?,
    var unClickIcon: String?,
    var clickedIcon: String?,
)
