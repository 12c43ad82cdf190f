/*
 * Checks an outgoing chat message, its text and optional image URL, against two rules: something
 * must be sent, and the text may not exceed 3000 characters.
 */
package app.chat.validation

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.StringRes
import com.appex.oliverstravels.R

object MessageValidator {

    private const val MAX_MESSAGE_TEXT_LENGTH = 3000

    @StringRes fun checkError(text: String?, imageUrl: String?): Int? =
        when {
            TextUtils.isEmpty(text) && TextUtils.isEmpty(imageUrl) -> R.string.toast_empty_send

            // The !! cannot fail because isEmpty was false, so text is non-null; a null text with
            // a non-empty image URL yields null, meaning no error.
            !TextUtils.isEmpty(text) && text!!.length > MAX_MESSAGE_TEXT_LENGTH ->
                R.string.toast_text_too_long

            else -> null
        }

    /**
     * Applies the same two rules as checkError, shows the matching string as a short toast, and
     * returns true only when neither rule applies.
     */
    fun validateAndShowToast(context: Context, text: String?, imageUrl: String?): Boolean {
        var errorTextId: Int? = null

        when {
            TextUtils.isEmpty(text) && TextUtils.isEmpty(imageUrl) ->
                errorTextId = R.string.toast_empty_send

            !TextUtils.isEmpty(text) && text!!.length > MAX_MESSAGE_TEXT_LENGTH ->
                errorTextId = R.string.toast_text_too_long
        }

        if (errorTextId != null) {
            Toast.makeText(context, context.resources.getString(errorTextId), Toast.LENGTH_SHORT)
                .show()
        }

        return errorTextId == null
    }

}
