/*
 * Gives injected classes the RxJava I/O scheduler and the Android main-thread scheduler; io and
 * main return those same instances.
 */
package app.itinerary3

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SchedulerPair @Inject constructor() {
    val ioScheduler: Scheduler = Schedulers.io()
    val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
    val io: Scheduler get() = ioScheduler
    val main: Scheduler get() = mainScheduler
}
