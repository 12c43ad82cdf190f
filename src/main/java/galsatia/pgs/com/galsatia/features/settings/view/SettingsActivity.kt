/*
 * Runs the settings screen for the current itinerary, turning each state emitted by the view model
 * into view changes and sending user input back to the view model. In onCreate the observers are
 * attached and the views set up before loadSettings is called. Each state sets the switch, hides
 * the recommendations card, fills the client name card and, for stay itineraries that can be
 * edited, shows the passcode, details or dates cards. Error events become a toast plus a logged
 * exception. Those cards start LoginActivity forms, and the client name field sends edits through
 * updateClientName.
 */
package galsatia.pgs.com.galsatia.features.settings.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import com.appex.oliverstravels.R
import app.itinerary3.EventObserver
import app.itinerary3.ViewModelFactory
import app.itinerarydata.ItineraryData
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.login.FormMode
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.features.settings.SettingsViewModel
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        observeViewModel()
        setupViews()
        viewModel.loadSettings()

        // The settings-opened event is tracked only on a fresh start, so recreating the activity
        // after a configuration change does not count it again.
        if (savedInstanceState == null) {
            viewModel.trackEvent(
                    R.string.ga_event_category_settings,
                    R.string.ga_event_action_settings_opened
            )
        }
    }

    /**
     * viewModels is lazy, so this factory is first read when observeViewModel touches viewModel
     * inside onCreate.
     */
    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<SettingsViewModel>

    private val viewModel: SettingsViewModel by viewModels { viewModelInjectionFactory }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar up arrow closes the screen; every other item is left to the
            // superclass.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Unlike the settings-opened event, the screen view is tracked on every resume, including
        // returns from the login forms.
        viewModel.trackEvent(
                R.string.ga_event_category_screen_view,
                R.string.ga_settings_activity_name
        )
    }

    private fun setupViews() {
        findViewById<EditText>(R.id.edittext_client_name).requestFocus()

        // Because the state observer calls setChecked, a state that flips the switch also fires
        // this listener, which sends the same value back through setSwitchChecked.
        findViewById<SwitchCompat>(R.id.switch_view).setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.setSwitchChecked(isChecked)
        }
    }

    private fun observeViewModel() {
        viewModel.state.observe(this) {
            findViewById<SwitchCompat>(R.id.switch_view).setChecked(it.switchChecked)

            hideCard(it.itineraryData?.itinerary)
            showClientName(it.itineraryData?.itinerary)

            // Edit cards are shown only for an itinerary of type "stay" that has editOptions and
            // is not locked; in every other case no card is shown here.
            if (it.itineraryData?.itinerary?.type == "stay") {
                if (it.itineraryData!!.editOptions != null && !it.itineraryData!!.itinerary.isLocked) {
                    showSection(it.itineraryData!!)
                }
            }
        }

        // The pair's first value is a string resource for the toast. When no Throwable comes with
        // it, an Exception carrying that message is logged in its place, so every error is logged.
        viewModel.error.observe(this, EventObserver<Pair<Int, Throwable?>> {
            Toast.makeText(this@SettingsActivity, getString(it.first), Toast.LENGTH_SHORT).show()
            val t = it.second ?: Exception(getString(it.first))
            LogUtils.logException(t)
        })
    }

    private fun showSection(payload: ItineraryData) {
        val options = payload.editOptions!!
        // Example: requiresPasscode true and hasPasscode false shows only the passcode card.
        // Otherwise the details card is shown, and the dates card is added only when both
        // startDate and endDate are non-null.
        if (options.requiresPasscode && !options.hasPasscode) {
            showPasscodeCard(payload.itinerary.timeZone)
        } else {
            showEditDetailsCard(payload.itinerary.timeZone)
            if (options.startDate != null && options.endDate != null) {
                showEditDatesCard(payload.itinerary.timeZone)
            }
        }
    }

    // Shares its card layout with the edit details section
    private fun showPasscodeCard(timeZone: String) {
        val passcodeLayout = findViewById<View>(R.id.settings_edit_details)
        passcodeLayout.visibility = View.VISIBLE

        passcodeLayout.findViewById<TextView>(R.id.settings_section_header)
                .text = getString(R.string.settings_passcode_request_header)
        passcodeLayout.findViewById<TextView>(R.id.settings_hotel_card_description)
                .visibility = View.GONE
        passcodeLayout.findViewById<TextView>(R.id.settings_section_text_button)
                .text = getString(R.string.settings_passcode_request_button)
        // The button opens the login form in PASSCODE mode, passing on the itinerary's time zone.
        passcodeLayout.findViewById<TextView>(R.id.settings_section_text_button)
                .setOnClickListener { LoginActivity.startForm(this, FormMode.PASSCODE, timeZone) }
    }

    /**
     * Reuses the shared section ids inside settings_edit_details; its button opens the DETAILS
     * form.
     */
    private fun showEditDetailsCard(timeZone: String) {
        val detailsLayout = findViewById<View>(R.id.settings_edit_details)
        detailsLayout.visibility = View.VISIBLE

        detailsLayout.findViewById<TextView>(R.id.settings_section_header)
                .text = getString(R.string.settings_edit_details_header)
        detailsLayout.findViewById<TextView>(R.id.settings_hotel_card_description)
                .text = getString(R.string.settings_edit_details_description)
        detailsLayout.findViewById<TextView>(R.id.settings_section_text_button)
                .text = getString(R.string.settings_edit_details_button)
        detailsLayout.findViewById<TextView>(R.id.settings_section_text_button)
                .setOnClickListener { LoginActivity.startForm(this, FormMode.DETAILS, timeZone) }
    }

    /**
     * Same section ids as the details card, but inside settings_edit_dates; its button opens the
     * DATES form.
     */
    private fun showEditDatesCard(timeZone: String) {
        val datesLayout = findViewById<View>(R.id.settings_edit_dates)
        datesLayout.visibility = View.VISIBLE

        datesLayout.findViewById<TextView>(R.id.settings_section_header)
                .text = getString(R.string.settings_edit_dates_header)
        datesLayout.findViewById<TextView>(R.id.settings_hotel_card_description)
                .text = getString(R.string.settings_edit_dates_description)
        datesLayout.findViewById<TextView>(R.id.settings_section_text_button)
                .text = getString(R.string.settings_edit_dates_button)
        datesLayout.findViewById<TextView>(R.id.settings_section_text_button)
                .setOnClickListener { LoginActivity.startForm(this, FormMode.DATES, timeZone) }
    }

    private fun hideCard(itinerary: Itinerary?) {
        // Only an explicit false hides the card; a null itinerary or a null flag leaves it as it
        // is.
        if (itinerary?.hasRecommendations == false) {
            findViewById<CardView>(R.id.settings_card_recommendations_status).visibility = View.GONE
        }
    }

    private fun showClientName(itinerary: Itinerary?) {
        // A missing itinerary or clientId hides the card and stops here, so the field is never
        // filled or wired.
        if (itinerary?.clientId == null) {
            findViewById<CardView>(R.id.settings_card_client_name).visibility = View.GONE
            return
        }

        findViewById<CardView>(R.id.settings_card_client_name).visibility = View.VISIBLE
        val client = itinerary.clients.firstOrNull { it.id == itinerary.clientId }
        // Uses the name of the client whose id matches clientId and falls back to the raw
        // clientId, for example when the clients list has no matching entry.
        val displayText = client?.name ?: itinerary.clientId

        val clientNameInput = findViewById<EditText>(R.id.edittext_client_name)
        clientNameInput.setText(displayText)
        // The field is made unfocusable, so it is not focused until it is touched. The first touch
        // makes it focusable again, and returning false lets that touch go on to normal editing.
        clientNameInput.isFocusable = false
        clientNameInput.setOnTouchListener { view, _ ->
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            false
        }
        clientNameInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Search, Done or an Enter key-down sends the current text to updateClientName and
                // returns false so the default action still runs; every other action returns true
                // and is consumed.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) ||
                    (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    viewModel.updateClientName(findViewById<EditText>(R.id.edittext_client_name).text.toString())
                    return false
                }
                return true
            }
        })
    }


    companion object {
        /**
         * Opens the screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
