/*
 * A compound view that shows how long ago something was last updated, next to a refresh icon and a
 * progress bar. A timestamp set with setLastUpdate is rendered at once. A java.util.Timer then
 * re-renders it every ten seconds by posting back to the UI thread. The timer is cancelled when
 * the view is detached. It is restarted on re-attach if a timestamp is known. showLoading and
 * hideLoading swap the icon and the progress bar, and both respect the canRefresh flag set from
 * XML.
 */
package galsatia.pgs.com.galsatia.utils.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.appex.oliverstravels.R

import java.util.Timer
import java.util.TimerTask

import org.joda.time.Duration

/**
 * View for display and update last update time on screen
 */
class LastUpdateView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Last timestamp given to setLastUpdate, in milliseconds. It is null until the first call and
     * is read by RefreshTask and onAttachedToWindow.
     */
    private lateinit var lastUpdateTextView: TextView
    lateinit var refreshIcon: ImageView
    lateinit var refreshProgressBar: ProgressBar
    private var lastUpdateTime: Long? = null
    private var updateTimer: Timer? = null
    /**
     * Defaults to true. It changes only through the canRefresh XML attribute.
     */
    private var canRefresh = true

    /**
     * Views must be inflated before attributes are applied, because applyAttributes writes to the
     * child views.
     */
    init {
        initViews()
        applyAttributes(context, attrs)
    }

    /**
     * When refreshing is off, both the icon and the progress bar are hidden.
     */
    private fun setRefreshPossibility(canRefresh: Boolean) {
        this.canRefresh = canRefresh
        if (canRefresh) {
            refreshIcon.visibility = View.VISIBLE
            refreshProgressBar.visibility = View.GONE
        } else {
            refreshIcon.visibility = View.GONE
            refreshProgressBar.visibility = View.GONE
        }
    }

    /**
     * Format timestamp to readable elapsed time text
     */
    private fun formatLastUpdateText(context: Context, timestamp: Long): String {
        // The duration is measured against the wall clock at call time. Each timer tick therefore
        // advances the text without a new timestamp.
        val duration = Duration(System.currentTimeMillis() - timestamp)
        val days = duration.toStandardDays().days
        val hours = duration.toStandardHours().hours
        val minutes = duration.toStandardMinutes().minutes
        // The largest whole unit wins. For 90 minutes, days is 0 and hours is 1, so the singular
        // hour format is used. For 26 hours, days is 1, giving the singular day format. A
        // timestamp in the future gives a negative duration, and minutes below 1 show "just now".
        return when {
            days == 0 && hours == 0 -> {
                if (minutes < 1) {
                    context.getString(R.string.weather_last_update_just_now)
                } else {
                    if (minutes == 1) context.getString(
                        R.string.weather_last_update_minute_format,
                        minutes
                    ) else context.getString(R.string.weather_last_update_minutes_format, minutes)
                }
            }
            hours > 0 && days == 0 -> {
                if (hours == 1) context.getString(
                    R.string.weather_last_update_hour_format,
                    hours
                ) else context.getString(R.string.weather_last_update_hours_format, hours)
            }
            else -> {
                if (days == 1) context.getString(R.string.weather_last_update_day_format, days)
                else context.getString(R.string.weather_last_update_days_format, days)
            }
        }
    }

    private fun initViews() {
        View.inflate(context, R.layout.view_last_update, this)
        lastUpdateTextView = findViewById(R.id.last_update_text_view)
        refreshIcon = findViewById(R.id.last_update_refresh_icon)
        refreshProgressBar = findViewById(R.id.last_update_progress_bar)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet) {
        val attributesArray = context.obtainStyledAttributes(attrs, R.styleable.LastUpdateView)
        // Only attributes actually set in XML are iterated. Any unset attribute keeps its default,
        // including canRefresh = true with its icon visibility.
        val count = attributesArray.indexCount
        if (count > 0) {
            for (i in 0 until count) {
                val attr = attributesArray.getIndex(i)

                when (attr) {
                    R.styleable.LastUpdateView_canRefresh -> {
                        setRefreshPossibility(attributesArray.getBoolean(attr, false))
                    }
                    R.styleable.LastUpdateView_lastUpdateTextColor -> {
                        lastUpdateTextView.setTextColor(
                            attributesArray.getColor(
                                attr, ContextCompat.getColor(
                                    context,
                                    R.color.last_update_text_color
                                )
                            )
                        )
                    }

                    R.styleable.LastUpdateView_lastUpdateTextSize -> {
                        lastUpdateTextView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            attributesArray.getDimension(
                                attr,
                                resources.getDimension(R.dimen.last_update_text_size)
                            )
                        )
                    }
                }
            }
        }
        // Returns the TypedArray for reuse; it must not be read after this.
        attributesArray.recycle()
    }

    /**
     * Show progress bar on screen
     */
    fun showLoading() {
        // The text is disabled while loading, and the progress bar appears only when refreshing is
        // allowed.
        lastUpdateTextView.isEnabled = false
        refreshIcon.visibility = View.GONE
        refreshProgressBar.visibility = if (canRefresh) View.VISIBLE else View.GONE
    }

    /**
     * Set last Update
     */
    fun setLastUpdate(timestamp: Long) {
        lastUpdateTextView.text = formatLastUpdateText(context, timestamp)
        lastUpdateTime = timestamp
        // A cancelled java.util.Timer cannot accept new tasks. An existing timer is therefore
        // cancelled and replaced rather than reused.
        if (updateTimer == null) {
            updateTimer = Timer()
        } else {
            updateTimer?.cancel()
            updateTimer?.purge()
            updateTimer = Timer()
        }
        val refreshTask = RefreshTask()
        // Runs immediately, then every 10 000 ms, on the timer's background thread.
        updateTimer?.schedule(refreshTask, 0, 10000)
    }

    /**
     * Hide progress bar
     */
    fun hideLoading() {
        lastUpdateTextView.isEnabled = true
        refreshIcon.visibility = if (canRefresh) View.VISIBLE else View.GONE
        refreshProgressBar.visibility = View.GONE
    }

    /**
     * Set refresh icon click listener
     */
    fun setRefreshIconClickListener(clickListener: OnClickListener?) {
        refreshIcon.setOnClickListener(clickListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val timestamp = lastUpdateTime
        // Restarts ticking only if the timer was stopped by detachment and a timestamp was set
        // earlier.
        if (updateTimer == null && timestamp != null) {
            setLastUpdate(timestamp)
        }
    }

    /**
     * Cancelling and nulling the timer stops ticks while the view is off-screen. It also lets
     * onAttachedToWindow detect that a restart is needed.
     */
    override fun onDetachedFromWindow() {
        updateTimer?.cancel()
        updateTimer = null
        super.onDetachedFromWindow()
    }

    /**
     * Runs on the Timer thread, so the TextView update is posted to the view's UI thread. The
     * timestamp is read when the task runs, which picks up the latest setLastUpdate value.
     */
    private inner class RefreshTask : TimerTask() {
        override fun run() {
            lastUpdateTime?.let {
                post {
                    lastUpdateTextView.text = formatLastUpdateText(context, it)
                }
            }
        }
    }

    companion object

}
