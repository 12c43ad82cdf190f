/*
 * Counts down to targetTime in hour and minute fields, with optional day and seconds sections
 * switched by two styleable booleans read at construction. setTimer fixes the target and paints
 * it. startTimer then schedules a java.util.Timer whose CounterTask lowers a seconds counter by 60
 * on each tick and posts display refreshes to the UI thread. When less than a minute remains, the
 * task cancels the timer and either restarts startTimer for the leftover seconds or resets the
 * view and calls the Callback's onFinished. startTimer, resetTimer, CounterTask and
 * onDetachedFromWindow all cancel the shared timer.
 */
package galsatia.pgs.com.galsatia.components.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.appex.oliverstravels.R
import java.util.Timer
import java.util.TimerTask
import org.joda.time.DateTime
import org.joda.time.Minutes
import org.joda.time.Seconds
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class UniversalTimerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        private val logClass = UniversalTimerView::class.java
    }

    private var timer: Timer? = null
    private var callback: Callback? = null

    var showDays: Boolean = false
    var showMinutes: Boolean = false
    var targetTime: DateTime? = null

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.UniversalTimerView, 0, 0).let {
            try {
                // The attributes are read by index, 0 then 1, and default to false when absent.
                // recycle in finally returns the array even if a read throws.
                showDays = it.getBoolean(0, false)
                showMinutes = it.getBoolean(1, false)
            } finally {
                it.recycle()
            }
        }

        // This runs after the attributes are read, so initViews sees the configured visibility
        // flags.
        initViews()
    }


    private fun setTypefaces(vararg views: TextView) {
        // One Typeface is created per call and shared by every view passed in.
        val typeface = Typeface.createFromAsset(context.assets, "fonts/Roboto-Thin.ttf")
        views.forEach { it.typeface = typeface }
    }

    fun resetTimer() {
        // Setting the target to now makes isAfterNow false from then on. refreshDisplay will
        // therefore show 0 and 00 rather than a countdown.
        targetTime = DateTime()
        findViewById<TextView>(R.id.days_text).text = "-"
        findViewById<TextView>(R.id.hours_text).text = "-"
        findViewById<TextView>(R.id.minutes_text).text = "-"
        findViewById<TextView>(R.id.seconds_text).text = "-"
        timer?.cancel()
        timer?.purge()
    }

    fun initViews() {
        View.inflate(context, R.layout.view_universal_timer, this)

        setTypefaces(findViewById(R.id.days_text), findViewById(R.id.days_separator), findViewById(R.id.hours_text), findViewById(R.id.hours_separator), findViewById(R.id.minutes_text), findViewById(R.id.minutes_separator), findViewById(R.id.seconds_text))

        // showDays switches the days block and its separator. showMinutes switches the seconds
        // block and the separator before it.
        findViewById<LinearLayout>(R.id.days_layout).visibility = if (showDays) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.days_separator).visibility = if (showDays) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.minutes_separator).visibility = if (showMinutes) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.seconds_layout).visibility = if (showMinutes) View.VISIBLE else View.GONE

        // At construction targetTime is still null, so the fields always start as dashes.
        if (targetTime?.isAfterNow != true) {
            findViewById<TextView>(R.id.days_text).text = "-"
            findViewById<TextView>(R.id.hours_text).text = "-"
            findViewById<TextView>(R.id.minutes_text).text = "-"
            findViewById<TextView>(R.id.seconds_text).text = "-"
        }
    }

    fun startTimer() {
        // Both differences below are measured from this single instant.
        DateTime().let { currentTime ->
            targetTime?.let { targetTime ->
                LogUtils.logInfo(logClass, "valid until $targetTime")

                // A null or past target schedules nothing.
                if (targetTime.isAfterNow) {
                    val minutesBetweenTime = Minutes.minutesBetween(currentTime, targetTime).minutes
                    val secondsBetweenTime = Seconds.secondsBetween(currentTime, targetTime).seconds

                    val interval: Int

                    // For example, 125 s left gives 2 minutes and a 60000 ms period, while 30 s
                    // left gives a single 30000 ms period. Zero in both cases leaves interval at 0
                    // and no timer starts.
                    when {
                        minutesBetweenTime > 0    -> {
                            LogUtils.logInfo(logClass, "Have some minutes [$minutesBetweenTime]")
                            interval = 60000
                        }
                        secondsBetweenTime > 0    -> {
                            LogUtils.logInfo(logClass, "Only seconds [$secondsBetweenTime]")
                            // With under a minute left, the period equals the remaining seconds,
                            // so the first tick lands on the target.
                            interval = 1000 * secondsBetweenTime
                        }
                        else                      -> interval = 0
                    }



                    if (interval > 0) {
                        // The counter starts at the whole seconds remaining. With the default step
                        // of -1, each run removes 60.
                        val timerTask = CounterTask(counter = secondsBetweenTime)

                        if (timer != null) {
                            LogUtils.logInfo(logClass, "Timer CANCEL old timer")
                            // A cancelled Timer cannot take new tasks, so a new one is always
                            // created below.
                            timer?.cancel()
                            timer?.purge()
                        }

                        LogUtils.logInfo(logClass, "Timer START [period: $interval, minutes: $minutesBetweenTime, seconds: $secondsBetweenTime]")
                        timer = Timer().apply {
                            // The first run comes after one full interval and then repeats at the
                            // same period, on the Timer's own thread.
                            schedule(timerTask, interval.toLong(), interval.toLong())
                        }

                    }
                }
            }
        }


    }

    fun refreshDisplay() {
        if (targetTime != null) {
            if (targetTime!!.isAfterNow) {
                // remaining time: the current hour and minute taken off the target time
                val currentTime = DateTime()
                // For example, a target of 14:50 with the time now 13:20 gives 01:30, shown as 1
                // and 30. Seconds are ignored, and the days and seconds fields are not written.
                val remaining = targetTime!!.minusHours(currentTime.hourOfDay).minusMinutes(currentTime.minuteOfHour)

                findViewById<TextView>(R.id.hours_text).text = remaining.hourOfDay.toString()
                findViewById<TextView>(R.id.minutes_text).text = String.format("%02d", remaining.minuteOfHour)
            } else {
                // A past target shows zero time instead of dashes.
                findViewById<TextView>(R.id.hours_text).text = "0"
                findViewById<TextView>(R.id.minutes_text).text = "00"
            }
        }
    }

    override fun onDetachedFromWindow() {
        // The timer is cleared so no posts reach a view that is no longer attached.
        timer?.cancel()
        timer = null

        super.onDetachedFromWindow()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onFinished()
    }

    /**
     * For example, 90 at 10:15 first writes 11 and 45, the target clock time. refreshDisplay then
     * replaces these with the remaining 1 and 30. No ticks are scheduled until startTimer is
     * called.
     */
    fun setTimer(minutes: Int) {
        targetTime = DateTime().plusMinutes(minutes).apply {
            LogUtils.logInfo(logClass, "SET TIMER: $minutes = ${this.hourOfDay} : ${this.minuteOfHour}")
            findViewById<TextView>(R.id.hours_text).text = this.hourOfDay.toString()
            findViewById<TextView>(R.id.minutes_text).text = String.format("%02d", this.minuteOfHour)
        }

        refreshDisplay()
    }

    // counter holds the remaining seconds and is lowered by step minutes on each run
    inner class CounterTask(var counter: Int = 0, private val step: Int = -1) : TimerTask() {

        /**
         * This runs on the Timer thread, so all view work is posted to the UI thread.
         */
        override fun run() {
            LogUtils.logInfo(logClass, "CounterTask - current: $counter, next: ${counter + 60 * step}")

            counter += 60 * step

            // With 125 s at the start, the first tick leaves 65 and refreshes the display. The
            // second leaves 5, which goes to onMinuteBoundary.
            if (counter < 60) {
                post { onMinuteBoundary(this, this@UniversalTimerView) }
            } else {
                post { refreshUi(this@UniversalTimerView) }
            }

        }

        /**
         * This cancels the outer view's timer before choosing between a restart and the finish.
         */
        private fun onMinuteBoundary(task: CounterTask, timerView: UniversalTimerView) {

            LogUtils.logInfo(logClass, "Less than a minute [${task.counter}]")

            timer?.cancel()
            timer?.purge()

            when {
                task.counter > 0 -> {
                    LogUtils.logInfo(logClass, "Timer RESTART")
                    // startTimer measures the remaining seconds again from now and schedules a
                    // final tick that lands on the target.
                    timerView.startTimer()
                }
                else                  -> {
                    LogUtils.logInfo(logClass, "Timer STOP")
                    // After the reset, the refreshDisplay below shows 0 and 00 because the target
                    // is now in the past.
                    timerView.resetTimer()
                    timerView.callback?.onFinished()
                }
            }
            timerView.refreshDisplay()
        }

        private fun refreshUi(timerView: UniversalTimerView) {
            LogUtils.logInfo(logClass, "Timer REFRESH UI")
            timerView.refreshDisplay()
        }

    }
}
