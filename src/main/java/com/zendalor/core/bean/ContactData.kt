/*
 * Carries a single nullable qq string that defaults to null.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class ContactData(
    var qq: String? = null,
)
