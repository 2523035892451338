/*
 * Wraps a nullable list of task items, where null and empty are distinct.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class RecordTasksData(
        var tasks:List<RecordTaskItem>? = null
)
