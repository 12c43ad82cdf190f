/*
 * Shows the login step where the guest picks a start date and an end date, each with a picker that
 * opens beneath its text field. Each picker change is printed into its text field, and
 * getSelectedDateRange parses those texts, not the pickers, when the range is submitted to the
 * shared LoginViewModel. One Calendar field is reused as scratch space by every helper, and it and
 * the formatter must exist before any binding runs. Booking dates arriving from the view model
 * overwrite both texts and pickers.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.booking.Booking
import ui.helpers.DatePickerChangeObservable
import ui.helpers.hideKeyboardFromFragment
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class FormDatesFragment : Fragment() {

    /**
     * Scoped to the activity, so form mode, time zone and itinerary are shared with the other
     * login screens.
     */
    private val viewModel: LoginViewModel by activityViewModels()

    /**
     * Prints the date text fields and parses them back in getSelectedDateRange, so both directions
     * must use this same medium-date format and zone.
     */
    private lateinit var dateFormat: DateTimeFormatter

    /**
     * Single scratch instance that getCalendarFromPicker and bindTimestampToView overwrite, so a
     * returned calendar stays valid only until the next such call.
     */
    private lateinit var calendar: Calendar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_login_form_dates, container, false)

        // Both fields are created before bindStartDates and bindEndDates run, because those
        // methods read them at once.
        calendar = Calendar.getInstance(viewModel.timeZone.toTimeZone())
        dateFormat = DateTimeFormat.mediumDate().withZone(viewModel.timeZone)

        bindStartDates(view)
        bindEndDates(view)

        val nextButton: TextView = view.findViewById(R.id.form_dates_next)
        if (viewModel.formMode === FormMode.DETAILS) {
            nextButton.text = getString(R.string.login_next_button)
        }
        // In DETAILS or PASSCODE mode the button starts enabled. In other modes it stays disabled
        // until updateNextButton sees a valid range.
        nextButton.isEnabled = viewModel.formMode === FormMode.DETAILS || viewModel.formMode === FormMode.PASSCODE
        nextButton.setOnClickListener {
            viewModel.submitWithDates(range = getSelectedDateRange())
            hideKeyboardFromFragment(this)
        }

        val skipButton: TextView = view.findViewById(R.id.form_dates_skip)
        // Skip is shown only when formMode is null or DETAILS. In DETAILS it still sends any
        // chosen range, while with a null mode it submits no dates.
        if (viewModel.formMode != null && viewModel.formMode !== FormMode.DETAILS) {
            skipButton.visibility = View.GONE
        } else {
            skipButton.visibility = View.VISIBLE
            skipButton.setOnClickListener {
                val selectedDateRange = if (viewModel.formMode === FormMode.DETAILS) getSelectedDateRange() else null
                viewModel.submitWithDates(range = selectedDateRange)
                hideKeyboardFromFragment(this)
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        TransparencyTool.setupTransparency(requireActivity().window)
        observeViewModel()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun bindStartDates(view: View) {
        val startTextView: TextView = view.findViewById(R.id.login_form_dates_start_text)
        val startDatePicker: DatePicker = view.findViewById(R.id.login_form_dates_start_picker)
        val endTextView: TextView = view.findViewById(R.id.login_form_dates_end_text)
        val endDatePicker: DatePicker = view.findViewById(R.id.login_form_dates_end_picker)

        bindStartDateToggle(startTextView, startDatePicker, endTextView, endDatePicker)

        val startDatePicker2: DatePicker = view.findViewById(R.id.login_form_dates_start_picker)
        val startTextView2: TextView = view.findViewById(R.id.login_form_dates_start_text)
        subscribeToDateChanges(startDatePicker2, startTextView2)
    }

    private fun bindEndDates(view: View) {
        val endTextView: TextView = view.findViewById(R.id.login_form_dates_end_text)
        val endDatePicker: DatePicker = view.findViewById(R.id.login_form_dates_end_picker)
        val startDatePicker: DatePicker = view.findViewById(R.id.login_form_dates_start_picker)

        bindEndDateToggle(endTextView, endDatePicker, startDatePicker)

        val endDatePicker2: DatePicker = view.findViewById(R.id.login_form_dates_end_picker)
        val endTextView2: TextView = view.findViewById(R.id.login_form_dates_end_text)
        subscribeToDateChanges(endDatePicker2, endTextView2)
    }

    private fun bindEndDateToggle(endTextView: TextView, endDatePicker: DatePicker, startDatePicker: DatePicker) {
        endTextView.setOnClickListener {
            startDatePicker.visibility = View.GONE
            // Opening either picker closes the other, so at most one picker is shown at a time.
            endDatePicker.visibility = if (endDatePicker.visibility == View.VISIBLE) View.GONE else View.VISIBLE

            if (endTextView.text.isBlank()) {
                // With no end date yet, the end picker is preset to the day after the start
                // picker's date. For example, a start of 31 Jan gives 1 Feb, because Calendar
                // rolls the day over into the next month.
                val calendar = getCalendarFromPicker(startDatePicker, true)
                updatePicker(endDatePicker, calendar)
            }
        }
    }

    private fun bindStartDateToggle(startTextView: TextView, startDatePicker: DatePicker, endTextView: TextView, endDatePicker: DatePicker) {
        startTextView.setOnClickListener {
            endDatePicker.visibility = View.GONE
            startDatePicker.visibility = if (startDatePicker.visibility == View.VISIBLE) View.GONE else View.VISIBLE

            // Only the first tap on an empty start field fills it from the picker's current date;
            // later taps just toggle the picker's visibility.
            if (startTextView.text.isBlank()) {
                val startCalendar = getCalendarFromPicker(startDatePicker)

                startTextView.text = dateFormat.print(startCalendar.timeInMillis)
                updatePicker(startDatePicker, startCalendar)

                // An empty end field gets its picker moved to the next day. An existing end date
                // instead needs the button rechecked against the new start.
                if (endTextView.text.isBlank()) {
                    updatePicker(endDatePicker, getCalendarFromPicker(startDatePicker, true))
                } else {
                    updateNextButton()
                }
            }
        }
    }

    private fun updatePicker(datePicker: DatePicker, calendar: Calendar) {
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }

    private fun updateNextButton() {
        val nextButton: TextView = requireView().findViewById(R.id.form_dates_next)
        val startTextView: TextView = requireView().findViewById(R.id.login_form_dates_start_text)
        // The button is enabled only when both texts are filled and start is strictly before end,
        // so the same day for both disables it.
        nextButton.isEnabled = if (!startTextView.text.isBlank()) {
            val endTextView: TextView = requireView().findViewById(R.id.login_form_dates_end_text)
            if (!endTextView.text.isBlank()) {
                // startDate is a Date copy taken before the next call overwrites the shared
                // calendar, so the comparison sees two distinct values.
                val startDate: Date = getCalendarFromPicker(requireView().findViewById(R.id.login_form_dates_start_picker)).time
                val endDate: Date = getCalendarFromPicker(requireView().findViewById(R.id.login_form_dates_end_picker)).time
                startDate.before(endDate)
            } else {
                false
            }
        } else {
            false
        }
    }

    private fun getCalendarFromPicker(datePicker: DatePicker, increaseDayByOne: Boolean = false): Calendar {
        val year = datePicker.year
        val month = datePicker.month
        val day = datePicker.dayOfMonth

        // Only year, month and day are set, so the calendar keeps its earlier time of day. A day +
        // 1 past the end of the month rolls into the next month.
        calendar.set(year, month, if (increaseDayByOne) day + 1 else day)

        return calendar
    }

    /**
     * The observable is seeded with the shared calendar's date at subscription time. Each change
     * reformats the text from the picker's fields and rechecks the button.
     */
    private fun subscribeToDateChanges(view: DatePicker, textView: TextView) = DatePickerChangeObservable(view, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).subscribe { newTimestamp ->
        textView.text = dateFormat.print(getCalendarFromPicker(view).timeInMillis)
        updateNextButton()
    }

    private fun getSelectedDateRange(): Pair<DateTime, DateTime>? {
        val dates = Pair(requireView().findViewById<TextView>(R.id.login_form_dates_start_text).text.toString(), requireView().findViewById<TextView>(R.id.login_form_dates_end_text).text.toString())

        // A blank start or end field means no range, which is what Skip sends in DETAILS mode when
        // the dates are unset.
        if (dates.first.isBlank() || dates.second.isBlank()) return null

        try {
            // Both dates get the itinerary's defaultTime, or 12:00 when none is set. A failure to
            // parse the time or either date is logged and yields null.
            val time = LocalTime.parse(viewModel.itinerary?.defaultTime ?: "12:00")

            return dateFormat.parseDateTime(dates.first).withTime(time) to dateFormat.parseDateTime(dates.second).withTime(time)
        } catch (error: Exception) {
            // No need to log the error when both dates are blank
            if (!dates.first.isBlank() || !dates.second.isBlank()) {
                LogUtils.logThrowable(error)
            }
        }

        return null
    }

    private fun observeViewModel() {
        // The email string is handed to Glide as the load model for the toolbar image.
        viewModel.emailLiveData.observe(viewLifecycleOwner) { guestEmail: String? ->
            Glide.with(this@FormDatesFragment)
                    .load(guestEmail)
                    .into(requireView().findViewById<ImageView>(R.id.toolbar_image))
        }

        viewModel.itineraryLiveData.observe(viewLifecycleOwner) { bookingAndItinerary: Pair<Booking, Itinerary> ->
            val booking = bookingAndItinerary.first
            val itinerary = bookingAndItinerary.second

            bindTimestampToView(requireView().findViewById(R.id.login_form_dates_start_text), requireView().findViewById(R.id.login_form_dates_start_picker), booking.startDate, itinerary.timeZoneId)
            bindTimestampToView(requireView().findViewById(R.id.login_form_dates_end_text), requireView().findViewById(R.id.login_form_dates_end_picker), booking.endDate, itinerary.timeZoneId)
        }
    }

    private fun bindTimestampToView(view: TextView, pickerView: DatePicker, dateMillis: Long?, mapId: String) {
        if(dateMillis != null) {
            val timestamp = dateMillis
            // An IllegalArgumentException for the itinerary's zone ID falls back to the device's
            // default zone.
            val itineraryTimeZone = try {
                DateTimeZone.forTimeZone(TimeZone.getTimeZone(mapId))
            } catch (error: IllegalArgumentException) {
                LogUtils.logThrowable(error)
                DateTimeZone.getDefault()
            }

            // The text is printed in the itinerary's zone, while the picker takes its date from
            // the shared calendar, which uses the view model's zone.
            view.text = dateFormat.print(DateTime(timestamp, itineraryTimeZone))
            calendar.timeInMillis = timestamp

            updatePicker(pickerView, calendar)
        }
    }
}
