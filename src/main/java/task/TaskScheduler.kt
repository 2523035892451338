/*
 * Runs work either on one shared cached thread pool or on the main thread through a single Handler
 * bound to the main Looper. runDelayed and schedule do exactly what postDelayed and post do.
 */
package task

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 任务调度: execute 在后台线程池执行, post/postDelayed/runDelayed/schedule 在主线程执行
 */
object TaskScheduler {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    @JvmStatic
    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun runDelayed(runnable: Runnable, delayMillis: Long) = postDelayed(runnable, delayMillis)

    @JvmStatic
    fun schedule(runnable: Runnable) = post(runnable)
}
