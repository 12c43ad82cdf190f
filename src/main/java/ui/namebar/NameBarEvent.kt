package ui.namebar

/** EventBus event: the name-bar item at [position] was tapped (posted by NameBarAdapter). */
data class NameBarEvent(val position: Int)

typealias NameBarItemClickedEvent = NameBarEvent
