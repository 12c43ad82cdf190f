package app.itinerary3

import androidx.lifecycle.Observer

/**
 * An [Observer] for [Event]s, simplifying the pattern of checking if the [Event]'s content has
 * already been handled.
 * [onEventUnhandledContent] is *only* called if the [Event]'s contents has not been handled.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    /**
     * A null event, an already consumed event or null content all skip the callback.
     */
    override fun onChanged(t: Event<T>) {
        t?.getContentIfNotHandled()?.let { value ->
            onEventUnhandledContent(value)
        }
    }
}
