package events

/**
 * A name in the inspirations name bar was tapped: the pager moves to section position. The event
 * class is ui.namebar.NameBarEvent (posted by NameBarAdapter); this name points to it.
 */
typealias NameBarEvent = ui.namebar.NameBarEvent
