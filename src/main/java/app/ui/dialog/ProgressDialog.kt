/*
 * Shows a themed AlertDialog with a custom progress layout and a message line. setMessage only
 * stores the message, and show copies it into the view.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.appex.oliverstravels.R

class ProgressDialog(context: Context, themeResId: Int) :
        androidx.appcompat.app.AlertDialog(context, themeResId) {

    private var messageView: TextView? = null
    private var message: String? = null

    val messageText: TextView?
        get() = messageView

    init {
        // create() runs onCreate right away, so messageView exists before the first show.
        create()
    }

    fun setMessage(message: String?) {
            this.message = message
        }

    fun setMessageText(value: CharSequence?) {
        if (value != null) {
            setMessage(value.toString())
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        val layout = R.layout.dialog_progress
        val dialogView = LayoutInflater.from(context).inflate(layout, null, false)
        messageView = dialogView.findViewById(R.id.progress_dialog_message_text)
        // The view is set before super.onCreate so AlertDialog includes it when it builds its
        // content.
        setView(dialogView)
        super.onCreate(savedInstanceState)
    }

    /**
     * A message set while the dialog is visible appears only on the next show.
     */
    override fun show() {
        message?.let { messageText?.setText(it) }
        super.show()
    }

    companion object {
        /** The app-wide progress dialog (see dialogs.DialogManager): show(message, activity) / dismiss(). */
        @JvmStatic
        fun getInstance(): dialogs.DialogManager = dialogs.DialogManager.getInstance()
    }
}
