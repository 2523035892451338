/*
 * Describes one order for reporting, with every field defaulting to an empty string or zero. Gson
 * reads and writes limitedTimeS under the JSON key limitedTime.
 */
package com.zendalor.core.report

import com.google.gson.annotations.SerializedName
import com.lib.base.annotation.NotProguard

@NotProguard
data class OrderData(
    var orderNo: String? = "",
    var amount: Int = 0,
    var payAt: String? = "",
    var vipType: String? = "",
    var source: String? = "",
    var isFirst: String? = "",
    var tabType: String? = "",
    @SerializedName("isLimitedTime")
    var isLimitedTime: String? = "",
    @SerializedName("limitedTime")
    var limitedTimeS: String? = ""
)
