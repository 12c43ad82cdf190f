/*
 * Runs a screen where the user asks for a timed do-not-disturb period for an itinerary, or cancels
 * an active one. onCreate inflates the layout, wires listeners in initUI, subscribes to the view
 * model's LiveData in registerObservers and then starts the loads in loadScreenData. Every dndData
 * emission goes to showDndStatus, which shows either a countdown with status text or the settings
 * form with the time picker. The request and cancel buttons first check the network, then pass the
 * current epoch seconds to the view model. The result comes back only through dndData.
 */
package galsatia.pgs.com.galsatia.features.dnd.view

import io.reactivex.disposables.Disposable

import io.reactivex.disposables.CompositeDisposable

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TimePicker
import android.widget.Toast
import androidx.activity.viewModels
import androidx.room.EmptyResultSetException
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.itinerary.ui.ItineraryIdActivity
import app.itinerary.ui.WindowDecorActivity
import com.appex.oliverstravels.R
import com.bumptech.glide.RequestBuilder
import app.share.ShareHelper
import app.ui.ToolbarUtils
import javax.inject.Inject
import ui.helpers.hideKeyboard
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import network.NetworkMonitor
import org.joda.time.DateTime
import org.joda.time.Seconds
import app.rx.SimpleObserver
import galsatia.pgs.com.galsatia.components.repository.model.dnd.DoNotDisturbData
import galsatia.pgs.com.galsatia.components.widget.UniversalTimerView
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.dnd.model.DoNotDisturbViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DoNotDisturbActivity : WindowDecorActivity() {

    // Views of activity_do_not_disturb
    private val dnd_time_picker: TimePicker get() = findViewById(R.id.dnd_time_picker)
    /**
     * Each of these getters calls findViewById on every access, so nothing is cached, and they
     * return views only after setContentView has run in onCreate.
     */
    private val dnd_progress_view: UniversalTimerView get() = findViewById(R.id.dnd_progress_view)
    private val edit_message: EditText get() = findViewById(R.id.edit_message)
    private val dnd_request_timer: Button get() = findViewById(R.id.dnd_request_timer)
    private val dnd_status_text: TextView get() = findViewById(R.id.dnd_status_text)
    private val dnd_layout_timer: View get() = findViewById(R.id.dnd_layout_timer)
    private val dnd_valid_time_negative: TextView get() = findViewById(R.id.dnd_valid_time_negative)
    private val settings_layout: View get() = findViewById(R.id.settings_layout)
    private val dnd_valid_time_week: TextView get() = findViewById(R.id.dnd_valid_time_week)
    private val dnd_status_reason: View get() = findViewById(R.id.dnd_status_reason)
    private val dnd_status_layout: View get() = findViewById(R.id.dnd_status_layout)
    private val dnd_progress_layout: View get() = findViewById(R.id.dnd_progress_layout)
    private val dnd_cancel_timer: Button get() = findViewById(R.id.dnd_cancel_timer)
    private val room_number: TextView get() = findViewById(R.id.room_number)
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val headerImage: ImageView get() = findViewById(R.id.headerImage)
    private val appBarLayout: View get() = findViewById(R.id.appBarLayout)
    private val setDndTime: TextView get() = findViewById(R.id.setDndTime)

    companion object Launcher {
        // The itinerary id goes into the intent through ItineraryIdActivity.putItineraryId, which
        // keeps it in whatever form that helper uses.
        fun start(context: Context, itineraryId: Long) {
            context.startActivity(Intent(context, DoNotDisturbActivity::class.java).apply {
                ItineraryIdActivity.putItineraryId(this, itineraryId)
            })
        }
    }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DoNotDisturbViewModel>


    /**
     * Created lazily through the injected factory, so injection must be done before the first
     * access to viewModel.
     */
    private val viewModel: DoNotDisturbViewModel by viewModels { viewModelInjectionFactory }

    /**
     * Holds the header image subscription so that onDestroy can cancel it before it writes into
     * headerImage.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_do_not_disturb)

        initUI()

        registerObservers()

        loadScreenData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        dnd_progress_view.resetTimer()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_donotdisturb_activity_name)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> {

                val shareTxt = getString(R.string.daily)
                ShareHelper.share(this, shareTxt)
                viewModel.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_donotdisturb)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Turns the picked hour and minute into a duration in seconds for the progress view, for
     * example 1:30 gives 1*3600 + 30*60 = 5400. showDndStatus detaches this listener while it
     * resets the picker, so the reset does not run updateTimeDisplay.
     */
    private val timeChangedListener =
            TimePicker.OnTimeChangedListener { _, hourOfDay, minute ->
                edit_message.clearFocus()
                updateTimeDisplay(hourOfDay, minute)
                dnd_progress_view.setTimer(hourOfDay * 3600 + minute * 60)
            }

    private fun runIfNetworkAvailable(action: () -> Unit) {
        with(NetworkMonitor) {
            if (!hasConnectedNetwork()) {
                Toast.makeText(this@DoNotDisturbActivity, R.string.error_network, Toast.LENGTH_SHORT).show()
            } else {
                action()
            }
        }
    }

    private fun onRequestClick(v: View) {
        // The cancel button stays disabled until a later dndData emission takes the active branch
        // of showDndStatus, which enables it again.
        v.isEnabled = false
        viewModel.clearDoNotDisturb(DateTime().millis / 1000)
    }

    private fun submitSettings(v: View) {
        // The disable is posted to the view's message queue, so it runs after the current click
        // dispatch and not inside it.
        v.post {
            v.isEnabled = false
        }
        // Duration in seconds from the 24-hour picker, for example 2:15 gives 8100.
        val time = dnd_time_picker.hour * 3600 + dnd_time_picker.minute * 60
        viewModel.requestDoNotDisturb(DateTime().millis / 1000, time, edit_message.text.toString())
    }

    /**
     * Checks the chosen duration against viewModel.totalMinutes, used here as a minute of the day.
     * If now is before that minute, the end must not pass it. Otherwise the limit moves to the
     * same minute on the next day. Example: now 10:00 (600), totalMinutes 660, pick 2:00 (120):
     * 600 < 660 and 720 > 660, so the request is refused. If now were 700, the limit would be 2100
     * and 820 would pass.
     */
    private fun updateTimeDisplay(hourOfDay: Int, minute: Int) {

        val currentDate = DateTime()
        if (dnd_layout_timer.visibility != View.VISIBLE) dnd_layout_timer.visibility = View.VISIBLE

        val currentTimeInMinute = currentDate.hourOfDay * 60 + currentDate.minuteOfHour
        val progressTimeInMinute = hourOfDay * 60 + minute

        val totalMinutes = viewModel.totalMinutes
        val totalMinutesNextDay = viewModel.totalMinutes + 24 * 60
        val timeKeepWithinSameDay = (currentTimeInMinute < totalMinutes
                && currentTimeInMinute + progressTimeInMinute > totalMinutes)
        val timeExceedsOneDay = (currentTimeInMinute >= totalMinutes
                && currentTimeInMinute + progressTimeInMinute > totalMinutesNextDay)
        if (timeKeepWithinSameDay || timeExceedsOneDay) {

            dnd_valid_time_negative.text = getString(R.string.dnd_validation_label, viewModel.hours, viewModel.minutes)
            dnd_valid_time_negative.visibility = View.VISIBLE
            setDndTime.setTextColor(getColor(R.color.dnd_validation_failed_text_color))
            dnd_request_timer.isEnabled = false
        } else {
            // Reads textColorSecondary from the style, with white as the fallback. The TypedArray
            // is recycled right after the read.
            val attrs = intArrayOf(android.R.attr.textColorSecondary)
            val a = theme.obtainStyledAttributes(R.style.TransparentStatusBarNoActionBar, attrs)
            val secondaryTextColor = a.getColor(0, Color.WHITE)
            a.recycle()
            dnd_valid_time_negative.visibility = View.INVISIBLE
            setDndTime.setTextColor(secondaryTextColor)
            dnd_request_timer.isEnabled = true
        }
        // Both labels show the picked duration laid out as a clock time on today's date, not an
        // end time. For example 1:05 is shown as "1 : 05".
        val dt = currentDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute)
        setDndTime.apply {
            text = String.format("%d : %02d", dt.hourOfDay, dt.minuteOfHour)
        }


        dnd_valid_time_week.text =
                currentDate.withHourOfDay(hourOfDay).withMinuteOfHour(minute).toString(org.joda.time.format.DateTimeFormat.shortTime())
    }

    private fun initUI() {

        setupToolbar()

        edit_message.setOnEditorActionListener { _, _, _ ->
            edit_message.clearFocus()
            false
        }

        dnd_progress_view.setOnClickListener {
            hideKeyboard(this)
            edit_message.clearFocus()
            // The picker is toggled only while no do-not-disturb data is held. With active data,
            // tapping only hides the keyboard.
            if (!viewModel.hasDndData) {
                dnd_time_picker.visibility = if (dnd_time_picker.visibility == View.GONE) View.VISIBLE else View.GONE
            }
        }
        // When the countdown ends, the view model data is cleared and showDndStatus runs with
        // null, which brings back the settings form.
        dnd_progress_view.setCallback(object : UniversalTimerView.Callback {
            override fun onFinished() {
                viewModel.resetData()
                showDndStatus()
            }
        })

        // init hours and min time picker
        dnd_time_picker.setIs24HourView(true)
        // Defaults to a one-minute duration. The values are set before the listener is attached,
        // so they trigger no validation or timer update.
        dnd_time_picker.hour = 0
        dnd_time_picker.minute = 1
        dnd_time_picker.setOnTimeChangedListener(timeChangedListener)

        dnd_request_timer.setOnClickListener {
            v ->
            runIfNetworkAvailable {
                submitSettings(v)
            }
        }

        dnd_cancel_timer.setOnClickListener {
            v ->
            runIfNetworkAvailable {
                onRequestClick(v)
            }
        }
    }

    private fun loadHeaderImage() {
        // The image request is built on the io scheduler and applied on the main thread.
        // onSubscribe hands the subscription to compositeDisposable so onDestroy can dispose it.
        itineraryHolder.getItineraryImage()
                .backgroundSource(true, this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleObserver<RequestBuilder<Drawable>>() {
                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(headerImage)
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }
                })
    }

    /**
     * Results of these loads arrive only through the LiveData observers, which registerObservers
     * attaches earlier in onCreate.
     */
    private fun loadScreenData() {
        loadHeaderImage()
        viewModel.loadItinerary()
        viewModel.loadDndData()
        viewModel.loadScreenText(Screen.DONOTDISTURB)

    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // The non-null assertion throws if no action bar is set. It relies on setSupportActionBar
        // on the line above.
        val actionBar = supportActionBar!!
        ToolbarUtils.setupActionBar(actionBar)
        TransparencyTool.setupTransparency(window, appBarLayout)
    }

    private fun registerObservers() {
        viewModel.dndData.observe(this) {
            showDndStatus(it)
        }

        viewModel.screenText.observe(this) {
            title = it
        }

        // Errors come as one-shot events. Room's EmptyResultSetException, raised when a single-row
        // query finds nothing, is neither shown nor logged.
        viewModel.errors.observe(this, EventObserver { (messageRes, error) ->

            if (error !is EmptyResultSetException) {
                Toast.makeText(this, getString(messageRes), Toast.LENGTH_SHORT).show()
                LogUtils.logThrowable(error)
            }
        })
    }

    /**
     * With data whose end is still in the future, this shows the status and countdown and returns.
     * A null argument or an expired end falls through to the settings reset below. A validUntil of
     * -1 selects the waiting label and an end of requestedAt + time in epoch seconds, for example
     * 1000 + 3600 = 4600, times 1000 for milliseconds.
     */
    private fun showDndStatus(dndData: DoNotDisturbData? = null) {
        dndData?.run {
            val validUntilDate = DateTime((if (validUntil == -1L) requestedAt + time else validUntil) * 1000)
            if (validUntilDate.isAfterNow) {
                settings_layout.visibility = View.GONE
                dnd_status_layout.visibility = View.VISIBLE
                dnd_status_reason.visibility = View.INVISIBLE
                room_number.text = roomNumber
                val now = DateTime()
                if (this.validUntil == -1L) {
                    dnd_status_text.isEnabled = false
                    dnd_status_text.text = getString(R.string.dnd_status_waiting)
                } else {
                    dnd_status_text.isEnabled = true
                    dnd_status_text.text = getString(R.string.dnd_status_confirmed)
                }
                // Whole seconds left, for example 5400 when 90 minutes remain. The end time labels
                // are rebuilt as now plus these seconds, and the same value starts the countdown.
                val seconds = Seconds.secondsBetween(now, validUntilDate).seconds
                dnd_request_timer.visibility = View.INVISIBLE
                dnd_progress_layout.visibility = View.VISIBLE
                dnd_cancel_timer.isEnabled = true
                dnd_time_picker.visibility = View.GONE
                dnd_layout_timer.visibility = View.VISIBLE
                dnd_valid_time_week.text = now.plusSeconds(seconds).toString(org.joda.time.format.DateTimeFormat.shortTime())
                setDndTime.apply {
                    text = String.format("%d : %02d", now.plusSeconds(seconds).hourOfDay, now.plusSeconds(seconds).minuteOfHour)
                }
                dnd_progress_view.setTimer(seconds)
                dnd_progress_view.startTimer()
                // Returning here skips the reset block, which would otherwise hide the status that
                // was just shown.
                return
            }
        }


        // The reset path stops any running countdown and puts the form back to its defaults.
        dnd_progress_view.resetTimer()
        dnd_time_picker.visibility = View.GONE
        settings_layout.visibility = View.VISIBLE
        dnd_status_layout.visibility = View.GONE
        dnd_status_reason.visibility = View.VISIBLE
        dnd_layout_timer.visibility = View.INVISIBLE
        edit_message.setText(null)
        // The listener is removed while the picker goes back to 0:01, so updateTimeDisplay does
        // not reshow the timer layout or enable the request button. It is then attached again.
        dnd_time_picker.setOnTimeChangedListener(null)
        dnd_time_picker.hour = 0
        dnd_time_picker.minute = 1
        dnd_time_picker.setOnTimeChangedListener(timeChangedListener)

        // The request button is visible but disabled until a valid pick in timeChangedListener
        // enables it through updateTimeDisplay.
        dnd_request_timer.apply {
            visibility = View.VISIBLE
            isEnabled = false
        }
        dnd_progress_layout.visibility = View.INVISIBLE
    }
}
