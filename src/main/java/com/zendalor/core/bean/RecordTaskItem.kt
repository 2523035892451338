/*
 * Holds one task's id, integer status and result, and reads the status against four codes: 0
 * committed, 1 processing, 2 succeeded and 3 failed.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class RecordTaskItem(
    var taskId: String? = null,
    var status: Int = 0,
    var result:String? = null
){
    /**
     * 是否是成功
     */
    fun ok(): Boolean {
        return status == STATUS_OK
    }

    /**
     * 获取成功后的结果
     */
    fun getOkResult():String?{
        // The result is returned only when the status is STATUS_OK; otherwise it is null.
        if (ok()){
            return result
        }
        return null
    }

    /**
     * 是否已经失败
     */
    fun failed(): Boolean {
        return status == STATUS_FAILED
    }

    /**
     * 是否能继续查询
     */
    fun canContinueQuery(): Boolean {
        // Only 0 and 1 return true, while 2, 3 or any unlisted value return false.
        return status == STATUS_COMMITTED || status == STATUS_PROCESSING
    }

    companion object {
        /**
         * 已提交
         */
        const val STATUS_COMMITTED: Int = 0
        /**
         * 处理中
         */
        const val STATUS_PROCESSING: Int = 1
        /**
         * 处理成功
         */
        const val STATUS_OK: Int = 2
        /**
         * 处理失败
         */
        const val STATUS_FAILED: Int = 3
    }
}
