package app.itinerary3

import r9.s_2

class SchedulerPair {
    val ioScheduler: s_2 = pa.a_2.c()
    val mainScheduler: s_2 = u9.a_2.a()
}
