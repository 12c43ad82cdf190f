/*
 * Passcode entry screen driven by the activity-scoped LoginViewModel. onCreateView inflates the
 * layout, then bindViews sets insets, texts, focus and input watching before bindClickListeners
 * wires the buttons. The submit button stays enabled only while the field holds non-blank text,
 * and the keyboard's Done or Enter triggers it. Submit passes the trimmed text to submitPasscode,
 * while skip passes null; both then hide the keyboard.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.appex.oliverstravels.R
import ui.helpers.ObservingTextWatcher
import ui.helpers.hideKeyboardFromFragment
import ui.helpers.setHtmlHintWithFont
import ui.helpers.setHtmlTextOrHide
import ui.helpers.setHtmlTextWithFont
import ui.helpers.WindowInsetsHelper

class PasscodeFragment : Fragment() {

    /**
     * Scoped to the activity, so this fragment shares one instance with the activity's other
     * fragments and reads operatorData from it.
     */
    private val loginViewModel: LoginViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_login_passcode, container, false).apply {
            bindViews(this)
        }
    }

    private fun bindViews(authenticationLayout: View) {
        WindowInsetsHelper.applyWindowInsets(
            authenticationLayout.findViewById<ScrollView>(R.id.login_passcode_root_layout),
            authenticationLayout.findViewById<LinearLayout>(R.id.login_passcode_background),
            requireActivity().window
        )

        val skipButton: TextView = authenticationLayout.findViewById(R.id.login_passcode_skip_button)
        // Skip is visible only for STAY; a null operatorData or TOUR_ONLY hides it.
        if (loginViewModel.operatorData?.type == OperatorType.STAY) {
            skipButton.visibility = View.VISIBLE
        } else {
            skipButton.visibility = View.GONE
        }

        // The same STAY check picks the hotel header text; anything else, null included, gets the
        // trip text.
        val infoTextStringResId: Int = if (loginViewModel.operatorData?.type == OperatorType.STAY) {
            R.string.login_passcode_header_text_hotel
        } else {
            R.string.login_passcode_header_text_trip
        }

        authenticationLayout.findViewById<TextView>(R.id.login_passcode_header)
            .also {
                setHtmlTextOrHide(
                    textView = it,
                    htmlResId = infoTextStringResId,
                    fontResId = R.string.login_passcode_header_custom_font
                )
            }

        authenticationLayout.findViewById<EditText>(R.id.login_passcode_edit_text)
            .also {
                setHtmlHintWithFont(
                    editText = it,
                    htmlResId = R.string.login_passcode_hint,
                    fontResId = R.string.login_passcode_hint_custom_font
                )
            }
            .watchPasscodeInput(
                authenticationLayout.findViewById(R.id.login_passcode_submit_button)
            )

        authenticationLayout.findViewById<EditText>(R.id.login_passcode_edit_text)
            .requestFocus()

        authenticationLayout.findViewById<TextView>(R.id.login_passcode_submit_button)
            .also {
                setHtmlTextWithFont(
                    textView = it,
                    htmlResId = R.string.login_passcode_submit_button_text,
                    fontResId = R.string.login_passcode_submit_button_custom_font
                )
            }

        skipButton.also {
            setHtmlTextWithFont(
                textView = it,
                htmlResId = R.string.login_skip_button,
                fontResId = R.string.login_passcode_skip_button_custom_font
            )
        }

        bindClickListeners(authenticationLayout)
    }

    private fun bindClickListeners(authenticationLayout: View) {

        authenticationLayout.findViewById<TextView>(R.id.login_passcode_submit_button)
            .setOnClickListener {
                authenticationLayout.findViewById<EditText>(R.id.login_passcode_edit_text)
                    .apply {
                        // trim strips only leading and trailing whitespace, so " 12 34 " becomes
                        // "12 34" and inner spaces stay.
                        if (text.contains(" ")) {
                            setText(text.trim())
                        }
                    }
                    .also {
                        // Reads the text after any trimming, so the view model gets what the field
                        // now shows.
                        loginViewModel.submitPasscode(it.text.toString())
                        hideKeyboardFromFragment()
                    }
            }

        authenticationLayout.findViewById<TextView>(R.id.login_passcode_skip_button)
            .setOnClickListener {
                // A null passcode is how skipping is told apart from a submitted passcode.
                loginViewModel.submitPasscode(null)
                hideKeyboardFromFragment()
            }
    }

    private fun EditText.watchPasscodeInput(
        submitButton: TextView,
    ) {
        addTextChangedListener(PasscodeTextWatcher(this, submitButton))
        setOnEditorActionListener { textView, actionId, keyEvent ->
            if ((actionId == EditorInfo.IME_ACTION_DONE || (keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.action == KeyEvent.ACTION_DOWN)) && submitButton.isEnabled) {
                submitButton.performClick()
            }
            // Returning false leaves the event unconsumed, so the keyboard's default handling
            // still runs.
            return@setOnEditorActionListener false
        }
    }

    private class PasscodeTextWatcher(
        private val editText: EditText,
        private val submitButton: TextView,
    ) : ObservingTextWatcher {

        override fun afterTextChanged(editable: Editable?) {
            // Leading spaces are removed as the user types; trim also drops trailing ones, so "
            // 12 " becomes "12". setText calls this watcher again, and that second pass finds no
            // leading space and stops.
            if (editText.text.startsWith(" ")) {
                editText.setText(editText.text.trim())
            }
            // Blank means empty or whitespace only, which keeps submit disabled.
            submitButton.isEnabled = !editText.text.isBlank()
        }
    }
}
