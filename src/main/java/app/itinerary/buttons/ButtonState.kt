/*
 * Display states of a menu button; only InProgress carries a percentage.
 */
package app.itinerary.buttons

sealed class ButtonState {
    object Idle : ButtonState()
    object Completed : ButtonState()
    data class InProgress(val percentage: Int) : ButtonState()
    object Unavailable : ButtonState()
}
