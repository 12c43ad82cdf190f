package galsatia.pgs.com.galsatia.features.login

import android.text.Editable
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.appex.oliverstravels.R
import ui.helpers.ObservingTextWatcher

/**
 * Ignores the edited text and reads both fields from the view, so one class serves either field.
 */
class NameEmailWatcher(private val view: View) : ObservingTextWatcher {
    override fun afterTextChanged(s: Editable?) {
        with(view.findViewById<TextView>(R.id.nextButton)) {
            val name = view.findViewById<EditText>(R.id.login_form_name_edit_text).text
            val email = view.findViewById<EditText>(R.id.login_form_email_edit_text).text
            // Enabled only with a non-blank name and a valid e-mail address
            isEnabled = name.isBlank().not() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }
}
