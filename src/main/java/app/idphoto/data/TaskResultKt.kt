package app.idphoto.data

import com.zendalor.core.bean.TaskResult

/**
 * 根据 sync、result 和 taskId 判断任务结果的状态。
 */
internal fun TaskResult?.needsRetry(): Boolean {
    // 为 null，返回 false
    if (this == null) {
        return false
    }
    // sync 为 null，返回 true
    if (null == sync) {
        return true
    }
    // sync 为 true 并且没有结果，返回 true
    if (true == sync && result.isNullOrEmpty()) {
        return true
    }

    // sync 为 false，并且 task id 为空，返回 true
    if (false == sync && taskId.isNullOrEmpty()) {
        return true
    }
    // A sync result with data, or an async one with a task id, needs no retry.
    return false
}
