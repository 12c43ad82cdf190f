/*
 * Shows either a live days/hours/minutes/seconds countdown to a start time, or a "Day N" message
 * between start and end, inside an inflated timer layout. Each start call cancels both timers.
 * Before the start it runs CountdownTask on firstTimer; after the start it runs DayCountdownTask
 * on secondTimer. The first task hands over to the second when it reaches zero. Tasks run on
 * java.util.Timer threads and post view changes to the UI thread, and timerLocked keeps at most
 * one finish or message update pending.
 */
package galsatia.pgs.com.galsatia.features.home.view.custom

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.appex.oliverstravels.R
import app.itinerary3.DayUtils
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Seconds
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.TimeMath
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class TimerView : LinearLayout {
	private val tv_message: TextView get() = findViewById(R.id.tv_message)
	private val container_timer_countdown: View get() = findViewById(R.id.container_timer_countdown)
	private val tv_days: TextView get() = findViewById(R.id.tv_days)
	private val tv_hours: TextView get() = findViewById(R.id.tv_hours)
	private val tv_minutes: TextView get() = findViewById(R.id.tv_minutes)
	private val tv_seconds: TextView get() = findViewById(R.id.tv_seconds)
	private val sep1: TextView get() = findViewById(R.id.sep1)
	private val sep2: TextView get() = findViewById(R.id.sep2)
	private val sep3: TextView get() = findViewById(R.id.sep3)
	/**
	 * True while a finish or message update has been posted but has not yet run. It is cleared at
	 * the end of that posted block.
	 */
	internal var timerLocked: Boolean = false
	internal var firstTimer: Timer? = null
	internal var secondTimer: Timer? = null

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		inflateLayout()
	}

	private fun setTypefaces(vararg textViews: TextView) {
		val tf = Typeface.createFromAsset(context.assets, "fonts/Roboto-Thin.ttf")
		for (textView in textViews) {
			textView.typeface = tf
		}
	}

	/**
	 * Start the countdown using the specified times
	 * @param dates Pair of (startDate, endDate)
	 * @param finishedTimerMessage Optional message that is shown once the end date has passed
	 */
	fun startCountdown(dates: Pair<Long, Long>, finishedTimerMessage: String?) {
		val timezoneOffset = TimeZone.getDefault().rawOffset
		val startDateInMilis = toZoneMillis(dates.first, timezoneOffset)
		val endDateInMilis = toZoneMillis(dates.second, timezoneOffset)
		val nowInMilis = DateTime.now().withZone(DateTimeZone.getDefault()).millis

		// Both timers are stopped before a branch is chosen, so an earlier countdown cannot keep
		// posting over the new one.
		firstTimer?.cancel()
		firstTimer = null
		secondTimer?.cancel()
		secondTimer = null

		// Before the start, the per-second countdown begins at once (delay 0). Otherwise the day
		// display takes over directly.
		if (nowInMilis < startDateInMilis) {
			tv_message.visibility = View.GONE
			firstTimer = Timer()
			firstTimer?.schedule(CountdownTask(startDateInMilis, endDateInMilis, TimeZone.getDefault().id).also { it.finishedTimerMessage = finishedTimerMessage }, 0, 1000)
		} else {
			container_timer_countdown.visibility = View.GONE
			scheduleDaysTimer(startDateInMilis, endDateInMilis, TimeZone.getDefault().id, finishedTimerMessage)
		}
	}

	/**
	 * Start the countdown using the itinerary start and end dates
	 * @param itinerary The itinerary object
	 */
	fun startItineraryCountdown(itinerary: Itinerary) {
		val timezoneOffset = TimeZone.getTimeZone(itinerary.timeZone).rawOffset
		// The !! throws if the itinerary has no start date or no end date.
		val startDateInMilis = toZoneMillis(TimeMath.convertToMillis(itinerary.startDate!!), timezoneOffset)
		val endDateInMilis = toZoneMillis(TimeMath.convertToMillis(itinerary.endDate!!), timezoneOffset)
		val nowInMilis = DateTime.now().withZone(DateTimeZone.getDefault()).millis

		firstTimer?.cancel()
		firstTimer = null
		secondTimer?.cancel()
		secondTimer = null

		if (nowInMilis < startDateInMilis) {
			tv_message.visibility = View.GONE
			firstTimer = Timer()
			firstTimer?.schedule(CountdownTask(startDateInMilis, endDateInMilis, itinerary.timeZone), 0, 1000)
		} else {
			container_timer_countdown.visibility = View.GONE
			scheduleDaysTimer(startDateInMilis, endDateInMilis, itinerary.timeZone)
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces any previous
	 * one.
	 */
	fun scheduleDaysTimer(startDateInMilis: Long, endDateInMilis: Long, timeZone: String, finishedTimerMessage: String? = null) {
		secondTimer?.cancel()
		secondTimer = Timer()
		secondTimer?.schedule(DayCountdownTask(startDateInMilis, endDateInMilis, timeZone, finishedTimerMessage), 0, 1000)
	}

	fun toZoneMillis(milis: Long, offsetMilis: Int): Long {
		return DateTime(milis).withZone(DateTimeZone.forOffsetMillis(offsetMilis)).millis
	}

	/**
	 * A null message hides tv_message. The posted block also cancels secondTimer, so the first
	 * call stops DayCountdownTask.
	 */
	fun showMessageOnce(message: String? = null) {
		if (!timerLocked) {
			timerLocked = true
			post {
				container_timer_countdown.visibility = View.GONE
				if (message != null) {
					tv_message.text = message
					tv_message.visibility = View.VISIBLE
				} else {
					tv_message.visibility = View.GONE
				}
				secondTimer?.cancel()
				secondTimer?.purge()
				timerLocked = false
			}
		}
	}

	fun inflateLayout() {
		View.inflate(context, R.layout.view_main_timer, this)
		initTypefaces()
	}

	fun setup() = initTypefaces()
	fun isTimerVisible() = isShowingTimer
	fun showCountdown(itinerary: Itinerary) = startItineraryCountdown(itinerary)
	/** A stay's countdown; the times are already in the device's zone, so timeZone is only logged. */
	fun showStayTimer(dates: Pair<Long, Long>, timeZone: String?) = startCountdown(dates, null).also {
		LogUtils.logDebug(TimerView::class.java, "stay timer in $timeZone")
	}

	val isTimerLocked: Boolean
		get() = timerLocked

	val isShowingTimer: Boolean
		get() = container_timer_countdown.isShown || tv_message.isShown

	fun initTypefaces() {
		setTypefaces(tv_days, tv_hours, tv_minutes, tv_seconds, sep1, sep2, sep3)
	}

	/**
	 * Cancelling ends the timer threads, so no task keeps posting to a view that has left the
	 * window.
	 */
	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		firstTimer?.cancel()
		firstTimer?.purge()
		firstTimer = null
		secondTimer?.cancel()
		secondTimer?.purge()
		secondTimer = null
	}

	inner class CountdownTask(
			val startDateInMilis: Long,
			val endDateInMilis: Long,
			val timeZone: String
	) : TimerTask() {

		var finishedTimerMessage: String? = null

		override fun run() {
			// Seconds left until the start. This is zero or negative once the start has passed.
			val s = Seconds.secondsBetween(DateTime(System.currentTimeMillis()), DateTime(startDateInMilis))

			if (s.seconds > 0) {
				// Example: s = 90061 gives minutes = 1 standard day, hours = 25 - 24 = 1, seconds
				// = 1501 - 60 * 25 = 1 and secs = 90061 - 60 * 1501 = 1. Here minutes fills
				// tv_days and seconds fills tv_minutes.
				val minutes = s.toStandardDays().days.toLong()
				val hours = (s.toStandardHours().hours - (minutes * 24)).toLong()
				val seconds = (s.toStandardMinutes().minutes - (60 * s.toStandardHours().hours)).toLong()
				val secs = (s.seconds - 60 * s.toStandardMinutes().minutes).toLong()

				val strHours = TimeMath.formatTimeText(hours)
				val strMinutes = TimeMath.formatTimeText(seconds)
				val strSeconds = TimeMath.formatTimeText(secs)

				post { updateCountdownText(minutes.toInt(), strHours, strMinutes, strSeconds) }
			} else if (!isTimerLocked) {
				timerLocked = true
				post { onCountdownFinished() }
			}
		}

		private fun updateCountdownText(days: Int, hours: String, minutes: String, seconds: String) {
			tv_days.text = days.toString()
			tv_hours.text = hours
			tv_minutes.text = minutes
			tv_seconds.text = seconds

			container_timer_countdown.visibility = View.VISIBLE
			tv_message.visibility = View.GONE
		}

		/**
		 * The day task starts only if the end has not yet passed. In every case the countdown is
		 * hidden, tv_message is shown with its current text, firstTimer is stopped and the lock is
		 * released.
		 */
		private fun onCountdownFinished() {
			if (System.currentTimeMillis() <= endDateInMilis) {
				this@TimerView.scheduleDaysTimer(startDateInMilis, endDateInMilis, timeZone, finishedTimerMessage)
			}
			container_timer_countdown.visibility = View.GONE
			tv_message.visibility = View.VISIBLE
			firstTimer?.cancel()
			firstTimer?.purge()
			timerLocked = false
		}
	}

	inner class DayCountdownTask(
			private val startDateInMilis: Long,
			private val endDateInMilis: Long,
			private val timeZone: String,
			private val finishedTimerMessage: String?
	) : TimerTask() {

		override fun run() {
			val totalDays = TimeMath.daysBetween(startDateInMilis, endDateInMilis)
			val daysUntil = TimeMath.daysBetween(System.currentTimeMillis(), endDateInMilis)
			// A negative daysUntil shows the finished message through showMessageOnce. A value
			// above totalDays returns without touching the views.
			if (daysUntil !in 0..totalDays) {
				if (daysUntil < 0) {
					showMessageOnce(finishedTimerMessage)
				}
				return
			}
			val day = DayUtils.dayNumber(startDateInMilis, endDateInMilis, timeZone)
			// A day number of zero or below hides the message and stops this timer.
			if (day <= 0) {
				showMessageOnce()
			} else {
				post {
					tv_message.text = "${resources.getString(R.string.day)} $day"
					tv_message.visibility = View.VISIBLE
				}
			}
		}
	}
}
