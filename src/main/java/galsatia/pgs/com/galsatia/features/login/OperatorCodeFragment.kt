/*
 * A login step that asks for a user id. setupViews fills the text blocks and hint from string
 * resources, wires the next button and attaches a UserIdWatcher plus an editor-action listener.
 * Both the next click and a keyboard Done or Enter lead to submitUserId, which trims the text,
 * chooses loadUserIdOption or loadUserId by a resource flag and hides the keyboard. Back presses
 * become emitRemovalEvent on the shared LoginViewModel instead of popping the fragment.
 */
package galsatia.pgs.com.galsatia.features.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.appex.oliverstravels.R
import ui.helpers.hideKeyboardFromFragment
import ui.helpers.setHtmlHintWithFont
import ui.helpers.setHtmlTextOrHide
import ui.helpers.setHtmlTextWithFont
import ui.helpers.StatusBarStyler

class OperatorCodeFragment : Fragment() {

    private val viewModel by activityViewModels<LoginViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Active only while this fragment is, and it replaces the default back navigation.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.emitRemovalEvent()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_login_operator_code, container, false)
        setupViews(view)
        return view
    }

    private fun onNextClicked(view: View) {
        val editText = view.findViewById<EditText>(R.id.login_user_id_edit_text)
        submitUserId(editText)
    }

    // "Done" on the keyboard or Enter triggers the next button when it is enabled
    private fun onEditorAction(
        view: View,
        v: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Done always submits; any other action submits only when its key event is Enter down. A null
        // event counts as no.
        val shouldSubmit: Boolean = when (actionId) {
            EditorInfo.IME_ACTION_DONE -> true
            else -> {
                when (event?.keyCode) {
                    // A hardware Enter sends a down and an up event; only the down submits, so one
                    // key press gives one submit.
                    KeyEvent.KEYCODE_ENTER -> event?.action == KeyEvent.ACTION_DOWN
                    else -> false
                }
            }
        }
        if (shouldSubmit) {
            view.findViewById<TextView>(R.id.login_next_button).also {
                // Going through performClick keeps the watcher's blank-input rule and reuses the
                // click path in onNextClicked.
                if (it.isEnabled) {
                    it.performClick()
                }
            }
        }
        // Returning true consumes every editor action, even one that did not submit, so the
        // keyboard's default handling for Done or Enter does not run.
        return true
    }

    fun submitUserId(editText: EditText) {
        with(editText) {
            // trim removes only leading and trailing whitespace, so "ab 12 " becomes "ab 12". The
            // text is re-read afterwards, so the view model gets the trimmed value.
            if (text.contains(" ")) setText(text.trim())
            // The resource flag picks which view-model entry point receives the id.
            if (resources.getBoolean(R.bool.load_new_skip_user_id)) {
                viewModel.loadUserIdOption(text.toString())
            } else viewModel.loadUserId(text.toString())
        }
        hideKeyboardFromFragment()
    }

    private fun setupViews(view: View) {
        val scrollView = view.findViewById<ScrollView>(R.id.login_operator_code_root_layout)
        val container = view.findViewById<LinearLayout>(R.id.login_operator_code_background)
        StatusBarStyler.applyTransparency(scrollView, container, requireActivity().window)

        // The five text blocks are set in layout order with the same helper, each given a text
        // resource and a matching font resource.
        val textView1 = view.findViewById<TextView>(R.id.login_text_1)
        textView1.setHtmlTextOrHide(R.string.login_text_1, R.string.login_text_1_custom_font)

        val textView2 = view.findViewById<TextView>(R.id.login_text_2)
        textView2.setHtmlTextOrHide(R.string.login_text_2, R.string.login_text_2_custom_font)

        val textView3 = view.findViewById<TextView>(R.id.login_text_3)
        textView3.setHtmlTextOrHide(R.string.login_text_3, R.string.login_text_3_custom_font)

        val editText = view.findViewById<EditText>(R.id.login_user_id_edit_text)
        editText.setHtmlHintWithFont(R.string.login_user_id_hint, R.string.login_user_id_hint_custom_font)

        val textView4 = view.findViewById<TextView>(R.id.login_text_4)
        textView4.setHtmlTextOrHide(R.string.login_text_4, R.string.login_text_4_custom_font)

        // The button gets its label and its listener, and its enabled state is then driven by
        // UserIdWatcher.
        with(view.findViewById<TextView>(R.id.login_next_button)) {
            setHtmlTextWithFont(R.string.login_next_button, R.string.login_next_button_custom_font)
            setOnClickListener { onNextClicked(view) }
        }

        val textView5 = view.findViewById<TextView>(R.id.login_text_5)
        textView5.setHtmlTextOrHide(R.string.login_text_5, R.string.login_text_5_custom_font)

        // Watchers are added after the hint and texts are set up.
        addTextWatchers(view)
    }

    private fun addTextWatchers(view: View) {
        UserIdWatcher(view).also {
            view.findViewById<EditText>(R.id.login_user_id_edit_text).apply {
                addTextChangedListener(it)
                setOnEditorActionListener { v, actionId, event ->
                    onEditorAction(
                        view,
                        v,
                        actionId,
                        event
                    )
                }
            }
        }
    }
}
