/*
 * Toggles a progress indicator; ShowProgress carries a string resource id, read through text or
 * textRes.
 */
package injection

import com.appex.oliverstravels.R

sealed class ProgressState {
	object HideProgress : ProgressState()
	data class ShowProgress(
		val text: Int = R.string.checking_reference_number
	) : ProgressState() {
		val textRes: Int get() = text
	}
}
