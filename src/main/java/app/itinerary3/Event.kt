package app.itinerary3

/**
 * This class is used with LiveData to pass one-time events.
 */
open class Event<out T>(private val content: T) {

    private var consumed = false

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? {
        return if (consumed) {
            null
        } else {
            consumed = true
            content
        }
    }

    /**
     * Returns the content, even if it's already been handled.
     */
    fun peekContent(): T = content

    /**
     * Equality and hash use only content, so consumed and unconsumed events with equal content
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match: a subclass instance never equals a plain Event.
        if (Event::class.java != other?.javaClass) return false
        other as Event<*>
        if (content != other.content) return false
        return true
    }
    override fun hashCode(): Int {
        return content?.hashCode() ?: 0
    }
    override fun toString(): String {
        return content.toString()
    }
}
