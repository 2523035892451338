package mainthread

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

/**
 * An Rx scheduler that runs its work on the Android main thread.
 */
object MainThreadScheduler {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val scheduler: Scheduler by lazy {
        Schedulers.from(Executor { command -> mainHandler.post(command) })
    }

    @JvmStatic
    fun mainThread(): Scheduler = scheduler
}
