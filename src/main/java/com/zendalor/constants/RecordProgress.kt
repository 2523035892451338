/*
 * Integer stages of a processing task, from not started through finished or failed, plus a check
 * for in-progress stages.
 */
package com.zendalor.constants

// 处理过程
annotation class RecordProgress {
    companion object {
        //未开始
        const val P_NOT_START = 0

        //处理开始,请求提交
        const val P_STARTED = 1

        //任务已提交-一般是网络请求时，返回的resultId
        const val P_WAIT_QUERY = 2

        //任务已完成
        const  val P_FINISHED = 3

        //任务失败
        const val P_TASK_FAILED = 4

        //处于处理过程的状态
        fun isStartedOrWaiting(@RecordProgress progress: Int?): Boolean {
            // Only 1 and 2 return true; null, 0, 3 and 4 return false.
            return progress == P_STARTED || progress == P_WAIT_QUERY
        }
    }
}
