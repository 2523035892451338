package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

/**
 * A feature task: a sync task carries its result URL, an async one its task id to query.
 */
@NotProguard
data class TaskResult(
    var taskId: String? = null,
    var sync: Boolean? = null,
    var result: String? = null,
)
