package app.itinerary.buttons

import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType

/**
 * One entry of a bottom menu (BottomMenuAdapter): either a button that shows the download state of
 * its content (ButtonItem) or a button with a counter badge (Counter).
 */
sealed class ItineraryButton {
    abstract val label: String?
    abstract val iconUrl: String?
    abstract val action: () -> Unit

    /** A button with a badge, e.g. the unread message count. */
    open class Counter(
        override val label: String?,
        override val iconUrl: String?,
        var count: Int,
        override val action: () -> Unit
    ) : ItineraryButton()

    /** A daily-menu button built from a MenuButton. */
    class Entry(
        buttonType: ButtonType,
        title: String?,
        imagePath: String?,
        defaultState: ButtonState = ButtonState.Idle,
        action: () -> Unit
    ) : ButtonItem(buttonType, title, imagePath, defaultState, action)
}

/**
 * A menu button whose state follows the download of the content it opens (see ItineraryButtons).
 */
open class ButtonItem(
    val buttonType: ButtonType,
    override val label: String?,
    override val iconUrl: String?,
    var state: ButtonState,
    override val action: () -> Unit
) : ItineraryButton() {
    companion object {
        /** Same as ButtonModel.Attachment. */
        fun Attachment(type: ButtonType, title: String?, subtitle: String?, state: ButtonState = ButtonState.Completed, action: () -> Unit) =
            ButtonModel.Attachment(type, title, subtitle, state, action)
    }
}

/**
 * Buttons of the directory, voucher and daily-activity screens.
 */
sealed class ButtonModel(buttonType: ButtonType, label: String?, iconUrl: String?, state: ButtonState, action: () -> Unit) :
    ButtonItem(buttonType, label, iconUrl, state, action) {

    /** An attached document or link; title is shown on the button, subtitle describes it. */
    class Attachment(
        type: ButtonType,
        title: String?,
        val subtitle: String?,
        state: ButtonState = ButtonState.Completed,
        action: () -> Unit
    ) : ButtonModel(type, title, null, state, action)
}

/**
 * Home-screen bottom menu entries built by MainViewModel from the itinerary's menu buttons.
 * text is the localized label; when it is missing the button's own label is shown.
 */
sealed interface BottomMenuItem {
    class Messaging(label: String?, text: String?, count: Int, action: () -> Unit) :
        ItineraryButton.Counter(text ?: label, null, count, action), BottomMenuItem

    class Standard(type: ButtonType, label: String?, text: String?, state: ButtonState, action: () -> Unit) :
        ButtonItem(type, text ?: label, null, state, action), BottomMenuItem
}
