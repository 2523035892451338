/*
 * Holds the nullable strings type, statisticsType and fromSType, each defaulting to null.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class FeatureAuthRequestData(
    var type: String? = null,
    var statisticsType: String? = null,
    var fromSType: String? = null,
)
