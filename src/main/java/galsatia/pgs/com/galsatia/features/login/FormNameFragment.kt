/*
 * A login step that collects a name and an e-mail address and hands them to the LoginViewModel
 * shared by the whole activity. Both fields get a NameEmailWatcher on the root view, so any edit
 * re-checks both fields and toggles the next button. The view model's e-mail LiveData supplies a
 * URL that Glide loads as the background, and its itinerary LiveData pre-fills the fields. Next,
 * skip and back presses all become view model calls rather than fragment transactions.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.appex.oliverstravels.R
import com.bumptech.glide.Glide
import ui.helpers.hideKeyboardFromFragment
import app.booking.Booking
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class FormNameFragment : Fragment() {

    /**
     * Scoped to the activity, so this fragment, LoaderFragment and OperatorCodeFragment read and
     * write one view model instance.
     */
    private val viewModel by activityViewModels<LoginViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so it only intercepts back while the fragment is
        // active, and it replaces the default pop with loadRemovalStatus.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.loadRemovalStatus()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_login_form_name, container, false)
        // The status bar is made transparent only when this resource flag is true.
        if (resources.getBoolean(R.bool.login_border_top_bottom)) {
            requireActivity().window.statusBarColor =
                view.context.getColor(android.R.color.transparent)
        }
        with(view) {
            // Both watchers get the root view rather than their own field, because the button
            // state depends on both fields together.
            addValidationWatcher(findViewById(R.id.login_form_name_edit_text), this)
            addValidationWatcher(findViewById(R.id.login_form_email_edit_text), this)
            findViewById<TextView>(R.id.nextButton).setOnClickListener { onNextClicked(view) }
            findViewById<TextView>(R.id.login_form_name_skip_button).apply {
                // Skipping is only offered when no form mode is set and no itinerary is open
                val visible = viewModel.formMode == null && viewModel.itineraryOpen.not()
                // The click listener is only attached when the button is shown.
                if (visible) setOnClickListener { onSkipClicked() }
                isVisible = visible
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        TransparencyTool.setupBetterTransparency(requireActivity().window)
        observeViewModel()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun observeViewModel() {
        with(viewModel) {
            // Observers use viewLifecycleOwner, so they stop when the view is destroyed and
            // re-register when it is recreated.
            emailLiveData.observe(viewLifecycleOwner) { loadBackgroundImage(it) }
            itineraryLiveData.observe(viewLifecycleOwner) { fillFields(it) }
        }
    }

    private fun loadBackgroundImage(url: String) {
        // Glide.with(this) ties the request to the fragment's lifecycle, so a load still running
        // when the fragment stops is not delivered into a dead view.
        Glide.with(this)
            .load(url)
            .into(requireView().findViewById<ImageView>(R.id.bg))
    }

    /**
     * Only the Booking half of the pair is used; a null name or email leaves that field as it is,
     * and setText fires the watchers so the button state follows.
     */
    private fun fillFields(pair: Pair<Booking, *>) {
        pair.first.also {
            it.name?.let { name -> requireView().findViewById<EditText>(R.id.login_form_name_edit_text).setText(name) }
            it.email?.let { email -> requireView().findViewById<EditText>(R.id.login_form_email_edit_text).setText(email) }
        }
    }

    private fun addValidationWatcher(editText: EditText, view: View) {
        editText.addTextChangedListener(NameEmailWatcher(view))
    }

    private fun onNextClicked(view: View) {
        // The raw field texts are sent untrimmed as Pair(name, email).
        viewModel.updateNameAndEmail(
            view.findViewById<EditText>(R.id.login_form_name_edit_text).text.toString() to
                view.findViewById<EditText>(R.id.login_form_email_edit_text).text.toString()
        )
        hideKeyboardFromFragment()
    }

    private fun onSkipClicked() {
        // Skipping finishes the form without sending any name or e-mail.
        viewModel.emitFinishForm()
        hideKeyboardFromFragment()
    }
}
