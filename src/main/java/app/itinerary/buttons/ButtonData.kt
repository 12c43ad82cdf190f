/*
 * Describes one menu button: its type, starting state and click action.
 */
package app.itinerary.buttons

import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType

data class ButtonData(
        val type: ButtonType,
        val defaultState: ButtonState = ButtonState.Idle,
        val action: () -> Unit
)
