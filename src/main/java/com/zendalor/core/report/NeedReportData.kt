/*
 * Holds the orders to report; the list itself may be null.
 */
package com.zendalor.core.report

import com.lib.base.annotation.NotProguard

@NotProguard
data class NeedReportData(
    var orderList: List<OrderData>?
)
