/*
 * Keeps the next button enabled only while the user id field holds non-blank text, trimming input
 * that starts with a space; OperatorCodeFragment attaches it to that field.
 */
package galsatia.pgs.com.galsatia.features.login

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.appex.oliverstravels.R
import ui.helpers.ObservingTextWatcher

class UserIdWatcher(private val view: View) : ObservingTextWatcher {
    override fun afterTextChanged(s: Editable?) {
        with(view.findViewById<EditText>(R.id.login_user_id_edit_text)) {
            // Input starting with a space gets trimmed
            if (text.startsWith(" ")) setText(text.trim())
            view.findViewById<TextView>(R.id.login_next_button).isEnabled = text.isBlank().not()
        }
    }
}
