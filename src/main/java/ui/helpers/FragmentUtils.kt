/*
 * Hides the soft keyboard using the fragment's view token. requireActivity throws if the fragment
 * is detached, and a fragment without a view passes a null token.
 */
package ui.helpers

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun Fragment.hideKeyboardFromFragment(): Boolean {
    val systemService = requireActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE)
    val imm = systemService as InputMethodManager
    return imm.hideSoftInputFromWindow(view?.windowToken, 0)
}

/** Argument form: hideKeyboardFromFragment(fragment). */
@JvmName("hideKeyboardFromFragmentOf")
fun hideKeyboardFromFragment(fragment: Fragment): Boolean = fragment.hideKeyboardFromFragment()
