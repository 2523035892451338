/*
 * Carries a nullable list of task id strings, compared by value.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class RecordTasksRequestData(
        var taskIds:List<String>? = null
)
