package events

/** A name in the inspirations name bar was tapped: the pager moves to section [position]. */
data class NameBarEvent(val position: Int)

/** Name under which the name bar adapter posts the same event. */
typealias NameBarItemClickedEvent = NameBarEvent
