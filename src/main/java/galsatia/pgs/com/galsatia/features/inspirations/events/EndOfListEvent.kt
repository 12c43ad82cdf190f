/*
 * Carries which end of a paged list a swipe went past, PREVIOUS or NEXT, and the page position it
 * happened at. SwipeViewPager posts it on EventBus.
 */
package galsatia.pgs.com.galsatia.features.inspirations.events

class EndOfListEvent(val endType: EndType, var position: Int) {
    enum class EndType {
        PREVIOUS, NEXT
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EndOfListEvent) return false

        if (endType != other.endType) return false
        if (position != other.position) return false
        return true
    }

    /**
     * Events with the same end type and position are equal and hash alike.
     */
    override fun hashCode(): Int {
        var result = endType.hashCode()
        result = 31 * result + position
        return result
    }

    override fun toString(): String {
        return "EndOfListEvent(endType=$endType, position=$position)"
    }

}
