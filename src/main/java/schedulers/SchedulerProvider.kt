package schedulers

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Rx schedulers for request work.
 */
object SchedulerProvider {

    @JvmStatic
    fun io(): Scheduler = Schedulers.io()
}
